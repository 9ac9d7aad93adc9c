/*
 * Works out a per-OS location for a properties file, loads it into memory (creating an empty file
 * on first launch), and derives game-directory paths, download addresses and local check-list
 * files from a few stored keys. The constructor computes the path and calls reload, which clears
 * the properties, loads the file and fills in GameDir when it is missing; save writes the
 * in-memory properties back. Getters reach GameDir through getGameDir, which also stores the
 * default when the key is absent, so a later save persists it. The keys CustomTitle,
 * CustomGameSrcUrl and CustomOSArch override built-in defaults only when non-empty.
 */
package org.zenlevik.tonargorn.launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

import org.zenlevik.tonargorn.launcher.utils.BaseUtils;
import org.zenlevik.tonargorn.launcher.utils.Log;
import org.zenlevik.tonargorn.launcher.utils.SystemInfo;

/**
 * Provides Configuration Environment for the Launcher
 */
public class Config {


    /**
     * Property key for the game directory; checkDefaults, getGameDir and setGameDir all keep it
     * non-empty in memory.
     */
    public static final String P_GAMEDIR = "GameDir";


    /** Keeps path to config-file */
    protected Path configFile;

    /** Stores properties */
    protected Properties prop;

    /**
     * Held only in memory; neither reload nor save touches it.
     */
    protected boolean showGameOutput;



    /**
     * configFile and prop must both be set before reload runs, since reload reads the path and
     * fills the properties.
     */
    public Config() {
        configFile = getConfigFile();
        prop = new Properties();
        reload(); // create file
    }


    /**************************************************************************
     * Initialization
     *************************************************************************/


    public static Path getConfigFile() {
        // Path rules by OS, with home taken from user.home or empty: on Windows APPDATA/.basedir
        // when APPDATA is set and non-empty, else home/.basedir; on Linux home/.config/basedir
        // with no dot; on macOS home/.basedir; otherwise home/basedir. The file name is
        // launcher.config in every case.
        String dir, cfn = "launcher.config";
        String sep = File.separator;
        String home = System.getProperty("user.home", "");

        if (SystemInfo.isWindows) {
            String appdata = System.getenv("APPDATA");//%APPDATA%
            if (appdata != null && !appdata.isEmpty()) {
                dir = appdata + sep + "." + Settings.basedir; //AppData\Roaming\.xxx\
            } else {
                dir = home + sep + "." + Settings.basedir;
            }
        } else if (SystemInfo.isLinux) {
            dir = home + "/.config/" + Settings.basedir;
        } else if (SystemInfo.isMacOS) {
            dir = home + sep + "." + Settings.basedir;
        } else {
            dir = home + sep + Settings.basedir;
        }


        return Paths.get(dir + sep + cfn);
    }


    /**
     * Base for the default game dir: APPDATA on Windows, checked here only for null;
     * home/.local/share on Linux; user.home on other systems.
     */
    public String getSoftDir() {
        String home = System.getProperty("user.home", "");
        String path = home;
        if (SystemInfo.isWindows) {
            String appdata = System.getenv("APPDATA");//%APPDATA%
            if (appdata != null) {
                path = appdata;
            }
        } else if (SystemInfo.isLinux) {
            path = home + "/.local/share";
        }
        return path;
    }


    /**
     * The result ends with a separator, e.g. on Linux with home /home/u it is
     * /home/u/.local/share/basedir/.
     */
    protected String getDefaultGameDir() {
        String sep = File.separator;
        String path = getSoftDir();
        path += sep + Settings.basedir + sep;
        return path;
    }

    /**
     * Reload config-file or Create if not exists - on first launch
     */
    public Config reload() {
        InputStream in = null;
        try {
            // Clearing first means keys deleted from the file also vanish from memory.
            prop.clear();
            Log.info(configFile);
            // First launch: create the parent directories and an empty file so the load below has
            // something to read; failure here stops the JVM with status 1.
            if (!Files.exists(configFile)) {
                Path dir = configFile.getParent();
                try {
                    Files.createDirectories(dir);
                    Files.write(configFile, new byte[0]);
                    Log.info("Initialize config file at ", configFile);
                } catch (IOException e) {
                    Log.err("Cannot create dirs for config", e);
                    System.exit(1);
                }
            }
            in = Files.newInputStream(configFile);
            prop.load(in);
            // Runs after load so that a GameDir missing or empty in the file gets the default.
            checkDefaults();
        } catch (Exception e) {
            // Any other failure is only logged, and reload still returns this.
            Log.err("reload", e);
        } finally {
            if (in != null) try { in.close(); } catch (Exception ignrored) {}
        }

        return this;
    }



