package org.zenlevik.tonargorn.launcher;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

import org.zenlevik.tonargorn.launcher.utils.BaseUtils;
import org.zenlevik.tonargorn.launcher.utils.Log;
import org.zenlevik.tonargorn.launcher.utils.UFileInfo;

/**
 * 1. переименование текущей версии oldJar в oldJar_bak;
 * 2. перемещение обновлённой версии (этой jar) на место oldJar;
 * 3. перезапуск обновлённой версии.
 *
 * выполняется при запуске с аргументом oldJar
 * Updater.jar [oldJarAbsolutePath]
 *
 */
public class Updater {


    public static void main(String[] args) {
        try {
            //0.путь к изначальному файлу
            Path oldJar = Paths.get(args[0]);
            // The pause gives the launcher that started this process time to exit before its jar
            // is moved.
            Thread.sleep(3000L);

            //1. переименование основной jar в  oldjar_bak
            Path bakJar = Paths.get(oldJar + "_bak");
            Files.move(oldJar, bakJar, StandardCopyOption.REPLACE_EXISTING);
            //2. переименование обновлённой jar на место основной jar
            Path newJar = BaseUtils.getSelfJarPath();
            // The old jar must already be renamed to oldJar_bak so this move lands on a free path;
            // REPLACE_EXISTING also overwrites a leftover file.
            try {
                Files.move(newJar, oldJar, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                // the old jar goes back to its place
                Files.move(bakJar, oldJar, StandardCopyOption.REPLACE_EXISTING);
                throw ex;
            }

            System.out.println("Updated!");

            //3. рестарт обновлённой версии
            String[] cmd = {"java", "-jar", oldJar.toString()};
            System.out.println("Restart updated:" + String.join(" ", cmd));
            // The restarted process is not waited on; this process exits right after starting it.
            Runtime.getRuntime().exec(cmd);
            System.exit(0);

        } catch (Throwable err) {
            // With no argument the error log is updater.log; otherwise it is the old jar path plus
            // ".log", next to that jar.
            String name = args.length > 0 ? args[0] : "updater";
            log(name + ".log", err);
        }
    }




    /**
     * обновление основной jar на новую версию:
     * запуск скаченной jar как Updater с путём к основной jar
     * и выход из приложения
     */
    public static boolean update(Path oldJar, UFileInfo uNewJar) {
        Objects.requireNonNull(oldJar,      "oldJar");
        Objects.requireNonNull(uNewJar,     "uNewJar");
        Objects.requireNonNull(uNewJar.getPath(), "newJarPath");
        Path newJar = Paths.get(uNewJar.getPath()).toAbsolutePath();
        if (!Files.exists(newJar)) {
            Log.err("Not found newJar: " + newJar);
            return false;
        }
        if (Files.exists(oldJar) && Files.isRegularFile(oldJar)) {
            // Starting the Updater from the very jar it would replace would move the file onto
            // itself, so this is refused.
            if (oldJar.toAbsolutePath().equals(newJar)) {
                Log.err("Cannot update some file");
                return false;
            }
            try {
                //передаём путь к основной jar
                String mainClass = Updater.class.getName();
                // The downloaded jar is put on the classpath and this class is named directly, so
                // Updater.main runs from the new jar with the old jar's path as args[0].
                String[] cmd = {"java", "-classpath", newJar.toString(), mainClass, oldJar.toString()};
                Log.debug("Command to update & restart: " + String.join(" ", cmd));
                Runtime.getRuntime().exec(cmd);
                // The launcher exits at once so the Updater can rename its jar after its pause;
                // false is returned when exec throws.
                System.exit(0);
            } catch (Throwable err) {
                err.printStackTrace();
                return false;
            }
            
            return true;
        } else {
            Log.err("Not found replaced oldJar: " + oldJar);
        }
        return false;
    }





    //////// LOG
    public static void log(String logFile, Throwable err) {
        // The file is opened in append mode, so each failure adds a stack trace to the same log.
        try (
            FileWriter fw = new FileWriter(logFile, true);
            PrintWriter pr = new PrintWriter(fw)) { //append for err
            err.printStackTrace(pr);
        } catch (IOException exc) {exc.printStackTrace();}
    }



}
