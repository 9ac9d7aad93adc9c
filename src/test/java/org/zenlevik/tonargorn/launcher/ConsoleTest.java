/*
 * Drives Console.handle with single command lines, collecting output in a StringBuilder sink,
 * against a Config built after user.home is pointed at a fresh temp directory. The tests cover the
 * help tree, version and echo, and the settings-file commands: path check, numbered backups,
 * import from another directory, restore and editor. They also cover the dev commands for zip and
 * unzip, check-list comparison, clearing the game directory and the process-output flag.
 */
package org.zenlevik.tonargorn.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zenlevik.tonargorn.launcher.utils.BaseUtils;

/**
 * Console commands as CliPanel joins them: Console.handle with the output caught by the sink
 */
public class ConsoleTest {

    @TempDir
    Path home;

    Config config;
    StringBuilder out;
    Console console;
    Path gameDir;

    @BeforeEach
    void setUp() {
        // Set before new Config() so every path Config derives from user.home falls inside this
        // test's own temp directory.
        System.setProperty("user.home", home.toString());
        config = new Config();
        out = new StringBuilder();
        console = new Console(config, out::append);
        // Taken from Config rather than fixed, so the tests follow whatever layout Config uses.
        gameDir = Path.of(config.getGameDir());
    }

    String run(String line) {
        out.setLength(0);
        console.handle(line);
        return out.toString();
    }

    Path writeSettings(String text) throws Exception {
        Path settings = config.getGameSettingsFile();
        // The fresh temp home has no directories yet, so the settings file's parents are created
        // first.
        Files.createDirectories(settings.getParent());
        Files.writeString(settings, text);
        return settings;
    }

    @Test
    void helpListsCommandsAtEachLevel() {
        String root = run("help");
        assertTrue(root.contains("v|version"), root);
        assertTrue(root.contains("c|config  -  interact with game configuration"), root);
        assertTrue(run("config help").contains("mb|make-backup"));
        // A bare group name with no subcommand prints that group's command list.
        assertTrue(run("dev").contains("cc|check-connection"));
    }

    @Test
    void versionAndEcho() {
        assertTrue(run("version").contains("Launcher version: 0.9.2"));
        assertEquals("arg0:hi\n", run("e hi"));
        // A missing argument reports the absent Argument#1; an extra one names the surplus word
        // and shows the usage.
        assertTrue(run("echo").contains("No Required Argument#1"));
        String extra = run("echo a b");
        assertTrue(extra.contains("unexpected argument: 'b'") && extra.contains("echo <arg1>"), extra);
    }

    @Test
    void configGetPathAndMakeBackup() throws Exception {
        Path settings = config.getGameSettingsFile();
        assertTrue(run("config get-path").contains("[NO]: " + settings));
        // A backup fails while no settings file exists; once the file is written, the first backup
        // gets the suffix _bak1.
        assertTrue(run("config mb").contains("[ERROR] Not Found Config file"));

        writeSettings("(a: 1)");
        assertTrue(run("c gp").contains("[OK]: " + settings));
        assertTrue(run("config make-backup").contains("Backup Created: " + settings + "_bak1"));
        assertEquals("(a: 1)", Files.readString(Path.of(settings + "_bak1")));
    }

    @Test
    void configUseFromDirCopiesAndBacksUp() throws Exception {
        Path settings = writeSettings("old");
        Path other = home.resolve("other");
        Files.createDirectories(other);
        Files.writeString(other.resolve("settings.ron"), "new");

        // Importing from another directory first backs up the current file to _bak1 and then
        // copies that directory's settings.ron over it; a directory without settings.ron reports
        // an error.
        assertTrue(run("config use-from-dir " + other).contains("Succesful!"));
        assertEquals("new", Files.readString(settings));
        assertEquals("old", Files.readString(Path.of(settings + "_bak1")));
        assertTrue(run("config ufd " + home.resolve("none")).contains("[ERROR] Config File Not Found"));
    }

