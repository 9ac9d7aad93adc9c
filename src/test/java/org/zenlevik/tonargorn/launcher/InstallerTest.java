package org.zenlevik.tonargorn.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zenlevik.tonargorn.launcher.Installer.StateValue;
import org.zenlevik.tonargorn.launcher.utils.BaseUtils;
import org.zenlevik.tonargorn.launcher.utils.DownloaderGUI;
import org.zenlevik.tonargorn.launcher.utils.UFileInfo;

import com.sun.net.httpserver.HttpServer;

/**
 * Installer flows as MainFrame joins them, against an update center on 127.0.0.1
 */
public class InstallerTest {

    @TempDir
    Path home;

    Path center;
    HttpServer server;
    Config config;
    Installer installer;
    Path gameDir;
    /** what the Installer told its GUI */
    final BlockingQueue<String> told = new LinkedBlockingQueue<>();

    @BeforeEach
    void setUp() throws Exception {
        // user.home is redirected before Config is built, so the game dir lies in the temp dir.
        System.setProperty("user.home", home.toString());
        center = Files.createDirectories(home.resolve("center"));
        // Port 0 takes any free port; the real port is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", x -> {
            String path = x.getRequestURI().getPath();
            // Only the last path segment names a file in center, so nested request paths are
            // flattened.
            File f = center.resolve(path.substring(path.lastIndexOf('/') + 1)).toFile();
            if (f.isFile()) {
                x.sendResponseHeaders(200, f.length());
                Files.copy(f.toPath(), x.getResponseBody());
            } else {
                // -1 means no body; the installer sees a 404.
                x.sendResponseHeaders(404, -1);
            }
            x.close();
        });
        server.start();
        config = new Config();
        // The source URL is set before the Installer is built.
        config.set("CustomGameSrcUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/");
        gameDir = Path.of(config.getGameDir());
        installer = new Installer(config);
        installer.setGui(new DownloaderGUI() {
            public void show(String status) { told.add("show " + status); }
            public void setFileInfo(String name, int size) { }
            public void progress(Integer progress) { }
            public void showError(String title, Throwable ex) { told.add("error " + title); }
            // done with a null event is a plain file-done notice and is not recorded.
            public void done(UFileInfo ufi, ActionEvent e) {
                if (e == null) {
                    return;
                }
                // The event id is a StateValue ordinal and the action command its payload, e.g.
                // INSTALLED false.
                told.add("event " + StateValue.values()[e.getID()] + " " + e.getActionCommand());
                // MainFrame starts the install on the queued command
                if (e.getID() == StateValue.INSTALL.ordinal()) {
                    installer.start();
                }
            }
        });
    }

    @AfterEach
    void tearDown() {
        server.stop(0);
    }

    /** the update center as serve.sh lays it out */
    void layOutCenter() throws Exception {
        // The center holds a zip and chk of the binary per OS and arch, plus assets.zip with a chk
        // that hashes the zip itself.
        Path game = Files.createDirectories(home.resolve("game"));
        Files.writeString(game.resolve("tonargorn"), "#!/bin/sh\n");
        for (String d : new String[] {"common", "voxygen", "world"}) {
            Files.createDirectories(game.resolve("assets/" + d));
            Files.writeString(game.resolve("assets/" + d + "/readme.txt"), d);
        }
        String osArch = config.getOSArch();
        BaseUtils.zipFile(game.resolve("tonargorn").toString(), "tonargorn", center.resolve(osArch + ".zip").toString());
        BaseUtils.createChkFile(game.resolve("tonargorn").toString(), center.resolve(osArch + ".chk").toFile(), "tonargorn");
        BaseUtils.zipDir(game.resolve("assets").toFile(), center.resolve("assets.zip").toString());
        BaseUtils.createChkFile(center.resolve("assets.zip").toString(), center.resolve("assets.chk").toFile(), "assets.zip");
    }

    /** waits for the next message that starts with prefix */
    String await(String prefix) throws Exception {
        // Other messages are skipped; ten seconds with no message at all fails the test.
        for (String s; (s = told.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (s.startsWith(prefix)) {
                return s;
            }
        }
        // fail always throws; the return only satisfies the compiler.
        return fail("not told: " + prefix);
    }

    @Test
    void installFromEmptyGameDirReachesCanPlay() throws Exception {
        layOutCenter();
        installer.start();
        // Expected order: not installed, install queued, then ready to play.
        assertEquals("event INSTALLED false", await("event"));
        assertEquals("event INSTALL install", await("event"));
        assertEquals("event CAN_PLAY CanPlay", await("event"));

        assertTrue(installer.isGameInstalled());
        // The binary must come out of the unzip executable.
        assertTrue(gameDir.resolve("tonargorn").toFile().canExecute());
        assertEquals("world", Files.readString(gameDir.resolve("assets/world/readme.txt")));
        // The downloaded assets.chk is kept as assetszip.chk, and the zip is gone after unpacking.
        assertEquals(Files.readString(center.resolve("assets.chk")), Files.readString(gameDir.resolve("assetszip.chk")));
        assertFalse(Files.exists(gameDir.resolve("assets.zip")));

        // Clear GameDir, then Install again
        config.clearGameDir(new java.util.ArrayList<>());
        installer.start();
        // After the clear the installer again reports not installed.
        assertEquals("event INSTALLED false", await("event"));
    }

    @Test
    void playWithoutShownOutputLetsTheGameRunToItsEnd() throws Exception {
        Files.createDirectories(gameDir);
        // The script writes 1,000,000 bytes to stdout; if nothing drains the pipe it blocks and
        // end.txt is never written.
        Path game = Files.writeString(Path.of(config.getExecutable()),
                "#!/bin/sh\nhead -c 1000000 /dev/zero\necho end > end.txt\n");
        assertTrue(game.toFile().setExecutable(true));
        assertTrue(installer.runGame());
        assertTrue(installer.gameProc.waitFor(20, TimeUnit.SECONDS), "the game blocks on its output");
        assertTrue(Files.exists(gameDir.resolve("end.txt")));
    }

    @Test
    void wrongChecksumEndsInReinstallMessage() throws Exception {
        layOutCenter();
        // A checksum that differs from the zipped binary must end in the reinstall hint.
        Files.writeString(center.resolve(config.getOSArch() + ".chk"), "00000000000000000000000000000000  tonargorn\n");
        installer.start();
        String s = await("show [ERROR]");
        assertTrue(s.contains("Game binary file(s) is broken!") && s.endsWith(Installer.TRY_REINSTALL), s);
    }

    @Test
    void missingFileIsShownAsError() throws Exception {
        // Nothing is laid out, so the first download gets a 404 and reaches showError.
        installer.start();
        assertTrue(await("error").contains("404"));
    }

    @Test
    void isValidFilesChecksEveryFile() throws Exception {
        Files.createDirectories(gameDir.resolve("sub"));
        Path f = Files.writeString(gameDir.resolve("sub/a"), "a");
        UFileInfo good = new UFileInfo("sub/a", BaseUtils.hashFile(f, "MD5"));
        // A directory entry passes whatever its md5; only files are hashed.
        UFileInfo dir = new UFileInfo("sub", new byte[16]);
        assertTrue(installer.isValidFiles(gameDir, List.of(good, dir)));
        assertFalse(installer.isValidFiles(gameDir, List.of(good, new UFileInfo("sub/a", new byte[16]))));
        assertFalse(installer.isValidFiles(gameDir, List.of(good, new UFileInfo("b", new byte[16]))));
        // An empty list is not valid.
        assertFalse(installer.isValidFiles(gameDir, List.of()));
    }

    @Test
    void isGameAssetsOKNeedsSameZipChecksumAndThreeDirs() throws Exception {
        for (String d : new String[] {"common", "voxygen"}) {
            Files.createDirectories(gameDir.resolve("assets/" + d));
        }
        String line = "00000000000000000000000000000001  assets.zip\n";
        // Assets are OK only with assetszip.chk equal to assets.chk and the common, voxygen and
        // world dirs present.
        Files.writeString(gameDir.resolve("assets.chk"), line);
        assertFalse(installer.isGameAssetsOK()); // no assetszip.chk
        Files.writeString(gameDir.resolve("assetszip.chk"), line.replace("01  ", "02  "));
        Files.createDirectories(gameDir.resolve("assets/world"));
        assertFalse(installer.isGameAssetsOK());
        Files.writeString(gameDir.resolve("assetszip.chk"), line);
        assertTrue(installer.isGameAssetsOK());
        Files.delete(gameDir.resolve("assets/world"));
        assertFalse(installer.isGameAssetsOK());
    }

    @Test
    void checkListParsingAndComparing() throws Exception {
        // A line too short for an md5 and a name is skipped; a name may contain spaces.
        Path chk = Files.writeString(home.resolve("a.chk"),
                "76ba8a16235899e8dc941bf875b2b358  lock mp4.mp4\nshort\n0123456789abcdef0123456789abcdef  b\n");
        List<UFileInfo> a = BaseUtils.parseCheckList(chk.toFile());
        assertEquals(2, a.size());
        assertEquals("lock mp4.mp4", a.get(0).getPath());
        assertEquals("76ba8a16235899e8dc941bf875b2b358", a.get(0).getMd5Readable());

        assertTrue(BaseUtils.isCheckSumsEquals(a, BaseUtils.parseCheckList(chk.toFile())));
        assertFalse(BaseUtils.isCheckSumsEquals(a, a.subList(0, 1)));
        assertFalse(BaseUtils.isCheckSumsEquals(a, List.of(a.get(0), new UFileInfo("b", new byte[16]))));
        // The same md5 under another name does not count as equal.
        assertFalse(BaseUtils.isCheckSumsEquals(a, List.of(a.get(0), new UFileInfo("c", a.get(1).getMd5()))));
        // Two empty lists are not equal.
        assertFalse(BaseUtils.isCheckSumsEquals(List.of(), List.of()));
    }

    @Test
    void unzipRefusesEntryOutsideTargetDir() throws Exception {
        Path zip = home.resolve("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            // An entry climbing out with ../ makes unzip return false and writes nothing beside
            // the target.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
            out.closeEntry();
        }
        assertFalse(BaseUtils.unzip(zip.toString(), gameDir.toString()));
        assertFalse(Files.exists(gameDir.resolveSibling("evil.txt")));
    }

    @Test
    void devCheckConnection() throws Exception {
        StringBuilder out = new StringBuilder();
        Console console = new Console(config, out::append);
        Files.writeString(center.resolve("x"), "x");
        console.handle("dev check-connection " + config.getGameUpateCenterUrl() + "x");
        assertEquals("done!\n", out.toString());

        int closed;
        // The socket is bound then closed, leaving a port with no listener, so the connection
        // fails.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        out.setLength(0);
        console.handle("dev cc http://127.0.0.1:" + closed + "/");
        assertTrue(out.toString().startsWith("error: "), out.toString());
    }
}
