/*
 * Describes a registration field whose value is picked from a fixed list of choices. Each choice
 * pairs an id with its display text, and each concrete subclass supplies the field kind through
 * getType.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

public abstract class AbstractSelectRegisterPersonField extends RegisterPersonField {
    private final ImmutableList<RegisterPersonChoice> _choices;
    private final boolean _showLabel;

    /**
     * Value holder for one selectable option. Neither the id nor the translation is checked for
     * null or duplicates here.
     */
    public static final class RegisterPersonChoice {
        private final String _id;
        private final String _translation;

        public RegisterPersonChoice(final String id, final String translation) {
            super();
            _id = id;
            _translation = translation;
        }

        public String getId() {
            return _id;
        }

        public String getTranslation() {
            return _translation;
        }
    }

    public AbstractSelectRegisterPersonField(final String name, final String label, final boolean required, final ImmutableList<RegisterPersonChoice> choices, final boolean showLabel) {
        super(name, label, required);

        _choices = choices;
        // Whether the label is shown is kept apart from the label text, which the base class
        // holds.
        _showLabel = showLabel;
    }

    public ImmutableList<RegisterPersonChoice> getChoices() {
        return _choices;
    }

    public boolean isShowLabel() {
        return _showLabel;
    }
}
