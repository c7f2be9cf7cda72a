package de.braretix.onx.auth.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TOTP device of a person as the auth service sends it; its properties are kept as sent.
 */
public class TOTPDevice {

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
