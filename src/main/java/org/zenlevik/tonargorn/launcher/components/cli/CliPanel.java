/*
 * Provides an interactive console on top of a JTextArea. Text the user types after a "> " prompt
 * is sent to a Console when Enter is released, and the Console's output is appended back into the
 * same area. A DocFilter, given this panel as its UserInput, reads userInputStart and canClear to
 * decide which edits to allow. userInputStart is moved forward after each prompt and reset by a
 * console clear. The button bar closes the panel, shows the log list, clears the console, or,
 * after a yes/no confirmation, asks the parent to clear the game directory. The parent listener
 * must also be a Component, since it is cast to one to parent the dialogs.
 */
package org.zenlevik.tonargorn.launcher.components.cli;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

import org.zenlevik.tonargorn.launcher.Config;
import org.zenlevik.tonargorn.launcher.Console;
import org.zenlevik.tonargorn.launcher.utils.GuiUtils;
import org.zenlevik.tonargorn.launcher.utils.Log;

/**
 *
 * CliAndLogs - Панель для отображения текстового вывода в определенный компонент
 * Так же используется для интерактивного общения с пользователем
 */
public class CliPanel extends JPanel implements ActionListener, UserInput, KeyListener {

    /**
     * Created in the constructor with append as its output sink, so everything the Console writes
     * lands in textArea.
     */
    private Console cli;

    /** флаг который используется в DocFilter */
    private boolean canClear;

    /** Reference to storage for settings */
    private final Config config;

    /** Main/Parent/Upper Panel for callback for Closing/Applying */
    private final ActionListener pMain;


    /** For Text */
    private final JTextArea textArea;

    private final JPanel pBar;
    private final JButton bCancel;
    private final JButton bShowLogs;
    private final JButton bClearConsole;
    private final JButton bClearGameDir;

    /**
     * Offset in the document where the current line of user input begins, reported to the
     * DocFilter through getUserInputStart().
     */
    private int userInputStart = 0;
    private final String CLEAR_GAME_DIR_HINT = "Delete all files from the directory with the Game, except settings";

    /**
     * Конструктор контролов для текущего окна.
     * @param main - upper panel/callback
     * @param config - Class with links to application settings
     */
    public CliPanel(ActionListener main, Config config) {
        this.config = config;
        this.pMain  = main;

        setLayout(new GridBagLayout());
        setBackground( new Color(0, 8, 8, 96));

        JLabel lConsole = new JLabel("Console");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 10, 0, 10);
        gbc.weightx = 1;
        add(lConsole, gbc);

        textArea = new JTextArea(10,60);
        // The first prompt is appended before the DocFilter is installed and before the Console
        // exists, so userInputStart already points past "> " when input starts.
        showPrompt();

        cli = new Console(config, this::append);

        //изменить шрифт
        Font font = textArea.getFont();
        // Only enlarges the font: a 12pt default becomes 16pt, while a font already at 16pt or
        // larger is kept.
        if (font.getSize() < 16f) {
            textArea.setFont(font.deriveFont(16f));
        }
        // фильтр, защищающий старый текст в textArea от удаления
        ((AbstractDocument) textArea.getDocument()).setDocumentFilter(new DocFilter(this));
        // Enter is handled in keyReleased, after the text area has processed the key press.
        textArea.addKeyListener(this);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.weightx = 1;

        JScrollPane scrollPane = new JScrollPane(textArea);
        // The vertical scroll bar is always shown, so the text area keeps the same width whether
        // or not the text overflows.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(scrollPane, gbc);

        //===================
        // vertical gap
        //===================
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        // The only component with weighty, so it absorbs all spare height and keeps the button bar
        // in row 4 at the bottom.
        gbc.weighty = 1;
        add(Box.createGlue(), gbc);


        //=============================
        // Panel for Buttons (вариант с FlowLayout)
        //=============================
        pBar = new JPanel();
        pBar.setBackground(new Color(0f, 0f, 0f, 0.2f));
        // Left-aligned flow with 64 px between buttons and 10 px above and below; buttons wrap to
        // a new line if the bar is too narrow.
        pBar.setLayout(new FlowLayout(FlowLayout.LEFT, 64, 10));//h,v
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.insets = new Insets(10, 0, 10, 0);//t,l,b,r
        gbc.weightx = 32;
        add(pBar, gbc);

        bCancel = new JButton("Cancel");
        bCancel.setPreferredSize( new Dimension(180, 32));

