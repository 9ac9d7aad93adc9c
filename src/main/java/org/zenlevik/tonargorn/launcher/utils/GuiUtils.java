/*
 * Static helpers that show modal JOptionPane dialogs: a titled info message, a block of lines in a
 * scrolling area, and an error built from a throwable.
 */
package org.zenlevik.tonargorn.launcher.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialogs of the Launcher
 */
public class GuiUtils {

    public static void show(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** lines in a scrollable read-only text area */
    public static void show(Component parent, String title, List<String> lines) {
        // Lines are joined with no separator, so each one must end with its own line break to
        // appear on a separate row.
        JTextArea textArea = new JTextArea(String.join("", lines));
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The preferred size is fixed at 960x400, so long text scrolls inside the dialog instead
        // of sizing the dialog to fit it.
        scrollPane.setPreferredSize(new Dimension(960, 400));
        JOptionPane.showMessageDialog(parent, scrollPane, title, JOptionPane.PLAIN_MESSAGE);
    }

    public static void showExceptionMessage(Component parent, Throwable e) {
        // A null throwable shows "Unknown error"; otherwise the simple class name and message are
        // shown, and a null message prints as "null", e.g. "IOException: null".
        String message = e == null ? "Unknown error" : e.getClass().getSimpleName() + ": " + e.getMessage();
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
