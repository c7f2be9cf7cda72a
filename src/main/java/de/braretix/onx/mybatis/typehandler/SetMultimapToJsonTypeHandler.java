/*
 * Persists a Guava SetMultimap of strings as JSON text. The constructor builds one ObjectMapper
 * with GuavaModule, which every call then shares. Writes serialize the multimap, and reads parse
 * the column through mapToMultimap. A SQL NULL gives null, and JSON errors surface as
 * IllegalStateException.
 */
package de.braretix.onx.mybatis.typehandler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.collect.SetMultimap;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class SetMultimapToJsonTypeHandler extends BaseTypeHandler<SetMultimap<String, String>> {
    
    final ObjectMapper _objectMapper;
    
    public SetMultimapToJsonTypeHandler() {
        this._objectMapper = new ObjectMapper();
        
        // GuavaModule supplies Jackson's serializer and deserializer for Multimap types; the
        // map-like type built in mapToMultimap depends on it.
        _objectMapper.registerModule(new GuavaModule());
    }
    
    
    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final SetMultimap<String, String> parameter, final JdbcType jdbcType) throws SQLException {
        try {
            // GuavaModule writes each key with an array of its values, e.g. key a with values x
            // and y becomes {"a":["x","y"]}.
            ps.setString(i, _objectMapper.writeValueAsString(parameter));
        } catch (JsonProcessingException e) {
            // The exception is unchecked, so the failure escapes even though this method declares
            // only SQLException.
            throw new IllegalStateException("Could not serialize SetMultimap to JSON", e);
        }
    }
    
    
    @Override
    public SetMultimap<String, String> getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        final String json = rs.getString(columnName);
        return mapToMultimap(json);
    }
    
    
    @Override
    public SetMultimap<String, String> getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        final String json = rs.getString(columnIndex);
        return mapToMultimap(json);
    }
    
    
    @Override
    public SetMultimap<String, String> getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
            final String json = cs.getString(columnIndex);
            return mapToMultimap(json);
    }
    
    @CheckForNull
	private SetMultimap<String, String> mapToMultimap(@Nullable final String json) {
		try {
			// The text is first parsed fully into a tree, whose tokens then feed a read typed as
			// SetMultimap with String keys and values. GuavaModule resolves that map-like type.
			return json != null ? _objectMapper.readValue(
			        _objectMapper.treeAsTokens(_objectMapper.readTree(json)), 
			        _objectMapper.getTypeFactory().constructMapLikeType(SetMultimap.class, String.class, String.class)
			    ) : null;
		} catch (IOException e) {
			// IOException covers malformed JSON and JSON whose shape does not fit a
			// string-to-strings multimap.
			throw new IllegalStateException("Could not deserialize JSON to SetMultimap", e);
		}
	}
}