        bShowLogs = new JButton("Show Logs");
        bShowLogs.setPreferredSize( new Dimension(180, 32));
        bShowLogs.setToolTipText("Show the Launcher Logs");

        bClearConsole = new JButton("Clear Console");
        bClearConsole.setPreferredSize( new Dimension(180, 32));
        bClearConsole.setToolTipText("Clear text from the TextArea of Console");

        bClearGameDir = new JButton("Clear GameDir");
        bClearGameDir.setPreferredSize( new Dimension(180, 32));
        bClearGameDir.setToolTipText(CLEAR_GAME_DIR_HINT);

        setBorder(BorderFactory.createEmptyBorder(144, 40, 0, 40));//t,l,b,r
        bCancel.addActionListener(this);
        bShowLogs.addActionListener(this);
        bClearConsole.addActionListener(this);
        bClearGameDir.addActionListener(this);
        pBar.add(bCancel);
        pBar.add(bShowLogs);
        pBar.add(bClearConsole);
        pBar.add(bClearGameDir);
        pBar.setVisible(true);
    }



    /** Output of the Console into the textArea */
    public void append(String s) {
        textArea.append(s);
    }



    public void restore() {
    }



    public Config getConfig() {
        return config;
    }

    public Console getConsole() {
        if (cli == null) {
            // Builds a Console only if none exists; the constructor already sets cli, so this path
            // is taken only if the field is null again.
            cli = new Console(config, textArea::append);
        }
        return cli;
    }



    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if        (source == bCancel ) {
            doClosePanel();
        } else if (source == textArea ) {
            //пока без доп обработок
        } else if (source == bClearConsole) {
            doClearConsole();
        } else if (source == bShowLogs) {
            // Requires pMain to be a Component; the log list from Log.logList is shown with it as
            // the parent.
            GuiUtils.show((Component)pMain, "Logs", Log.logList);
        } else if (source == bClearGameDir) {
            doClearGameDir();
        }
    }



    @Override
    public int getUserInputStart() {
        return userInputStart;
    }



    @Override
    public boolean isCanClear() {
        return canClear;
    }

    //--------------- KeyListener ----------------
    protected void showPrompt() {
        String prompt = "> ";
        textArea.append(prompt);
        // The caret position right after "> " becomes the new start of input, which the DocFilter
        // and keyReleased both use.
        userInputStart = textArea.getCaretPosition();
    }



    @Override
    public void keyPressed(KeyEvent e) {
    }



    @Override
    public void keyTyped(KeyEvent e) {
    }



    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Input length equals the caret position minus the start: with input starting at 2 and
            // the caret at 7, range is 5 and those five characters are read.
            int range =  textArea.getCaretPosition()-userInputStart;
            try {
                // Trimming removes the line break that Enter added and any surrounding spaces, so
                // a bare Enter gives an empty string.
                String text = textArea.getText(userInputStart, range).trim();
                // Advancing the start past the line just read keeps it from being sent again;
                // showPrompt then moves the start past the new "> ".
                userInputStart += range;
                if (text.length() > 0) {
                    getConsole().handle(text);
                }//если нажать только ENTER то show prompt
                // A prompt is printed even for empty input, after any Console output that handle()
                // appended.
                showPrompt();
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }
    }

    /* For Вспомогательные Методы */

    protected void doClearConsole() {
        // canClear is true only while setText runs, which lets the DocFilter accept removal of the
        // whole text including older lines.
        canClear = true;
        textArea.setText("");
        canClear = false;
        // With the document empty, input restarts at offset 0, and showPrompt moves it just past
        // the new prompt.
        userInputStart = 0;
        showPrompt();
    }

    // закрыть панель
    protected void doClosePanel() {
        pMain.actionPerformed(new ActionEvent(this, 0, "closed"));
        setVisible(false);
    }

    protected void doClearGameDir() {
        // Any answer other than Yes, including closing the dialog, logs a debug line and leaves
        // the files alone.
        int response = JOptionPane.showConfirmDialog((Component)pMain, "Are you sure you want to delete the all Game files?",
                                            "Confirm Deletion", JOptionPane.YES_NO_OPTION);
        if (response != JOptionPane.YES_OPTION) {
            Log.debug("Deletion canceled.");
            return;
        }

        // delete
        doClosePanel();
        // The panel first sends "closed" and hides, then sends "clearGameDir" with pMain itself as
        // the event source; the deletion itself is left to the parent listener.
        pMain.actionPerformed( new ActionEvent(pMain, 0, "clearGameDir"));
    }
}//class CliPanel
