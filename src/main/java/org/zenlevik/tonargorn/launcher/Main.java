/*
 * Calls FlatDarkaiLaf.setup before any Swing component exists, builds one Config shared with an
 * Installer, then creates, packs, centers and shows MainFrame on the Swing event thread.
 */
package org.zenlevik.tonargorn.launcher;

import javax.swing.SwingUtilities;

import org.zenlevik.darkai.FlatDarkaiLaf;

/**
 * Start of the Launcher
 */
public class Main {

    public static void main(String[] args) {
        FlatDarkaiLaf.setup();
        Config config = new Config();
        Installer installer = new Installer(config);
        SwingUtilities.invokeLater(() -> {
            MainFrame frame = new MainFrame(config, installer);
            frame.pack();
            frame.moveCenter();
            frame.setVisible(true);
        });
    }
}
