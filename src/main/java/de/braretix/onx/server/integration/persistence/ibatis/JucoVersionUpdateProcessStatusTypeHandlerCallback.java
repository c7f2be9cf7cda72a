/*
 * iBATIS type handler that stores JucoVersionUpdateProcessStatus in a VARCHAR column as the enum
 * constant's name and turns the text back into a constant with valueOf.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;

import java.sql.SQLException;
import java.sql.Types;

public class JucoVersionUpdateProcessStatusTypeHandlerCallback extends AbstractTypeHandlerCallback<JucoVersionUpdateProcessStatus> {

  public JucoVersionUpdateProcessStatusTypeHandlerCallback() {
    // Registers the enum class and VARCHAR as the JDBC type with the base handler.
    super(JucoVersionUpdateProcessStatus.class, Types.VARCHAR);
  }

  @Override
  protected void setValue(final ParameterSetter setter, final JucoVersionUpdateProcessStatus parameter)
    throws SQLException {
    // Writes name(), not toString(), so the stored text is exactly what valueOf accepts on
    // reading.
    setter.setString(parameter.name());
  }

  @Override
  protected JucoVersionUpdateProcessStatus parseValue(final String name) {
    // Text that names no constant makes valueOf throw IllegalArgumentException.
    return JucoVersionUpdateProcessStatus.valueOf(name);
  }

  @Override
  protected JucoVersionUpdateProcessStatus getValue(ResultGetter getter)
    throws SQLException {
    final String name = getter.getString();
    // A SQL NULL column becomes a null status instead of reaching valueOf, which would throw
    // NullPointerException.
    if (name == null) {
      return null;
    }

    return JucoVersionUpdateProcessStatus.valueOf(name);
  }
}