    /**
     * Save current properties in config-file.
     */
    public boolean save() {
        // Overwrites the file with every current property, including defaults filled in by
        // checkDefaults or getGameDir; an IOException is logged and gives false.
        try (FileOutputStream out = new FileOutputStream(configFile.toFile())) {
            prop.store(out, null);
            return true;
        } catch (IOException e) {
            Log.err(e);
        }
        return false;
    }





    /**************************************************************************
     * Interface
     *************************************************************************/


    /**
     * Check configured parameters and set some default values
     * Guarantee that ImportantParams are non empty string
     */
    private void checkDefaults() {
        // GameDir is the only key given a default here.
        String gDir = prop.getProperty(P_GAMEDIR);
        if (gDir == null || gDir.isEmpty()) {
            prop.setProperty(P_GAMEDIR, getDefaultGameDir());
        }
    }

    //TODO model for access prop#raw
    public boolean set(String key, String value) {
        // A null or empty key is refused with false; a null value would make Properties throw
        // NullPointerException.
        if (key != null && !key.isEmpty()) {
            prop.setProperty(key, value);
            return true;
        }
        return false;
    }

    public String get(String key) {
       // A null or empty key returns null, the same as an absent key.
       if (key != null && !key.isEmpty()) {
           return prop.getProperty(key);
       }
       return null;
    }


    public String getGameDir() {
        String gameDir = get(P_GAMEDIR);
        // Falls back to the default and stores it, so callers never get an empty value and the
        // next save keeps it.
        if (gameDir == null || gameDir.isEmpty()) {
            gameDir = getDefaultGameDir();
            prop.setProperty(P_GAMEDIR, gameDir);
        }
        return gameDir;
    }


    /**
     * Retrun the settings.ron file inside game-dir
     */
    public Path getGameSettingsFile(String gpath) {
        // Null or "" means use the configured game dir.
        gpath = (gpath == null || "".equals(gpath)) ? getGameDir() : gpath;
        // A leading ~ is replaced by user.home, e.g. "~/games" becomes "/home/u/games" when home
        // is /home/u.
        if (gpath != null && gpath.startsWith("~")) {
            gpath = System.getProperty("user.home") + gpath.substring(1);
        }
        String fileName = "settings.ron";
        String[] subpath = new String[] {
            Settings.gameConfig, "voxygen", fileName
        };
        // Result is gpath/gameConfig/voxygen/settings.ron, made absolute against the working
        // directory if gpath is relative.
        return Paths.get(gpath, subpath).toAbsolutePath();
    }

    public Path getGameSettingsFile() {
        return getGameSettingsFile(null);
    }



    /**
     * Set game-dir
     * Null or empty - to set Default gamedir path
     */
    public String setGameDir(String gameDir) {
        // Returns the value actually stored, so callers learn the default when they passed null or
        // empty.
        if (gameDir == null || gameDir.isEmpty()) {
            gameDir = getDefaultGameDir();
        }
        prop.setProperty(P_GAMEDIR, gameDir);
        return gameDir;
    }



    /**
     * Title to show in Window
     */
    public String getTitle() {
        // CustomTitle overrides; otherwise the title is launcherName, " - ", version.
        String title = prop.getProperty("CustomTitle");
        if (title == null || title.isEmpty()) {
            title = Settings.launcherName + " - " + Settings.version;
        }
        return title;
    }


    public String getGameUpateCenterUrl() {
        // CustomGameSrcUrl replaces the built-in update address; every download URL below starts
        // from this value.
        String url = prop.getProperty("CustomGameSrcUrl");
        if (url == null || url.isEmpty()) {
            url = "https://updates.example/files/";
        }
        return url;
    }

    /**
     * OS and Arch by default or Custom from config:
     * linux_amd64 | windows_amd64 | windows_x64_86 | macoosx_aarch64
     */
    public String getOSArch() {
        // CustomOSArch replaces the detected value, which names the client check-list and zip both
        // remotely and on disk.
        String os_arch = prop.getProperty("CustomOSArch");
        if (os_arch == null || os_arch.isEmpty()) {
            os_arch = SystemInfo.getOSArch();
        }
        return os_arch;
    }



    /*****
     * files addresess to Download
     */

    public String getLauncherChkUrl() {
        // Download addresses are plain string concatenation of the update address and a file name.
        return getGameUpateCenterUrl() + "/launcher.chk"; //TODO query file???
    }


    public String getLauncherUrl() {
        return getGameUpateCenterUrl() + Settings.launcherName + ".jar";
    }


    /**
     * for example: <update-center>/windows_amd64.chk
     */
    public String getGameClientCheckListUrl() {
        return getGameUpateCenterUrl() + "/" + getOSArch() + ".chk";
    }