    @Test
    void configRestoreFromNewestBackup() throws Exception {
        assertTrue(run("config restore-from-backup").contains("[ERROR] Not Found backup"));
        Path settings = writeSettings("first");
        run("config make-backup");
        Files.writeString(settings, "second");
        run("config make-backup");
        Files.writeString(settings, "broken");

        // Two backups produce _bak1 ("first") and _bak2 ("second"); restore takes the highest
        // number, so "second" replaces "broken".
        assertTrue(run("config rfb").contains("Restored from backup: " + settings + "_bak2"));
        assertEquals("second", Files.readString(settings));
    }

    @Test
    void configOpenInEditorReportsMissingFile() {
        assertTrue(run("config open-in-editor").contains("[ERROR] Not Found Config file: " + config.getGameSettingsFile()));
    }

    @Test
    void devZipThenUnzipRoundTrips() throws Exception {
        Path readme = gameDir.resolve("assets/world/deep/readme.txt");
        Files.createDirectories(readme.getParent());
        Files.writeString(readme, "w");
        Files.writeString(gameDir.resolve("assets/top.txt"), "t");

        // The unzip step names a.zip, the archive this zip of assets is expected to create in the
        // game directory; deleting assets in between shows that both nested and top-level files
        // come back.
        run("dev z assets");
        BaseUtils.deleteDirectory(gameDir.resolve("assets").toFile());
        run("dev uz a.zip");
        assertEquals("w", Files.readString(readme));
        assertEquals("t", Files.readString(gameDir.resolve("assets/top.txt")));
    }

    @Test
    void devCompareAssetsByShortname() throws Exception {
        Path dir = gameDir.resolve("chk");
        Files.createDirectories(dir);
        // A check-list line is a 32-digit hex digest, two spaces, then a file name.
        String a = "00000000000000000000000000000001  a.txt\n";
        Files.writeString(dir.resolve("assets-linux.chk"), a);
        String b = "000000000000000000000000000000b2  b.txt\n";
        Files.writeString(dir.resolve("assets-win.chk"), a.replace("01  ", "02  ") + b);
        Files.writeString(dir.resolve("assets-mac.chk"), b.replace("b2  ", "b3  "));

        String s = run("dev ca chk");
        // a.txt has digest 01 in the linux list and 02 in the win list, so both digests appear on
        // one mismatch line; the mac list lacks a.txt, hence "3-", and holds one entry.
        assertTrue(s.contains("1!2: a.txt  00000000000000000000000000000001  00000000000000000000000000000002"), s);
        assertTrue(s.contains("3-: a.txt") && s.contains("3: assets-mac.chk 1"), s);
        assertTrue(s.contains("3!2: b.txt  000000000000000000000000000000b3  000000000000000000000000000000b2\n"), s);
    }

    @Test
    void devClearGameDirKeepsUserdata() throws Exception {
        writeSettings("keep");
        Files.createDirectories(gameDir.resolve("assets/common"));
        Files.writeString(gameDir.resolve("tonargorn"), "bin");

        run("dev clear-gamedir");
        // Only userdata remains, so the settings file written above must live under
        // gameDir/userdata, while assets and the binary are removed.
        assertArrayEquals(new String[] {"userdata"}, gameDir.toFile().list());
    }

    @Test
    void devUnzipIntoGameDir() throws Exception {
        Files.createDirectories(gameDir);
        // The archive is built by hand, so unzip is tested without relying on the zip command.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(gameDir.resolve("a.zip").toFile()))) {
            zip.putNextEntry(new ZipEntry("assets/world/readme.txt"));
            zip.write("w".getBytes());
            zip.closeEntry();
        }
        run("dev unzip a.zip");
        assertEquals("w", Files.readString(gameDir.resolve("assets" + File.separator + "world" + File.separator + "readme.txt")));
    }

    @Test
    void devShowProcessOutput() {
        run("dev show-process-output true");
        assertTrue(config.isShowGameOutput());
        // d is the alias of dev and spo of show-process-output; "true" turns the flag on and "no"
        // turns it off.
        run("d spo no");
        assertFalse(config.isShowGameOutput());
    }
}
