/*
 * Builds the launcher's main window: a background image panel with a bottom button bar, plus a
 * center area where the config, install and command-line panels take turns appearing in place of
 * the bar. Clicks from the four buttons and action events fired by the three panels all arrive in
 * actionPerformed. It dispatches by event source and, for the install panel, by comparing the
 * event id with Installer.StateValue ordinals. The constructor hands the install panel to the
 * installer, then immediately queues a launcher check. updateGameInstalled keeps Play and Install
 * in opposite enabled states, except in Update mode.
 */
package org.zenlevik.tonargorn.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.zenlevik.tonargorn.launcher.Installer.StateValue;
import org.zenlevik.tonargorn.launcher.components.ConfigPanel;
import org.zenlevik.tonargorn.launcher.components.ImagePanel;
import org.zenlevik.tonargorn.launcher.components.InstallPanel;
import org.zenlevik.tonargorn.launcher.components.cli.CliPanel;
import org.zenlevik.tonargorn.launcher.utils.GuiUtils;
import org.zenlevik.tonargorn.launcher.utils.Log;

/**
 * main form window of launcher
 */
public class MainFrame extends JFrame implements ActionListener {

    private final ImagePanel pMain;
    private final JPanel     pCenter;
    private final CliPanel pCli;
    private final ConfigPanel pConfig;
    private final InstallPanel pInstaller;
    private final JPanel     pBar;
    /**
     * bInstall has two roles: its label decides whether a click installs the game client or
     * updates the launcher.
     */
    private final JButton    bConfig, bInstall, bPlay, bCli;



    public MainFrame(Config config, Installer installer) {
        this.pMain = new ImagePanel();
        pMain.setLayout(new BorderLayout());
        //pCenter
        pCenter = new JPanel();
        pCenter.setLayout(new BorderLayout());
        pCenter.setOpaque(false);
        //pBar
        pBar = new JPanel();
        // Black at 20% alpha, so the background image stays visible behind the bar.
        pBar.setBackground(new Color(0f, 0f, 0f, .2f));
        // Left-aligned, with a 64px gap between buttons and 10px vertically.
        pBar.setLayout(new FlowLayout(FlowLayout.LEFT, 64, 10));

        bCli = new JButton("</>");
        bCli.setPreferredSize(new Dimension(64, 32));

        bConfig = new JButton("Config");
        bConfig.setPreferredSize(new Dimension(144, 32));

        bInstall = new JButton("Install");
        bInstall.setPreferredSize(new Dimension(144, 32));

        bPlay = new JButton("Play");
        bPlay.setPreferredSize(new Dimension(144, 32));
        bPlay.requestFocusInWindow(); //to avoid grab focus from hidden components(ex: config.text)

        pBar.add(bCli);
        pBar.add(bConfig);
        pBar.add(bInstall);
        pBar.add(bPlay);

        bConfig.addActionListener(this);
        bInstall.addActionListener(this);
        bPlay.addActionListener(this);
        bCli.addActionListener(this);

        //Config
        pConfig = new ConfigPanel(this, config);
        pConfig.setVisible(false);

        pInstaller = new InstallPanel(this, installer);
        pInstaller.setVisible(false);
        // The installer must know its panel before maybeUpdateLauncher runs at the end of the
        // constructor, because that call queues a task on this installer.
        installer.setGui(pInstaller);

        //QuickDev CommandLineInterface
        pCli = new CliPanel(this, config);
        pCli.setVisible(false);

        setTitle(config.getTitle());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setDefaultLookAndFeelDecorated(true);
        setLocationRelativeTo(null);
        setMinimumSize(new Dimension(640, 280));
        setPreferredSize(new Dimension(1280, 530));
        setResizable(false);
        getContentPane().add(pMain, BorderLayout.CENTER);
        pMain.add(pCenter, BorderLayout.CENTER);
        pMain.add(pBar, BorderLayout.PAGE_END);
        // Inside pCenter the install panel sits at the bottom, config on the left and the CLI
        // panel in the middle; each starts hidden.
        pCenter.add(pInstaller, BorderLayout.PAGE_END);
        pCenter.add(pConfig, BorderLayout.LINE_START);
        pCenter.add(pCli, BorderLayout.CENTER);

        pMain.setVisible(true);
        pBar.setVisible(true);

        // Runs the launcher check as soon as the window is built, before it is shown.
        this.maybeUpdateLauncher();
    }


