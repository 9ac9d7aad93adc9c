/*
 * Reads os.name once at class load and lowercases it, then derives the OS flags and an os_arch key
 * from it and from os.arch.
 */
package org.zenlevik.tonargorn.launcher.utils;

/**
 * OS and Arch of the running JVM
 */
public class SystemInfo {

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static final boolean isWindows = OS.startsWith("windows");
    public static final boolean isLinux   = OS.startsWith("linux");
    public static final boolean isMacOS   = OS.startsWith("mac");

    /**
     * linux_amd64 | windows_amd64 | macosx_aarch64
     */
    public static String getOSArch() {
        // An unknown OS keeps its lowercased name, e.g. "freebsd" with arch "amd64" gives
        // "freebsd_amd64".
        String os = isWindows ? "windows" : isMacOS ? "macosx" : isLinux ? "linux" : OS;
        return os + "_" + System.getProperty("os.arch", "");
    }
}
