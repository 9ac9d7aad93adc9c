package org.zenlevik.tonargorn.launcher;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.zenlevik.tonargorn.launcher.utils.BaseUtils;
import org.zenlevik.tonargorn.launcher.utils.DownloadTask;
import org.zenlevik.tonargorn.launcher.utils.DownloaderGUI;
import org.zenlevik.tonargorn.launcher.utils.Log;
import org.zenlevik.tonargorn.launcher.utils.SystemInfo;
import org.zenlevik.tonargorn.launcher.utils.UFileInfo;

/**
 * Downloads and installs the launcher, the game client and the game assets.
 * Each download runs in its own DownloadTask.
 */
public class Installer implements DownloaderGUI, PropertyChangeListener {

    private DownloaderGUI gui;
    private Config        config;
    //state
    protected Map<String, UFileInfo> tasks;

    /**
     * Selects which on...Done handler runs when a download finishes. addTask overwrites it with
     * the state of the newest task, so only the last started task is dispatched correctly.
     */
    private StateValue state;
    /** Если была команда во время Installer.StateValue != NONE */
    private String queuedCmd;
    protected Process gameProc;

    public static final String TRY_REINSTALL = "You can try to Clean the Game Dirirectory and re-Install the Game.\n"
            + "See the `</>` button and `Clean GameDir`."
            ;

    /**
     * Ordinals double as ActionEvent ids sent to the gui, and MainFrame matches them by ordinal.
     * Adding or reordering values changes those ids on both sides together.
     */
    public static enum StateValue {
          NONE, STOP
        //installation
        , CHECKLIST
        //install
        , INSTALL, INSTALLED
        , CLIENT_ZIP, ASSETS_CHK
        , ASSETS_ZIP
        //update launcher
        , LAUNCHER_CHK, LAUNCHER
        , CAN_PLAY;
    }

    public Installer(Config config) {
        this.config = config;
        this.tasks = new HashMap<>();
        this.state = StateValue.NONE;
        this.queuedCmd = null;
    }

    public Config getConfig() {
        return config;
    }

    public String getGameDir() {
        return config.getGameDir();
    }

    public void setGui(DownloaderGUI gui) {
        this.gui = gui;
    }

    public DownloaderGUI getGui() {
        return gui;
    }

    public void setState(StateValue state) {
        this.state = state;
    }

    public StateValue getState() {
        return this.state;
    }

    public boolean doInstall() {
        Path gamedir = Paths.get(config.get(Config.P_GAMEDIR));
        if (!Files.exists(gamedir)) {
            try {
                Files.createDirectories(gamedir);
            } catch (Throwable t) {
                Log.err(t);
            }
        }
        return false;
    }