    /**
     * Centers the frame using its current size; a 1920x1080 screen and a 1280x530 frame give the
     * location (320, 275).
     */
    public void moveCenter() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (dim.width - this.getSize().width) / 2;
        int y = (dim.height - this.getSize().height) / 2;
        this.setLocation(x, y);
    }

    /**
     * Queues a LAUNCHER_CHK task only when the installer is idle (state NONE) and the game
     * directory exists or can be created; otherwise it only logs an error and leaves the bar
     * visible.
     */
    protected void maybeUpdateLauncher() {
        Log.debug("maybeUpdateLauncher");
        Config config = this.pConfig.getConfig();
        Installer installer = this.pInstaller.getInstaller();
        if (installer.getState() != StateValue.NONE) {
            Log.err("Installer busy, State: ", installer.getState());
            return;
        }
        if (!config.ensureGameDirExists()) {
            Log.err("Cannot create GameDir: " + config.getGameDir());
            return;
        }
        // The install panel is shown before the task is queued, so progress has somewhere to
        // appear.
        this.showInstallPanel();
        installer.addTask(config.getLauncherChkUrl(), StateValue.LAUNCHER_CHK);
    }

///////////////////////////////////////////////////////////////////////////80->
// BUTTONS EVENT HANDLER
///////////////////////////////////////////////////////////////////////////80->

    private String getReadable(Object o) {
        // Used only for debug logging; buttons also get their label, e.g. "JButton: Play".
        if (o == null) return "null";
        String suffix = "";
        if (o instanceof JButton) {
            suffix = ": " + ((JButton) o).getText();
        }
        return o.getClass().getSimpleName() + suffix;
    }

    /** event handler*/
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        Log.debug("MainFrame.actionPerformed evt.source: " + getReadable(source));
        // Sources are matched by identity, so only these exact component instances are recognised.
        if (source == bPlay) {
            doPlay();
        }
        else if (source == bConfig) {
            showConfigPanel();
        }
        else if (source == pConfig) {
            // The config panel passes its action command, and "apply" triggers a fresh installed
            // check.
            hideConfigPanel(e.getActionCommand());
        }
        else if (source == bCli) {
            this.showCliPanel();
        }
        else if (source == pCli) {
            this.hideCliPanel();
        }
        else if (source == bInstall) {
            // After showButtonUpdateLauncher changes the label, the same button starts the
            // launcher update instead.
            if ("Update".equals(bInstall.getText())) {
                doUpdateLauncher();
            } else {
                doInstallGameClient();
            }
        } else if (source == pInstaller) {
            // The install panel reports progress through the event id, which holds a StateValue
            // ordinal; ids matching none of the cases below are ignored.
            int id = e.getID();
            Log.debug("MainFrame Action-ID ", id);
            if (id == StateValue.LAUNCHER.ordinal() ) {
                hideInstallPanel();
                // LAUNCHER means a launcher update is needed: the panel closes and Install turns
                // into Update with Play disabled.
                showButtonUpdateLauncher();
            } else
            //queued install command after the checklist was downloaded
            if (id == StateValue.INSTALL.ordinal() ) {
                doInstallGameClient();
            }
            else if (id == StateValue.INSTALLED.ordinal()) {
                // The command carries "true" or "false"; parseBoolean returns false for any other
                // text, including null.
                boolean installed = Boolean.parseBoolean(e.getActionCommand());
                Log.debug("Is Game Already Installed", installed);
                this.hideInstallPanel();
                this.updateGameInstalled(installed);

            } else if (id == StateValue.STOP.ordinal()) {
                Log.debug("Stop the Installation");
                this.hideInstallPanel();
            } else if (id == StateValue.CAN_PLAY.ordinal()) {
                Log.debug("Game Installed! You Can Play!");
                this.hideInstallPanel();
                updateGameInstalled(true);
            }
        } else {
            // Any other source is handled only through the "clearGameDir" command; other commands
            // do nothing.
            String cmd = e.getActionCommand();
            if ("clearGameDir".equals(cmd)) {
                doClearGameDir();
            }
        }
    }

    /**
     * Asks the installer directly instead of waiting for an install-panel event; used after config
     * changes are applied.
     */
    private void checkIsGameInstalled() {
        boolean installed = pInstaller.getInstaller().isGameInstalled();
        Log.debug("Game is Installed", installed);
        updateGameInstalled(installed);
    }

    public void showConfigPanel() {
        // Restores the panel's fields before showing it, and the bar is hidden so only the panel's
        // own controls can be used.
        pConfig.restore();
        pBar.setVisible(false);
        pConfig.setVisible(true);
    }
    public void hideConfigPanel(String cmd) {
        pBar.setVisible(true);
        pConfig.setVisible(false);

        // Closing with any other command, such as a cancel, leaves the button states untouched.
        if ("apply".equals(cmd)) {
            checkIsGameInstalled();
        }
    }

    public void showCliPanel() {
        pCli.restore();
        pBar.setVisible(false);
        pCli.setVisible(true);
    }

    public void hideCliPanel() {
        pBar.setVisible(true);
        pCli.setVisible(false);
    }

    public void showInstallPanel() {
        pBar.setVisible(false);
        pInstaller.setVisible(true);
    }
    public void hideInstallPanel() {
        pBar.setVisible(true);
        pInstaller.setVisible(false);
    }

    public void updateGameInstalled(boolean installed) {
        // Exactly one of Play and Install is enabled: an installed game can be played, otherwise
        // it can be installed.
        bPlay.setEnabled(installed);
        bInstall.setEnabled(!installed);
    }

    public void showButtonUpdateLauncher() {
        bPlay.setEnabled(false);
        bInstall.setEnabled(true);
        // Nothing in this class sets the label back to "Install", so Update mode lasts until the
        // window closes.
        bInstall.setText("Update");
    }

    public void doInstallGameClient() {
        Log.debug("doInstallGameClient");
        showInstallPanel();
        // The install panel is visible before the installer starts, so the bar stays hidden for
        // the whole run.
        pInstaller.start();
    }

    public void doUpdateLauncher() {
        Log.debug("doUpdateLauncher");
        this.showInstallPanel();
        pInstaller.startUpdateLauncher();
    }

    /**
     * run the game - the client
     */
    public void doPlay() {
        try {
            Log.info("Run Game");
            // Any exception from launching the game is shown in a dialog and logged; the window
            // stays open either way.
            pInstaller.getInstaller().runGame();
        } catch (Exception e) {
            GuiUtils.showExceptionMessage(this, e);
            Log.err(e);
        }
    }

    /**
     * removing the games files
     */
    public void doClearGameDir() {
        List<String> errors = new ArrayList<>();
        // clearGameDir collects into errors the names of files it could not delete.
        pConfig.getConfig().clearGameDir(errors);
        // The game is marked not installed even if some deletes failed, so the user can reinstall.
        updateGameInstalled(false);

        String message = "All files from the Game Directory are Deleted!\n(Except the Settings and the Game Logs at the userdata).\n\nNow you can reinstall the game from scratch.\n";
        // If any file failed, the success text is replaced by a list of those files, one per line.
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Cann't Delete this files from the Game Directory:\n");
            sb.append("(Try to close all windows with Game and try again)\n");
            for (String fn : errors) {
                sb.append(fn).append('\n');
            }
            message = sb.toString();
        }
        GuiUtils.show(this, "Clear GameDir", message);
    }
}
