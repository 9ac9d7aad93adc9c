/*
 * Developer subcommands for the launcher: probing an HTTP url, clearing the game directory,
 * zipping and unzipping there, comparing the per-platform asset check-lists, and toggling display
 * of game process output. handle wraps the Config stored in the input context under "conf" in one
 * DevCommand and dispatches through the same subcommand builder as the other commands. Relative
 * names in zip, unzip and compareAssets are resolved against Config.getGameDir(). compareAssets
 * loads three name-to-hash maps and cross-checks them in three passes, then prints their sizes.
 */
package org.zenlevik.tonargorn.launcher.command;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.zenlevik.cli.cmd4j.Input;
import org.zenlevik.cli.cmd4j.Output;
import org.zenlevik.tonargorn.launcher.Config;
import org.zenlevik.tonargorn.launcher.utils.BaseUtils;
import org.zenlevik.tonargorn.launcher.utils.HTTPDownloadUtil;
import org.zenlevik.tonargorn.launcher.utils.Log;
import org.zenlevik.tonargorn.launcher.utils.UFileInfo;

/**
 * Developer Commands
 */
public class DevCommand {

    /**
     * Shared by all handlers; set once in the constructor.
     */
    protected Config config;

    public DevCommand(Config config) {
        this.config = config;
    }


    public static void handle(Input q, Output o) {
        // Requires a Config in the input context under "conf".
        DevCommand handler = new DevCommand(q.getCtxVar("conf", Config.class));

        // Each desc labels the cmd after it; run calls the method bound to the matched subcommand.
        q.subcommands()

            .desc("check http connection with given url")
            .cmd("check-connection", "cc", handler::checkConnection)

            .desc("remove all files from game direcotry")
            .cmd("clear-gamedir", "cgd", handler::clearGameDir)

            .desc("create a zip archive")
            .cmd("zip", "z", handler::zip)

            .desc("extract files from zip archive")
            .cmd("unzip", "uz", handler::unzip)

            .desc("compare the assets check-lists of the three platforms")
            .cmd("compare-assets", "ca", handler::compareAssets)

            .desc("show process output")
            .cmd("show-process-output", "spo",handler::showProcOutput)

            .run();
    }

    //=====================================================================

    protected void checkConnection(Input q, Output o) {

        String url = q.desc("url").pullArg();
        q.validateInput();
        try {
            HTTPDownloadUtil conn = new HTTPDownloadUtil();
            // Opening then disconnecting without reading any data checks only that the connection
            // can be established; any exception is reported below.
            conn.openConnection(url);
            conn.disconnect();

            o.fsay("done!");
        } catch (Exception e) {
            e.printStackTrace();
            o.fsay("error:", e.getMessage());
        }
    }

    public void showProcOutput(Input q, Output o) {
        q.appendCommandPath(o.sb().append("\n"));
        // The parsed flag is handed straight to the config; nothing is printed to confirm it.
        Boolean enable = q.desc("enable").pullArgBool();
        q.validateInput();
        config.setShowGameOutput(enable);
    }


    protected void clearGameDir(Input q, Output o) {
        q.appendCommandPath(o.sb()).append('\n');
        q.validateInput();
        List<String> errors = new ArrayList<>();
        // clearGameDir collects the names of files it could not delete; an empty list means
        // nothing is printed.
        config.clearGameDir(errors);
        if (!errors.isEmpty()) {
            o.append("Cannot delete files:\n");
            for (String fn : errors) {
                o.append(fn).append('\n');
            }
        }
    }


    protected void zip(Input q, Output o) {
        q.appendCommandPath(o.sb()).append('\n');
        String dir = q.desc("directory to be compressed").pullArg();
        // Defaults to a.zip when no second argument is given.
        String zip = q.desc("output archive file name").def("a.zip").pullArg();
        q.validateInput();

        // Names without a separator go under the game directory, so "assets" with the default
        // archive name becomes gameDir/assets zipped to gameDir/a.zip.
        if (!dir.contains(File.separator)) dir = config.getGameDir() + File.separator + dir;
        if (!zip.contains(File.separator)) zip = config.getGameDir() + File.separator + zip;

        // The success flag is only logged alongside the archive path, not written to the command
        // output.
        boolean b = BaseUtils.zipDir(new File(dir), zip);
        Log.info(zip, b);
    }


    protected void unzip(Input q, Output o) {
        q.appendCommandPath(o.sb()).append('\n');
        String zipFile = q.pullArg();
        q.validateInput();

        if (!zipFile.contains(File.separator)) {
            zipFile = config.getGameDir() + File.separator + zipFile;
        }
        // Archives are always extracted into the game directory.
        BaseUtils.unzip(zipFile, config.getGameDir());
    }






