#!/usr/bin/env bash
# Stand-in for the Tonargorn update center, which can't be had here: lays out
# target/update-center/files/ the way the launcher's Installer reads it, from target/ and the
# stand-in game client beside this script, then serves it on 127.0.0.1.
# Usage: stubs/update-center/serve.sh [port]   (build first: mvn -B package)
set -euo pipefail
port=${1:-8080}
here=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$here/../.." && pwd)
out=$top/target/update-center/files
case $(uname -m) in
    x86_64) arch=amd64 ;;
    *) arch=$(uname -m) ;;
esac
os_arch=linux_$arch

rm -rf "$out" && mkdir -p "$out"
cd "$out"
cp "$top/target/Tonargorn-Launcher.jar" .
md5sum Tonargorn-Launcher.jar > launcher.chk

(cd "$here/game" && jar cfM "$out/$os_arch.zip" tonargorn && md5sum tonargorn) > "$os_arch.chk"
(cd "$here/game" && jar cfM "$out/assets.zip" assets)
md5sum assets.zip > assets.chk

echo "Update center: http://127.0.0.1:$port/files/ ($os_arch)"
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory "$top/target/update-center"
