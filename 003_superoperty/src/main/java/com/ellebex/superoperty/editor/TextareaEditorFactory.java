package com.ellebex.superoperty.editor;

import org.wings.SComponent;
import org.wings.STextArea;

/**
 * Editor factory that creates a multi-line text area.
 */
public class TextareaEditorFactory implements UIEditorFactory {

    private final String _userHint;
    private final int _cols;
    private final int _rows;

    /**
     * @param userHint hint shown to the user
     * @param cols number of columns of the text area
     * @param rows number of rows of the text area
     */
    public TextareaEditorFactory(final String userHint, final int cols, final int rows) {
        _userHint = userHint;
        _cols = cols;
        _rows = rows;
    }

    /**
     * @see com.ellebex.superoperty.editor.UIEditorFactory#getUserHint()
     */
    @Override
    public String getUserHint() {
        return _userHint;
    }

    /**
     * <p>Simply a text area</p>
     *
     * @see com.ellebex.superoperty.editor.UIEditorFactory#createEditComponent(java.lang.String)
     */
    @Override
    public SComponent createEditComponent(final String value) {
        final STextArea field = new STextArea();
        // A null value is skipped, leaving the new area empty.
        if (value != null) {
            field.setText(value);
        }
        // wide text areas use the smaller font
        field.setFont(_cols > 40 ? FontConstants.SMALL_WIDGET_FONT : FontConstants.WIDGET_FONT);
        field.setColumns(_cols);
        field.setRows(_rows);
        return field;
    }

    /**
     * @see com.ellebex.superoperty.editor.UIEditorFactory#extractEditedValue(SComponent)
     */
    @Override
    public String extractEditedValue(final SComponent comp) {
        // comp must be an STextArea, as made by createEditComponent; any other component throws
        // ClassCastException.
        return ((STextArea) comp).getText();
    }

}