    private void compareAssets(Input q, Output o) {
        q.appendCommandPath(o.sb().append("\n"));
        String path = q.desc("path").pullArg();
        q.validateInput();

        // Unlike zip and unzip, the path is always taken relative to the game directory, even if
        // it contains a separator.
        String dir = config.getGameDir() + File.separator + path;
        String fn1 = "assets-linux.chk";
        String fn2 = "assets-win.chk";
        String fn3 = "assets-mac.chk";
        // Each map goes from file name to its parsed entry, whose hash bytes are compared below.
        Map<String, UFileInfo> m1 = BaseUtils.parseMd5Files2Map(dir + "/" + fn1);
        Map<String, UFileInfo> m2 = BaseUtils.parseMd5Files2Map(dir + "/" + fn2);
        Map<String, UFileInfo> m3 = BaseUtils.parseMd5Files2Map(dir + "/" + fn3);

        o.append("\n---------------------------------------------------\n");
        o.append("1: ").append(fn1).append(' ').append('\n');
        //улучить 
        for (Map.Entry<String, UFileInfo> e : m1.entrySet()) {
            String name1 = e.getKey();
            UFileInfo fi1 = e.getValue();
            UFileInfo fi2 = m2.get(name1);
            UFileInfo fi3 = m3.get(name1);
            if (fi2 == null) {
                o.append("2-: ").append(name1).append('\n');
            } else 
            if (!Arrays.equals(fi1.getMd5(), fi2.getMd5())) {
                o.append("1!2: ")
                    .append(name1).append("  ")
                    .append(fi1.getMd5Readable()).append("  ")
                    .append(fi2.getMd5Readable()).append("\n");
            }
            if (fi3 == null) {
                o.append("3-: ").append(name1).append('\n');
            } else 
            if (!Arrays.equals(fi1.getMd5(), fi3.getMd5())) {
                o.append("1!3: ")
                    .append(name1).append("  ")
                    .append(fi1.getMd5Readable()).append("  ")
                    .append(fi3.getMd5Readable()).append("\n");
            }

        }

        o.append("\n---------------------------------------------------\n");
        o.append("2: ").append(fn2).append(' ').append('\n');
        //улучить 
        for (Map.Entry<String, UFileInfo> e : m2.entrySet()) {
            String name = e.getKey();
            UFileInfo fi2 = e.getValue();
            UFileInfo fi1 = m1.get(name);
            UFileInfo fi3 = m3.get(name);
            if (fi1 == null) {
                o.append("1-: ").append(name).append('\n');
            } else 
            if (!Arrays.equals(fi2.getMd5(), fi1.getMd5())) {
                o.append("2!1: ")
                    .append(name).append("  ")
                    .append(fi2.getMd5Readable()).append("  ")
                    .append(fi1.getMd5Readable()).append("\n");
            }
            if (fi3 == null) {
                o.append("3-: ").append(name).append('\n');
            } else 
            if (!Arrays.equals(fi2.getMd5(), fi3.getMd5())) {
                o.append("2!3: ")
                    .append(name).append("  ")
                    .append(fi2.getMd5Readable()).append("  ")
                    .append(fi3.getMd5Readable()).append("\n");
            }
        }

        o.append("\n---------------------------------------------------\n");
        o.append("3: ").append(fn3).append(' ').append('\n');
        //улучить 
        for (Map.Entry<String, UFileInfo> e : m3.entrySet()) {
            String name = e.getKey();
            UFileInfo fi3 = e.getValue();
            UFileInfo fi1 = m1.get(name);
            UFileInfo fi2 = m2.get(name);
            if (fi1 == null) {
                o.append("1-: ").append(name).append('\n');
            } else 
            if (!Arrays.equals(fi3.getMd5(), fi1.getMd5())) {
                o.append("3!1: ")
                    .append(name).append("  ")
                    .append(fi3.getMd5Readable()).append("  ")
                    .append(fi1.getMd5Readable()).append("\n");
            }
            if (fi2 == null) {
                o.append("2-: ").append(name).append('\n');
            } else 
            if (!Arrays.equals(fi2.getMd5(), fi3.getMd5())) {
                o.append("3!2: ")
                    .append(name).append("  ")
                    .append(fi3.getMd5Readable()).append("  ")
                    .append(fi2.getMd5Readable()).append("\n");
            }
        }

        o.append("\n---------------------------------------------------\n");
        // The summary gives each list's entry count, so differing totals show even when the passes
        // report nothing.
        o.append("1: ").append(fn1).append(' ').append(m1.size()).append('\n');
        o.append("2: ").append(fn2).append(' ').append(m2.size()).append('\n');
        o.append("3: ").append(fn3).append(' ').append(m3.size()).append('\n');
    }









}