    public String getAssetsCheckListUrl() {
        return getGameUpateCenterUrl() + "/assets.chk";
    }


    /**
     * for example: <update-center>/windows_amd64.zip
     */
    public String getGameClientZipUrl() { //TODO конфигурируемое введение частей в имени
        return getGameUpateCenterUrl() + "/" + getOSArch() + ".zip";
    }

    public String getGameAssetsZipUrl() {
        return getGameUpateCenterUrl() + "/assets.zip";
    }


    /*****
     * files in local filesystem
     */

     /**
     * <homepath>/<GAMEDIR>/launcher.chk - store on disk relative name
    */
    public File getLauncherChkAbsPath() {
        // Local files live directly in the game dir returned by getGameDir.
        return new File(getGameDir() + File.separator + "launcher.chk");
    }


    /**
     * <GAMEDIR>/linux_amd64.chk - prev. filelist to compare for actual filelist
     */
    public File getGameClientChkAbsPath() {
        return new File(getGameDir() + File.separator + getOSArch() + ".chk");
    }

    /**
     *  <GAMEDIR>/assets
     */
    public File getGameAssetsDirAbsPath() {
        return new File(getGameDir() + File.separator + "assets");
    }


    /**
     * <GAMEDIR>/assets.chk - previous check-list from server to check
     * of the client files has changed
     */
    public File getGameAssetsChkAbsPath() {
        return new File(getGameDir() + File.separator + "assets.chk");
    }


     /**
     * <GAMEDIR>/assetszip.chk - previous check-list
     * of downloaded and extracted files from server to compare with
     */
    public File getGameAssetsOwnChkAbsPath() {
        return new File(getGameDir() + File.separator + "assetszip.chk");
    }

    /**
     * Creates the game dir and its parents if missing; true only when the path then exists as a
     * directory, false after a logged IOException.
     */
    public boolean ensureGameDirExists() {
        try {
            Path gameDirPath = Paths.get(getGameDir());
            if (!Files.exists(gameDirPath)) {
                Files.createDirectories(gameDirPath);
            }
            return Files.exists(gameDirPath) && Files.isDirectory(gameDirPath);
        } catch (IOException e) {
           Log.err(e);
        }
        return false;
    }

    public void clearGameDir(List<String> errors) {
        String gd = getGameDir();
        // Nothing is deleted when the game dir is empty or exactly "/".
        if (gd == null || gd.isEmpty() || "/".equals(gd)) {
            return;
        }
        File dir = new File(gd);

        File[] fa = dir.listFiles();
        // null when the game dir does not exist or cannot be read
        if (fa == null) {
            return;
        }
        for (File f : fa) {
            String fn = f.getName();
            // The gameConfig subfolder and backups are kept; every other entry directly inside the
            // game dir is removed.
            if (!Settings.gameConfig.equals(fn) && !"backups".equals(fn)) {
                Log.info("Delete: " + f.getName());
                if (f.isDirectory()) {
                    BaseUtils.deleteDirectory(f);
                } else {
                    f.delete();
                }
                // Success is judged by whether the entry still exists rather than by the delete
                // result; survivors are added to errors, which must not be null.
                if (f.exists()) {
                    Log.info("cannot delete: " + f.getName());
                    errors.add(f.toString());
                }
            }
        }

    }




    /**
     * <GAMEDIR>/tonargorn.exe or tonargorn linux?
     */
    public String getExecutable() {
        // Executable name comes from Settings.executable, with .exe added on Windows.
        StringBuilder sb = new StringBuilder(getGameDir());
        sb.append(File.separator).append(Settings.executable);
        if (SystemInfo.isWindows) {
            sb.append(".exe");
        }
        return sb.toString();
    }


    /******
     * Other Settings and aliases and shortcuts
     */




    public boolean isShowGameOutput() {
        return showGameOutput;
    }


    public void setShowGameOutput(boolean showGameOutput) {
        this.showGameOutput = showGameOutput;
    }


    /**
     * Perform copy and return file abs-path to backup file
     */
    public Path mkFileBackup(Path file) {
        // Returns null when file is null or missing, or when the copy fails.
        if (file != null && Files.exists(file)){
            Path copied = file.toAbsolutePath();
            Path target = null;
            int i = 0;
            // Picks the first free suffix: if settings.ron_bak1 exists, settings.ron is copied to
            // settings.ron_bak2.
            do {
               target = Paths.get(copied.toString() + "_bak" + (++i));
            } while (Files.exists(target));
            try {
               // REPLACE_EXISTING matters only if the target appears between the existence check
               // and the copy.
               Files.copy(copied, target, StandardCopyOption.REPLACE_EXISTING);
               return target;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
