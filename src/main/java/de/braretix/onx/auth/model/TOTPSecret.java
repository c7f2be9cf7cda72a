package de.braretix.onx.auth.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The secret of a new TOTP device as the auth service sends it; it is passed on to the client as
 * sent.
 */
public class TOTPSecret {

  private final Map<String, Object> _properties = new LinkedHashMap<>();

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return _properties;
  }

  @JsonAnySetter
  public void setProperty(final String name, final Object value) {
    _properties.put(name, value);
  }
}