    /**
     * Compares the checksum of the running launcher jar with the first entry
     * of the downloaded launcher.chk
     */
    public boolean isLauncherUptodate() {
        Log.debug("Installer: Check launcher uptodate");
        Objects.requireNonNull(config);
        File check = config.getLauncherChkAbsPath();
        boolean isUptodate = false;
        if (check.exists()) {
            List<UFileInfo> checkSumList = BaseUtils.parseCheckList(check);
            try {
                Path path = BaseUtils.getSelfJarPath();
    //only first element used
                if (path != null && checkSumList != null && !checkSumList.isEmpty()) {
                    String current = UFileInfo.getMd5Readable(BaseUtils.hashFile(path, "MD5"));
                    String actual = checkSumList.get(0).getMd5Readable();
                    // Both sides are compared in readable form; a null checksum in the list counts
                    // as outdated.
                    isUptodate = actual != null && actual.equals(current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.debug("Installer: launcher up-to-date: " + isUptodate);

        return isUptodate;
    }

    /**
     * check exists and checksums of all files of the binary game client
     * and assets-files.zip (no binary files)
     */
    public boolean isGameInstalled() {
        Log.debug("Installer: Check isGameInstalled");
        boolean installed = isGameBinariesOK() && isGameAssetsOK();
        Log.debug("Installed", installed);
        return installed;
    }

    /**
     * @param gameDir
     * @param list
     * @return true - если все файлы корректны
     */
    public boolean isValidFiles(Path gameDir, List<UFileInfo> list) {
        //check if exists, check md5
        if (list != null && !list.isEmpty()) {
            for (final UFileInfo u : list) {
                Log.debug(u.getMd5Readable() + " " + u.getPath());
                Path path = gameDir.resolve(u.getPath());
                if (Files.exists(path)) {
                    if (!Files.isDirectory(path)) {
                        try {
                            byte[] hash = BaseUtils.hashFile(path, "MD5");
                            if (!Arrays.equals(u.getMd5(), hash)) {
                                Log.info("Broken File", path);
                                return false;
                            }
                        } catch (Exception e) {
                            Log.err(e);
                            return false;
                        }
                    }
                } else {
                    Log.debug("File Not Found", path);
                    return false;
                }
            }
            return true;

        } else { //no or empty check-list
            return false;
        }
    }

    /**
     * checks all the files of the binary game client
     */
    public boolean isGameBinariesOK() {
        Objects.requireNonNull(config);
        Log.debug("Installer: check IsGameBinaryOK...");
        Path gameDir = Paths.get(this.getGameDir());
        // Stays false if the game dir or client checklist is absent, which makes start() download
        // the client zip.
        boolean valid = false;
        if (Files.exists(gameDir)) {
            File check = config.getGameClientChkAbsPath();
            if (check.exists()) {
                List<UFileInfo> checkSumList = BaseUtils.parseCheckList(check);
                valid = isValidFiles(gameDir, checkSumList);
            }
        }
        Log.debug("Installer: Game-Binaries is: " + (valid ? "OK" : "BAD"));
        return valid;
    }

    /**
     * very rough proof of health
     * doesn't checksums files
     * Compares the assets.zip checksum with the one recorded at install time
     * and checks that the common, voxygen and world dirs exist in assets
     */
    public boolean isGameAssetsOK() {
        Log.debug("Installer: isGameAssetsOK");
        File assetsDir = config.getGameAssetsDirAbsPath();
        File assetsChk = config.getGameAssetsChkAbsPath();
        File ownAssetsChk = config.getGameAssetsOwnChkAbsPath();

        if (!assetsDir.exists()) {
            Log.debug("No assetsDir: " + assetsDir);
            return false;
        }
        if (!assetsChk.exists()) {
            Log.debug("No assets.chk: " + assetsChk);
            return false;
        }
        if (!ownAssetsChk.exists()) {
            Log.debug("No downloaded-assetszip.chk" + ownAssetsChk);
            return false;
        }
        // The own check file is written from the assets zip at install time. A differing server
        // checksum therefore means newer assets, even if the dirs are intact.
        List<UFileInfo> actChk = BaseUtils.parseCheckList(assetsChk);
        List<UFileInfo> hasChk = BaseUtils.parseCheckList(ownAssetsChk);
        if (!BaseUtils.isCheckSumsEquals(actChk, hasChk)) {
            Log.debug("Diff checksum of assets.zip");
            return false;
        }

        //сама проверка
        Log.debug("GameAssets: Dir Exists!");
        int i = 0;
        for (File file : assetsDir.listFiles()) {
            String s = file.getName();
            Log.debug("GameAssets: Check Dir ", s);
            if ("common".equals(s)||"voxygen".equals(s) || "world".equals(s)) {
                i++;
            }
        }
        Log.debug("GameAssets: Dirs", i);
        // Names are unique within one listing, so 3 means all of common, voxygen and world are
        // present.
        return i >= 3;
    }

    public void showCritError(String message) {
        gui.show("[ERROR] " + message);
        Log.err(message);
    }

    /**
     * Starts the installation: downloads the client checklist if missing,
     * otherwise downloads the client or the assets archive if they are not OK
     */
    public void start() {
        Log.debug("Installer.start(InstallBinaryGameFiles)");
        //check GameDir exists
        if (!this.config.ensureGameDirExists()) {
            this.showCritError("Cannot Create GameDir at: '" + getGameDir() + "'");
            return;
        }

        // CAN_PLAY is where a finished install stops: a new install may start from it
        if (state != StateValue.NONE && state != StateValue.CAN_PLAY) {
            Log.err("Cannot start the installer. In State", state);
        } else {
            File check = config.getGameClientChkAbsPath();
            if (!check.exists()) {
                this.addTask(config.getGameClientCheckListUrl(), StateValue.CHECKLIST);
                // Must be queued after addTask. done() runs it only when state is NONE and tasks
                // is empty, which is not true until the assets check finishes.
                this.queueCommand("install");
            } else { //дальнейший сценарий
                if (!isGameBinariesOK()) {
                    this.addTask(config.getGameClientZipUrl(), StateValue.CLIENT_ZIP);
                } else {
                    if (!isGameAssetsOK()) {
                        this.addTask(config.getGameAssetsZipUrl(), StateValue.ASSETS_ZIP);
                    }
                }
            }
        }
    }

    public void startUpdateLauncher() {
        // Only from NONE: onLauncherChkDone resets the state to NONE before the Update button can
        // appear.
        if (state != StateValue.NONE) {
            Log.err("Cannot update launcher. In State", state);
        } else {
            String gameDir = config.getGameDir();
            File dir = new File(gameDir + File.separator + "update");
            if (!dir.exists()) dir.mkdirs();
            this.addTask(dir.toString(), config.getLauncherUrl(), StateValue.LAUNCHER);
        }
    }

    /**
     *
     * @param url
     * @param newState - the state that decides how the finished download is handled
     */
    public boolean addTask(String dstDir, String url, StateValue newState) {
        // Rejected input leaves state and tasks untouched.
        if (url == null || url.isEmpty() || newState == null) {
            return false;
        }
        // Set before execute() so that done() sees the state of this task. Tasks are keyed by url,
        // so a repeated url replaces the earlier entry.
        this.state = newState;
        UFileInfo ufi = new UFileInfo(url);
        Log.info("Add new task " + url + " to " + dstDir + " : " + state);
        tasks.put(url, ufi);
        DownloadTask task = new DownloadTask(this, dstDir, ufi);
        task.addPropertyChangeListener(this);
        task.execute();
        return true;
    }

    public boolean addTask(String url, StateValue newState) {
        return addTask(config.getGameDir(), url, newState);
    }

    /**
     * if running a task
     * @param cmd
     */
    public void queueCommand(String cmd) {
        this.queuedCmd = cmd;
    }

    public UFileInfo removeTask(String task_name) {
        return this.tasks.remove(task_name);
    }

    public void stop() {
        for (UFileInfo u : tasks.values()) {
            if (u.getParent() instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) u.getParent();
                task.cancel(true);
            }
        }
        // queuedCmd is not cleared here.
        state = StateValue.NONE;
        tasks.clear();
    }

    ////////////////////////////////////////////////////////////////////////////
    // UPDATER
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("progress")) {
            // "progress" events are expected to carry an Integer; other property names are
            // ignored.
            Integer progress = (Integer) evt.getNewValue();
            if (gui != null) {
                gui.progress(progress);
            } else {
                Log.info("Progress", progress);
            }
        }
    }

    @Override
    public void show(String message) {
        if (gui != null) {
            gui.show(message);
        } else {
            Log.info(message);
        }
    }

    @Override
    public void setFileInfo(String name, int size) {
        if (gui != null) {
            gui.setFileInfo(name, size);
        } else {
            Log.info(name, size);
        }
    }

    @Override
    public void progress(Integer progress) {
        //no use here, look to see @PropertyChangeEvent "progress"
    }

    @Override
    public void showError(String message, Throwable err) {
        if (gui != null) {
            gui.showError(message, err);
        } else {
            Log.err(message, err);
        }
    }

    @Override
    public void done(UFileInfo u, ActionEvent e) {
        // The incoming event is discarded. The gui only gets the event built by the state handler,
        // or null.
        e = null; //else direcly call gui.done(u, e)
        if (state == StateValue.LAUNCHER_CHK) {
            e = onLauncherChkDone(u);
        }
        else if (state == StateValue.LAUNCHER) {
            e = onLauncherJarDone(u);
        }
        else if (state == StateValue.CHECKLIST) { //client checklist
            e = onChecklistDone(u);
        }
        else if (state == StateValue.ASSETS_CHK) {
            e = onAssetsChkDone(u);
        }
        else if (state == StateValue.CLIENT_ZIP) {
            e = onClientZipDone(u);
        }
        else if (state == StateValue.ASSETS_ZIP) {
            e = onAssetsZipDone(u);
        }

        // Removed before the queue check below, which requires an empty task map.
        this.removeTask(u.getUrl());
        if (gui != null) {
            gui.done(u, e);
        }

        // A handler that chained a new task has changed the state away from NONE, so the queued
        // command waits for the end of the chain.
        if (queuedCmd != null && state == StateValue.NONE && tasks.isEmpty()) {
            runPendingCommand();
        }
    }

    // ----------------------------
    //  Post DownloadTask Done EVENT HANDLERS
    // ----------------------------

    /** simulate event button .doInstall in Installer Panel */
    private void runPendingCommand() {
        // Cleared before dispatch so a re-entrant done() cannot run it twice. gui must be set
        // here, since it is used without a null check.
        String cmd = queuedCmd;
        queuedCmd = null;
        Log.debug("applyQueuedCommand: " + cmd);
        if ("install".equals(cmd)) {
            int id = StateValue.INSTALL.ordinal(); //id/ordinal оъекта получающего собщение
            gui.done(null, new ActionEvent(gui, id, "install"));
        }
    }

    /**
     *  after getting the checksum of the launcher ( .chk )
     * wee looking into the checksumm of the running launcher if that differ
     * the gui is told that the launcher can be updated
     * if not - the download of the game client checklist is queued
     */
    public ActionEvent onLauncherChkDone(UFileInfo u) {
        ActionEvent e = null;
        Log.debug("Downloaded: launcher.chk");
        if (!isLauncherUptodate()) { //a newer launcher is available
            int id = StateValue.LAUNCHER.ordinal();
            // Reset to NONE so startUpdateLauncher accepts the Update click.
            state = StateValue.NONE;
            e = new ActionEvent(gui, id, null);
        } else {
            if (!this.config.ensureGameDirExists()) {
                this.showCritError("Cannot create GameDir");
                return null;
            }
            // Up to date: continue into the client checklist. The chain ends with an INSTALLED
            // event from onAssetsChkDone.
            this.addTask(config.getGameClientCheckListUrl(), StateValue.CHECKLIST);
        }
        return e;
    }

    /**
     * when Launcher's .jar has been downloaded
     * we run Updater who replaces the current jar on Device Filesystem
     */
    public ActionEvent onLauncherJarDone(UFileInfo u) {
        Log.debug("Downloaded launcher.jar");
        Path currentLauncherJar = BaseUtils.getSelfJarPath();
        // Returns no event, and the state stays LAUNCHER.
        Updater.update(currentLauncherJar, u);
        return null;
    }



    /**
     * the next step after getting client.chk - queuing a game-assets check (downloading assets.chk)
     */
    protected ActionEvent onChecklistDone(UFileInfo u) { //client checklist
        Log.debug("Downloaded: os-arch.chk");
        // Replaces state CHECKLIST, so the queued "install" cannot run before assets.chk arrives.
        this.addTask(config.getAssetsCheckListUrl(), StateValue.ASSETS_CHK);
        return null;
    }

    /**
     * next step after getting assets.chk - reports whether the game is installed
     */
    protected ActionEvent onAssetsChkDone(UFileInfo u) {
        Log.debug("Downloaded: assets.chk");
        // NONE before returning, so the queued command in done() and later buttons are not
        // blocked. The action command is "true" or "false" and is parsed by MainFrame.
        state = StateValue.NONE;
        int id = StateValue.INSTALLED.ordinal();

        String canplay = String.valueOf(isGameInstalled());
        return new ActionEvent(gui, id, canplay);
    }

    protected ActionEvent onClientZipDone(UFileInfo u) {
        ActionEvent e = null;
        Log.debug("Downloaded: client-zip");
        if (!BaseUtils.unzip(u.getPath(), getGameDir())) {
            showCritError("Cannot unzip the archive with the binary executable");
            state = StateValue.NONE;
        } else if (!this.isGameBinariesOK()) {
            showCritError("Game binary file(s) is broken!\n" + TRY_REINSTALL);
            state = StateValue.NONE;
        } else {
            // The zip is deleted only after the binaries verify. On failure it stays on disk.
            File file = new File(u.getPath());
            file.delete(); //remove zip
            if (isGameAssetsOK()) {
                e = mkEventCanPlay();
            } else {
                //download assets.zip
                this.addTask(config.getGameAssetsZipUrl(), StateValue.ASSETS_ZIP);
            }
        }
        return e;
    }

    //GameAssets
    protected ActionEvent onAssetsZipDone(UFileInfo u) {
        ActionEvent e = null;
        Log.debug("Downloaded: assets-zip");

        //clean assets dir
        File assetsDir = config.getGameAssetsDirAbsPath();
        if (assetsDir.exists()) {
            Log.debug("clean assets Directory");
            // Cleared first so files absent from the new archive do not survive the update.
            BaseUtils.deleteDirectory(assetsDir);
        }
        //unzip assets to dstDir
        if (!BaseUtils.unzip(u.getPath(), getGameDir())) {
            showCritError("Cannot unzip the assets.zip file");
            state = StateValue.NONE;
        } else {
            //make downloaded-assets.chk
            File outfile = config.getGameAssetsOwnChkAbsPath();
            // Written from the zip before it is deleted. isGameAssetsOK compares this file with
            // the server's assets.chk.
            BaseUtils.createChkFile(u.getPath(), outfile, "assets.zip");

            File file = new File(u.getPath());
            file.delete();
            if (isGameAssetsOK()) {
                if (!SystemInfo.isWindows) {
                    /** make binary executable on NIX */
                    String binary = config.getExecutable();
                    try {
                        File file1 = new File(binary);
                        // Leaves the binary read-only but executable for the game.
                        file1.setWritable(false);
                        file1.setReadable(true);
                        file1.setExecutable(true); //chmod +x
                    } catch (Exception ex) {
                        Log.err("On make file executable", ex);
                        showCritError("Can't make file executable " + binary);
                        return null;
                    }
                }
                //successful installed
                e = mkEventCanPlay();
            } else {
                showCritError("Assets is Broken!\n" + TRY_REINSTALL);
                state = StateValue.NONE;
            }
        }
        return e;
    }

    private ActionEvent mkEventCanPlay() {
        // CAN_PLAY lets start() run again, but startUpdateLauncher refuses it.
        state = StateValue.CAN_PLAY;
        int id = StateValue.CAN_PLAY.ordinal();
        return new ActionEvent(gui, id, "CanPlay");
    }

    // ----------------------------
    //  GameProcess
    // ----------------------------

    /**
     * run game client
     */
    public boolean runGame() throws IOException {
        // Returns true without starting a second process while one is alive.
        if (gameProc != null && gameProc.isAlive()) {
            Log.info("the game is already running.");
            return true;
        }
        String cmd = config.getExecutable();
        String dir = this.getGameDir();
        Log.info("runGame ", cmd + " at " + dir);
        ProcessBuilder pb = new ProcessBuilder(cmd);
        boolean showOutput = config.isShowGameOutput();
        if (!showOutput) {
            // stderr is merged into stdout below, so discarding stdout silences both streams.
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD); //no one reads it: a full pipe would block the game
        }
        gameProc = pb.directory(new File(dir))
                .redirectErrorStream(true)
                .start();
        Log.info("alive: ", gameProc != null ? gameProc.isAlive() : false);
        if (showOutput) {
            new Thread(() -> {
                int exitCode = -1;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(gameProc.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.info(line);
                    }
                    // Reached only after the output hits EOF. The exit code stays -1 if reading or
                    // waiting throws.
                    exitCode = gameProc.waitFor();
                } catch (Exception e) {
                    Log.err("On reading the game output", e);
                }
                Log.info("exit code: ", exitCode);
            }).start();
        }
        return true;
    }
}
