/*
 * Handles the game-config subcommands, all working on the file given by
 * Config.getGameSettingsFile(). handle builds one ConfCommand around the Config stored in the
 * input context under "conf", registers five subcommands with long names and aliases, and run
 * dispatches to the bound method. Each handler echoes its command path to the output buffer,
 * validates input, then reads, opens, backs up or replaces the config file. Backups come from
 * Config.mkFileBackup, and restoreFromBackup finds them by probing numbered "_bak" suffixes.
 */
package org.zenlevik.tonargorn.launcher.command;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.zenlevik.cli.cmd4j.Input;
import org.zenlevik.cli.cmd4j.Output;
import org.zenlevik.tonargorn.launcher.Config;

public class ConfCommand {

    /**
     * Shared by every subcommand handler; set once in the constructor.
     */
    protected Config config;


    public ConfCommand(Config config) {
        this.config = config;
    }


    public static void handle(Input q, Output o) {
        // Needs a Config in the input context under "conf"; the value is passed on unchecked.
        ConfCommand handler = new ConfCommand(q.getCtxVar("conf", Config.class));
        // Each desc labels the cmd that follows it; run selects the subcommand matching the input
        // and calls its bound method.
        q .subcommands()
            .desc("get path to game confign file")
            .cmd("get-path", "gp", handler::getPath)

            .desc("open game-config in the default editor")
            .cmd("open-in-editor", "oie", handler::openInEditor)

            .desc("create the backup copy of current config file")
            .cmd("make-backup", "mb", handler::makeBackup)

            .desc("restore the game config from a previously created backup")
            .cmd("restore-from-backup", "rfb", handler::restoreFromBackup)

            .desc("copy the game config from the old game dir to the current one")
            .cmd("use-from-dir", "ufd", handler::useFromDir)
            .run();
    }


    public void getPath(Input q, Output o) {
        q.appendCommandPath(o.sb()).append('\n');
        q.validateInput();

        Path path = config.getGameSettingsFile();
        boolean exists = Files.exists(path);
        // The path is printed whether or not the file exists; only the OK/NO tag changes.
        o.fsay("Current config file[{}]: {}", exists ? "OK" : "NO", path);
    }


    public void openInEditor(Input q, Output o) {
        q.appendCommandPath(o.sb()).append('\n');
        q.validateInput();

        Path currConfFile = config.getGameSettingsFile();
        // A missing file is reported with the expected game directory, and no editor is launched.
        if (!Files.exists(currConfFile)) {
            o.error("Not Found Config file: " + currConfFile);
            o.error("Make sure the game are installed to " + config.getGameDir());
            return;
        }
        try {
            // Desktop exceptions, such as an unsupported or headless environment, are caught below
            // and reported with their message.
            Desktop.getDesktop().open(currConfFile.toFile());
            o.say("Opened: " + currConfFile);
        } catch (Exception e) {
            o.error("Cannot open {} : {}", currConfFile, e.getMessage());
        }
    }


    public void makeBackup(Input q, Output o) {
        q.appendCommandPath(o.sb()).append('\n');
        q.validateInput();

        Path currConfFile = config.getGameSettingsFile();
        if (!Files.exists(currConfFile)) {
            o.error("Not Found Config file: " + currConfFile);
            o.error("Make sure the game are installed to " + config.getGameDir());
            return;
        }

        // A null result means the backup failed, so nothing is reported as created.
        Path backup = config.mkFileBackup(currConfFile);
        if (backup == null) {
            o.error("Cannot create backup file for config: " + currConfFile);
            return;
        } else {
            o.say("Backup Created: " + backup);
        }
    }


    public void restoreFromBackup(Input q, Output o) {
        q.appendCommandPath(o.sb()).append('\n');
        q.validateInput();

        Path currConfFile = config.getGameSettingsFile();
        // Config.mkFileBackup numbers the backups from 1 up, so the newest has the highest number.
        Path backup = null;
        // Probing stops at the first missing number: with _bak1 and _bak2 present and _bak3
        // absent, backup ends as _bak2; if _bak1 is missing, no backup is found at all.
        for (int i = 1; Files.exists(Paths.get(currConfFile + "_bak" + i)); i++) {
            backup = Paths.get(currConfFile + "_bak" + i);
        }
        if (backup == null) {
            o.error("Not Found backup of Config file: " + currConfFile);
            return;
        }
        try {
            // Overwrites the current config with no backup of it taken first.
            Files.copy(backup, currConfFile, StandardCopyOption.REPLACE_EXISTING);
            o.say("Restored from backup: " + backup);
        } catch (Exception e) {
            o.error("Cannot restore from backup {} : {}", backup, e.getMessage());
        }
    }


    public void useFromDir(Input q, Output o) {
        String dir = q.desc("directory with config to be used").pullArg();
        q.validateInput();
        q.appendCommandPath(o.sb()).append('\n');
        // A bare name is resolved against the software directory, so "old" becomes the absolute
        // path of softDir/old; anything with a separator is used as given.
        if (dir.indexOf(File.separator) == -1) {
            dir = Paths.get(config.getSoftDir(), dir).toAbsolutePath().toString();
        }
        o.say("Searching for a config file in the dir: " + dir + "...");

        Path currConfFile = config.getGameSettingsFile();
        Path newConfFile = config.getGameSettingsFile(dir);
        if (!Files.exists(newConfFile)) {
            // Falls back to a settings.ron placed directly in the given directory.
            newConfFile = Paths.get(dir, "settings.ron");
            if (!Files.exists(newConfFile)) {
                o.error("Config File Not Found: " + newConfFile);
                return;
            }
        }
        // Compared by path text, so copying a file onto itself is refused before any backup is
        // made.
        if (currConfFile.toString().equals(newConfFile.toString())) {
            o.say("Error: trying to use (copy) the same file");
            return;
        }

        // The current config is backed up only if it exists; a failed backup aborts before
        // anything is overwritten.
        if (Files.exists(currConfFile)) {
            if (null == config.mkFileBackup(currConfFile)) {
                o.error("Cannot create backup file for current config: " + currConfFile);
                return;
            }
        }
        o.say("Found Config to be used: " + newConfFile);
        o.say("Curret Game Config     : " + currConfFile);

        try {
            Files.copy(newConfFile,currConfFile, StandardCopyOption.REPLACE_EXISTING);
            o.say("Succesful!");
        } catch (Exception e) {
            o.error("on copy game config file:");
            // Only a short line goes to the output; the stack trace goes to standard error.
            e.printStackTrace();
        }

    }






}
