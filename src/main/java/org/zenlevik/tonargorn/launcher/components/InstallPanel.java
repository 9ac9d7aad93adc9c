/*
 * Shows download and install progress and passes start and stop requests to an Installer. As a
 * DownloaderGUI, it gets callbacks that put the current file or message into a read-only text
 * field and set a 0 to 100 progress bar. The Stop button hides the panel, stops the installer and
 * reports a "stop" event to the parent listener. When done() receives a non-null event, it
 * forwards that event to the parent, so completion is reported through the same listener.
 */
package org.zenlevik.tonargorn.launcher.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.zenlevik.tonargorn.launcher.Installer;
import org.zenlevik.tonargorn.launcher.utils.DownloaderGUI;
import org.zenlevik.tonargorn.launcher.utils.GuiUtils;
import org.zenlevik.tonargorn.launcher.utils.UFileInfo;

/**
 * Progress панель/окно когда идет скачивание/установка скаченых файлов
 */
public class InstallPanel extends JPanel implements ActionListener, DownloaderGUI{

    /** Callback */
    private ActionListener parent;

    /**
     * Owned by the caller; start, startUpdateLauncher and Stop all delegate to it.
     */
    private Installer installer;

    private final JButton bStop;
    private final JTextField lCurrentFile;
    private final JLabel lProgress;

    private JProgressBar progressBar;
    private static final int MINIMUM = 0;
    /**
     * The bar runs from 0 to 100, so progress values are percentages: 50 fills half of it.
     */
    private static final int MAXIMUM = 100;



    public InstallPanel(ActionListener parent, Installer installer) {

        this.parent = parent;
        this.installer = installer;

        setLayout(new GridBagLayout());
        setBackground( new Color(0, 8, 8, 96));

        //=============================
        // row
        //=============================
        JLabel lDownloading = new JLabel("Downloading: ");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 10, 0, 0);
        gbc.weightx = 1;
        add(lDownloading, gbc);

        lCurrentFile = new JTextField();
        // Read-only, with its own translucent background, so it serves as a status line that can
        // still be selected and scrolled sideways for long paths.
        lCurrentFile.setBackground(new Color(0, 16, 16, 96));
        lCurrentFile.setEditable(false);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 3;
        gbc.weightx = 3;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 0, 0, 10);
        add(lCurrentFile, gbc);

        //--------------------------------
        // create progress bar
        //--------------------------------
        progressBar = new JProgressBar();
        progressBar.setMinimum(MINIMUM);
        progressBar.setMaximum(MAXIMUM);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The bar spans all four columns of row 1, so it is as wide as the label and text field
        // above it combined.
        gbc.gridwidth = 4;
        gbc.weightx = 4;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(8, 0, 0, 16);
        add(progressBar, gbc);


        // lProgress
        lProgress = new JLabel("");
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(16, 10, 0, 0);
        gbc.weightx = 1;
        add(lProgress, gbc);


        bStop = new JButton("Stop");
        bStop.setPreferredSize( new Dimension(144,32));
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridwidth = 1;
        gbc.gridx = 3;
        gbc.gridy = 3;
        gbc.insets = new Insets(32, 0, 10, 10);
        gbc.weightx = 1;
        add(bStop, gbc);


        setBorder(BorderFactory.createEmptyBorder(64,40,0,40));//t,l,b,r

        bStop.addActionListener(this);
    }


    //------------------ Implementations ActionListener --------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == bStop) {
            // The panel hides first, then the installer is told to stop, and only then is the
            // parent notified, so the parent reacts after stop() has returned.
            setVisible(false);
            installer.stop();
            // The event ID carries the ordinal of Installer.StateValue.STOP, so the parent can
            // tell a stop apart by ID as well as by the command "stop".
            parent.actionPerformed(new ActionEvent(this, Installer.StateValue.STOP.ordinal(), "stop"));
        }
    }



    //-------------------------------------------------

    public void start() {
        installer.start();
    }



    public void startUpdateLauncher() {
        installer.startUpdateLauncher();
    }

    public void updateProgressBar(int newValue) {
        progressBar.setValue(newValue);
    }

    public Installer getInstaller() {
        return installer;
    }

    //------------------------------------------
    // Implementations methods for DownloaderGUI
    //------------------------------------------
    @Override
    public void show(String message) {
        lCurrentFile.setText(message);
    }


    @Override
    public void setFileInfo(String name, int size) {
        // Name and size are joined by one space: setFileInfo("a.jar", 2048) shows "a.jar 2048".
        lCurrentFile.setText(name + " " + size);
    }


    @Override
    public void progress(Integer progress) {
        // Same effect as updateProgressBar; this is the DownloaderGUI entry point.
        progressBar.setValue(progress);
    }


    @Override
    public void showError(String message, Throwable e) {
        lCurrentFile.setText(message);
        // The message goes into the status field first, then the exception is shown through
        // GuiUtils with this panel as the parent.
        GuiUtils.showExceptionMessage(this, e );
    }


    @Override
    public void done(UFileInfo u, ActionEvent event) {
        // For a non-null u the status reads path, two spaces, "MD5: ", then the readable hash; a
        // null u clears the field.
        String message = u != null ? (u.getPath() + "  MD5: " + u.getMd5Readable()) : "";
        lCurrentFile.setText(message);
        // A null event only updates the status line; a non-null event is passed to the parent
        // unchanged.
        if (event != null) {
            parent.actionPerformed(event);
        }
    }
}//class
