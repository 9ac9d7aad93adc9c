package org.zenlevik.tonargorn.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zenlevik.tonargorn.launcher.utils.BaseUtils;

/**
 * Updater.main as the launcher starts it: java -classpath <new jar> Updater <old jar>
 */
public class UpdaterTest {

    @TempDir
    Path dir;

    @Test
    void failedMoveOfTheNewJarPutsTheOldJarBack() throws Exception {
        // the new "jar" is a copy of the classes; the old jar inside it can't take its place
        Path newJar = dir.resolve("new");
        // In tests the self jar path is the classes directory, which is walked and copied.
        Path classes = BaseUtils.getSelfJarPath();
        try (Stream<Path> files = Files.walk(classes)) {
            // The walk yields a directory before its contents, so each directory exists before its
            // files are copied.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, newJar.resolve(classes.relativize(f).toString()));
            }
        }
        Path oldJar = Files.writeString(newJar.resolve("Tonargorn-Launcher.jar"), "old");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The updater runs in its own JVM as the launcher starts it, with the old jar path as the
        // only argument.
        Process p = new ProcessBuilder(java, "-classpath", newJar.toString(), Updater.class.getName(), oldJar.toString())
                .inheritIO().start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));

        // The move fails, so the old jar is put back, no _bak is left, and a .log is written
        // beside it.
        assertEquals("old", Files.readString(oldJar));
        assertFalse(Files.exists(Paths.get(oldJar + "_bak")));
        assertTrue(Files.exists(Paths.get(oldJar + ".log")));
    }
}
