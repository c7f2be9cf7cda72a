/*
 * Converts JucoVersionUpdateProcess constants to and from integer ordinals for iBATIS: ordinal()
 * gives the value to write, setInt and getInt move it through JDBC, and wrappedValueOf parses a
 * textual value such as "2" into an Integer.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumTypeHandlerCallback;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Stores a {@link JucoVersionUpdateProcess} as the INTEGER ordinal of its constant, which is why
 * deprecated constants stay in the enum.
 */
public class JucoVersionUpdateProcessTypeHandlerCallback extends AbstractEnumTypeHandlerCallback<Integer, JucoVersionUpdateProcess> {

  public JucoVersionUpdateProcessTypeHandlerCallback() {
    super(JucoVersionUpdateProcess.class, Types.INTEGER);
  }

  @Override
  protected Integer getWrappedValue(final JucoVersionUpdateProcess input) {
    // An ordinal follows declaration order, so reordering constants or inserting one before
    // existing ones would change what stored rows mean; for example, the third constant is written
    // as 2.
    return input.ordinal();
  }

  @Override
  protected void setWrappedValue(final ParameterSetter setter, final Integer wrappedValue) throws SQLException {
    setter.setInt(wrappedValue);
  }

  @Override
  protected Integer wrappedValueOf(final String s) {
    return Integer.valueOf(s);
  }

  @Override
  protected Integer getWrappedValue(final ResultGetter getter) throws SQLException {
    return getter.getInt();
  }
}
