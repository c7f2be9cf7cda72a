/*
 * Regex-check converter for multi-line input: patterns match across line breaks, and editing
 * happens in a text area.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.editor.TextareaEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.regex.Pattern;

public class TextareaRegexCheckConverter extends RegexpCheckConverter {

    @Override
    protected Pattern compilePattern(final String pattern) {
        // DOTALL lets '.' also match newlines typed into the text area.
        return Pattern.compile(pattern, Pattern.DOTALL);
    }

    @Override
    protected UIEditorFactory createEditorFactory() {
        // Since 49 exceeds 40, the factory uses the smaller widget font.
        return new TextareaEditorFactory(_userHint, 49, 30);
    }
}
