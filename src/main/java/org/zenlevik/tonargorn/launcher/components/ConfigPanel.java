/*
 * Shows a settings form with a read-only OS-Arch label and an editable game-directory field, which
 * is filled from the shared Config by restore(). Every button reports to the one actionPerformed,
 * which routes by event source. Apply writes the field back into Config, saves it, tells the
 * parent listener "apply" and hides the panel. Cancel only tells the parent "closed" and hides,
 * leaving Config untouched. The "?" button opens a directory chooser that rewrites the field. Call
 * restore() before showing the panel, because the constructor leaves the field empty and the label
 * reading "OS-Arch".
 */
package org.zenlevik.tonargorn.launcher.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.zenlevik.tonargorn.launcher.Config;
import org.zenlevik.tonargorn.launcher.Settings;

/**
 *
 * Panel for Settings/Resources for Game(Launcher)
 */
public class ConfigPanel extends JPanel implements ActionListener {

    /** Reference to storage for settings */
    private Config config;

    /**
     * Display-only value; restore() replaces the placeholder text with config.getOSArch().
     */
    private final JLabel lOSArch;
    /**
     * Holds the game directory being edited; its text reaches Config only when Apply runs
     * applyChanges().
     */
    private final JTextField eGameDir;
    private final JButton bCancel;
    private final JButton bApply;
    private final JButton bChDir;

    /** Main/Parent/Upper Panel for callback for Closing/Applying */
    private ActionListener pMain;

    /**
     * @param main - upper panel
     * @param config - Class with links to application settings
     */
    public ConfigPanel(ActionListener main, Config config) {

        this.config = config;
        this.pMain  = main;

        setLayout(new GridBagLayout());
        // Alpha 96 of 255 gives a translucent dark backing over whatever is painted behind the
        // panel.
        setBackground( new Color(0, 8, 8, 96));

        //=============================
        // OS-Arch row
        //=============================
        lOSArch = new JLabel("OS-Arch");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Column 1 lines this label up with the text field in the row below rather than with the
        // "GameDir: " label in column 0.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 10, 0, 0);
        gbc.weightx = 1;
        add(lOSArch, gbc);

        //=============================
        // GameDir
        //=============================
        JLabel lGameDir = new JLabel("GameDir: ");
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 10, 0, 0);
        gbc.weightx = 1;
        add(lGameDir, gbc);

        eGameDir = new JTextField("");
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The field spans columns 1 to 3, which leaves column 4 of the same row for the directory
        // button.
        gbc.gridwidth = 3;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.weightx = 1;
        add(eGameDir, gbc);

        //=============================
        //  Select directory with game
        //=============================
        bChDir = new JButton("?");
        // A fixed 24x24 square; with fill NONE the grid cell can grow but the button keeps this
        // size, pinned to the cell's east edge.
        bChDir.setPreferredSize( new Dimension(24, 24));
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.gridx = 4;
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 2, 0, 0);
        gbc.weightx = 1;
        add(bChDir, gbc);

        //===================
        // vertical gap
        //===================
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        // The glue is the only component with a vertical weight, so it takes all spare height and
        // pushes the button row (gridy 4) to the bottom; row 2 is left empty.
        gbc.weighty = 1;
        add(Box.createGlue(), gbc);


        //=============================
        // Panel for Buttons Cancel/Apply
        //=============================

        bCancel = new JButton("Cancel");
        bCancel.setPreferredSize( new Dimension(144,32));
        gbc = new GridBagConstraints();
        // Cancel sits in column 1 anchored bottom-left and Apply in column 2 anchored
        // bottom-right, so the two buttons spread apart as the panel widens.
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.insets = new Insets(10, 10, 10, 0);
        gbc.weightx = 1;
        add(bCancel, gbc);

        bApply = new JButton("Apply");
        bApply.setPreferredSize( new Dimension(144,32));
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridwidth = 1;
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.insets = new Insets(10, 0, 10, 10);
        gbc.weightx = 1;
        add(bApply, gbc);

        // main panel settings
        setBorder(BorderFactory.createEmptyBorder(144,40,0,40));//t,l,b,r

        // Listeners are attached only after every component exists; actionPerformed tells the
        // three buttons apart by comparing the event source.
        bCancel.addActionListener(this);
        bApply.addActionListener(this);
        bChDir.addActionListener(this);
    }//Constructor



    /** Set the actual values from Config to UI-Components */
    public void restore() {
        // Overwrites any unsaved text in the field with the stored value, so reopening the panel
        // after Cancel discards earlier edits only if this is called again.
        eGameDir.setText(config.getGameDir());
        lOSArch.setText(config.getOSArch());
    }



    public Config getConfig() {
        return config;
    }



    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == bCancel) {
            // Cancel writes nothing to Config; the parent is notified with command "closed" before
            // the panel hides itself.
            pMain.actionPerformed(new ActionEvent(this, 0, "closed"));
            setVisible(false);
        } else if (source == bApply) {
            applyChanges();
        } else if (source == bChDir) {
            openFileDialog();
        }
    }


    protected void applyChanges() {
        // Steps run in this order: store the text, persist it, then notify the parent with
        // "apply", so the parent sees the saved value when it reacts.
        config.setGameDir(eGameDir.getText());
        config.save();
        pMain.actionPerformed(new ActionEvent(this, 0, "apply"));
        setVisible(false);
    }



    protected void openFileDialog() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileHidingEnabled(false);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle("Select Directory for Game");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The chooser opens at whatever path the field currently holds.
        fileChooser.setCurrentDirectory( new File(eGameDir.getText()));

        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            // The chosen folder gets Settings.basedir and a trailing separator appended: picking
            // folder D yields D, a separator, basedir, then a separator. If the dialog is
            // cancelled, the field is left unchanged.
            String dir = fileChooser.getSelectedFile() + File.separator+ Settings.basedir + File.separator;
            eGameDir.setText(dir);
        }
    }



}
