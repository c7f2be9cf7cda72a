/*
 * Stores Boolean values as one-character strings in a CHAR column. A null column or parameter
 * stays null on both reads and writes.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.sql.SQLException;
import java.sql.Types;

/**
 * This class defines a iBatis TypeHandlerCallback to map a boolean value to a
 * char field ('t' / 'f').
 */
public class CharBooleanTypeHandlerCallback extends AbstractTypeHandlerCallback<Boolean> {
    private static final char YES = 't';

    private static final char NO = 'f';

    /**
     * One-character strings written to the column, built from the char constants.
     */
    private static final String YES_STRING = new String(new char[] { YES });

    private static final String NO_STRING = new String(new char[] { NO });

    public CharBooleanTypeHandlerCallback() {
        super(Boolean.class, Types.CHAR);
    }

    @Override
    protected void setValue(final ParameterSetter setter, final Boolean parameter) throws SQLException {
        if (parameter == null) {
            setter.setString(null);
        } else {
            setter.setString(parameter ? YES_STRING : NO_STRING);
        }
    }

    @Override
    protected Boolean parseValue(final String s) {
        // Null text parses to FALSE; otherwise only a first character of 't' or 'T' gives true.
        // For example "True" gives true, while "yes" and "" give false.
        return (s == null) ? Boolean.FALSE : s.length() > 0 && s.toLowerCase().charAt(0) == YES;
    }

    @Override
    @SuppressFBWarnings(value = "NP_BOOLEAN_RETURN_NULL", justification = "this is a type handler, we translate and null is null!")
    protected Boolean getValue(final ResultGetter getter) throws SQLException {
        final String s = getter.getString();
        // A null column is checked here and returned as null, because parseValue would turn it
        // into FALSE.
        return s != null ? parseValue(s) : null;
    }

}
