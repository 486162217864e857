package com.ralrazo.aurora.utils;

import android.text.Layout;
import android.text.Selection;
import android.widget.EditText;

public abstract class EditTextLineUtils {

    /**
     * Returns -1 when there is no EditText, no layout yet or no selection.
     */
    public static int getCurrentLineIndex(EditText editText) {
        if (editText == null) {
            return -1;
        }
        Layout layout = editText.getLayout();
        if (layout == null) {
            return -1;
        }
        int cursorOffset = Selection.getSelectionStart(editText.getText());
        if (cursorOffset != -1) {
            return layout.getLineForOffset(cursorOffset);
        }
        return -1;
    }

    // endOffset is not included in this line, it's a cursor index
    public static int getLineEndOffset(EditText editText, int lineIndex) {
        Layout layout = editText.getLayout();
        int lineCount = layout.getLineCount();
        if ((lineIndex + 1) < lineCount) {
            int bottomOffset = layout.getLineStart(lineIndex + 1);
            String text = editText.getText().toString();
            // The character before the next line's start is the end of this visual line; a newline
            // there means a hard break.
            char character = text.charAt(bottomOffset - 1);
            while (character != '\n') {
                lineIndex = lineIndex + 1;
                if (lineIndex < lineCount) {
                    bottomOffset = layout.getLineStart(lineIndex);
                    character = text.charAt(bottomOffset - 1);
                } else {
                    return editText.length();
                }
            }
            return bottomOffset > 0 ? bottomOffset - 1 : bottomOffset;
        }
        return editText.length();
    }

    // startOffset == 0 is start of line
    public static int getLineStartOffset(EditText editText, int lineIndex) {
        if (lineIndex <= 0) {
            return 0;
        }
        Layout layout = editText.getLayout();
        int topOffset = layout.getLineStart(lineIndex);
        if (topOffset <= 0) {
            return topOffset;
        }
        String text = editText.getText().toString();
        char character = text.charAt(topOffset - 1);
        while (character != '\n') {
            if (lineIndex <= 0) {
                return topOffset;
            }
            lineIndex = lineIndex - 1;
            topOffset = layout.getLineStart(lineIndex);
            // Offsets of 0 or 1 are returned directly so charAt is never called with a negative
            // index.
            if (topOffset <= 1) {
                return topOffset;
            }
            character = text.charAt(topOffset - 1);
        }
        return topOffset;
    }
}
