/*
 * Guards a Swing document so edits land only at or after the offset where user input begins,
 * unless the UserInput currently allows clearing; earlier text stays as it is.
 */
package org.zenlevik.tonargorn.launcher.components.cli;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * фильтр, защищающий старый текст (до getUserInputStart) от изменения
 */
public class DocFilter extends DocumentFilter {

    private final UserInput input;

    public DocFilter(UserInput input) {
        this.input = input;
    }

    /**
     * Only the start offset is checked, so with input starting at 10 an edit at offset 9 is
     * dropped silently, even one that would reach into the input area.
     */
    private boolean isAllowed(int offset) {
        return input.isCanClear() || offset >= input.getUserInputStart();
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        if (isAllowed(offset)) {
            super.insertString(fb, offset, string, attr);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if (isAllowed(offset)) {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        if (isAllowed(offset)) {
            super.remove(fb, offset, length);
        }
    }
}
