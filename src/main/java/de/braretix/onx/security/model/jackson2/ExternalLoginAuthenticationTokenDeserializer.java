/*
 * Rebuilds an ExternalLoginAuthenticationToken from JSON. It reads the whole object as a tree and
 * passes its "token" string field to the token's one-argument constructor; no other field is read.
 */
package de.braretix.onx.security.model.jackson2;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.braretix.jackson2.JsonSerdesUtil;
import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ExternalLoginAuthenticationTokenDeserializer
  extends JsonDeserializer<ExternalLoginAuthenticationToken> {

  @Override
  public ExternalLoginAuthenticationToken deserialize(final JsonParser jp,
    final DeserializationContext ctxt) throws IOException, JsonProcessingException {
    return new ExternalLoginAuthenticationToken(
      JsonSerdesUtil.readStringNonnull(JsonSerdesUtil.readTree(jp), "token"));
  }
}
