/*
 * Static helpers that Jackson custom serializers and deserializers call to write one named field
 * to a JsonGenerator or read it back from a JsonNode tree. Each value kind comes as a family. The
 * write side has a plain writer and an optional writer. The read side has a node reader, a field
 * reader that looks the field up and delegates to it, and a Nonnull variant that turns null into a
 * Spring Assert failure. Objects and Java-serialized values also get a try variant that logs the
 * error and returns null. Java-serialized values travel as Base64 text inside a binary field and
 * are read back through a class filter, while maps and sets are written as nested JSON objects and
 * arrays and read into Guava immutable collections.
 */
package de.braretix.jackson2;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.Base64;
import org.springframework.util.Assert;

@SuppressWarnings("null")
@ParametersAreNonnullByDefault
public class JsonSerdesUtil {

    /** Reads the tree through the parser's codec, which must be an {@link ObjectMapper}. */
    @CheckForNull
    public static final JsonNode readTree(final JsonParser parser) throws JsonProcessingException, IOException {
        return ObjectMapper.class.cast(parser.getCodec()).readTree(parser);
    }

    /**
     * Used only by the try methods, at debug level, so read failures they swallow still leave a
     * trace.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonSerdesUtil.class);

    /** The classes readSerializable may make: the JDK's and the program's own, no other library's. */
    private static final ObjectInputFilter SERIALIZABLE_FILTER =
        ObjectInputFilter.Config.createFilter("java.base/*;de.braretix.**;com.ellebex.**;!*");

    public static final void writeBoolean(final JsonGenerator gen, final String fieldName, final boolean value)
        throws IOException {
        gen.writeBooleanField(fieldName, value);
    }

    @CheckForNull
    public static final Boolean readBoolean(@Nullable final JsonNode jsonNode) {
        // A missing node and an explicit JSON null both give null; any other node is coerced by
        // asBoolean rather than rejected, e.g. the text node "true" gives true and an object node
        // gives false.
        return jsonNode != null && !jsonNode.isNull() ? jsonNode.asBoolean() : null;
    }

    public static final boolean readBooleanNonnull(@Nullable final JsonNode jsonNode) {
        final var result = readBoolean(jsonNode);
        // Assert.notNull throws IllegalArgumentException for a missing or JSON null node, so the
        // unboxing on return never meets null.
        Assert.notNull(result, "deserializer expected boolean value on node " + jsonNode);
        return result;
    }

    @CheckForNull
    public static final Boolean readBoolean(@Nullable final JsonNode jsonNode, final String fieldName) {
        // has() is true even when the field holds JSON null, in which case the node overload maps
        // it to null; a missing field and a null jsonNode give null the same way.
        return jsonNode != null && jsonNode.has(fieldName) ? readBoolean(jsonNode.get(fieldName)) : null;
    }

    public static final boolean readBooleanNonnull(@Nullable final JsonNode jsonNode, final String fieldName) {
        final var result = readBoolean(jsonNode, fieldName);
        Assert.notNull(result, "deserializer expected string boolean on field " + fieldName + " of node " + jsonNode);
        return result;
    }

    public static final void writeLong(final JsonGenerator gen, final String fieldName, final long value)
        throws IOException {
        gen.writeNumberField(fieldName, value);
    }

    @CheckForNull
    public static final Long readLong(@Nullable final JsonNode jsonNode) {
        // asLong coerces as well: the text node "42" gives 42, while non-numeric text or an object
        // gives 0, so only absence or JSON null yields null.
        return jsonNode != null && !jsonNode.isNull() ? jsonNode.asLong() : null;
    }

    public static final long readLongNonnull(@Nullable final JsonNode jsonNode) {
        final var result = readLong(jsonNode);
        Assert.notNull(result, "deserializer expected long value on node " + jsonNode);
        return result;
    }

    @CheckForNull
    public static final Long readLong(@Nullable final JsonNode jsonNode, final String fieldName) {
        return jsonNode != null && jsonNode.has(fieldName) ? readLong(jsonNode.get(fieldName)) : null;
    }

    public static final long readLongNonnull(@Nullable final JsonNode jsonNode, final String fieldName) {
        final var result = readLong(jsonNode, fieldName);
        Assert.notNull(result, "deserializer expected string long on field " + fieldName + " of node " + jsonNode);
        return result;
    }

    public static void writeBinary(final JsonGenerator gen, final String fieldName, @Nullable final byte[] value)
        throws IOException {
        // Jackson writes the bytes as Base64 text, which readBinary turns back into bytes through
        // binaryValue.
        gen.writeBinaryField(fieldName, value);
    }

    public static void writeOptionalBinary(final JsonGenerator gen, final String fieldName,
        @Nullable final byte[] value) throws IOException {
        // Leaving the field out when value is null makes the reader see has(fieldName) false and
        // return null.
        if (value != null) {
            writeBinary(gen, fieldName, value);
        }
    }

    @CheckForNull
    public static final byte[] readBinary(@Nullable final JsonNode jsonNode) throws IOException {
        // binaryValue returns the bytes of a binary node or decodes the Base64 text of a text
        // node, throwing an IOException on invalid text.
        return jsonNode != null && !jsonNode.isNull() ? jsonNode.binaryValue() : null;
    }

    @Nonnull
    public static final byte[] readBinaryNonnull(@Nullable final JsonNode jsonNode) throws IOException {
        final var result = readBinary(jsonNode);
        // Only null fails here; an empty byte array passes.
        Assert.notNull(result, "deserializer expected binary value on node " + jsonNode);
        return result;
    }

    @CheckForNull
    public static final byte[] readBinary(
        @Nullable final JsonNode jsonNode,
        final String fieldName
    ) throws IOException {
        return jsonNode != null && jsonNode.has(fieldName) ? readBinary(jsonNode.get(fieldName)) : null;
    }

    @Nonnull
    public static final byte[] readBinaryNonnull(
        @Nullable final JsonNode jsonNode,
        final String fieldName
    ) throws IOException {
        final var result = readBinary(jsonNode, fieldName);
        Assert.notNull(
            result,
            "deserializer expected binary value on field " + fieldName + " of node " + jsonNode);
        return result;
    }

    public static void writeString(final JsonGenerator gen, final String fieldName, @Nullable final String value)
        throws IOException {
        gen.writeStringField(fieldName, value);
    }

    public static void writeOptionalString(final JsonGenerator gen, final String fieldName,
        @Nullable final String value) throws IOException {
        if (value != null) {
            writeString(gen, fieldName, value);
        }
    }

    @CheckForNull
    public static final String readString(@Nullable final JsonNode jsonNode) {
        // asText gives the text of a text node and a string form of other scalars, e.g. the number
        // 5 gives "5", while an object or array gives an empty string.
        return jsonNode != null && !jsonNode.isNull() ? jsonNode.asText() : null;
    }

    @Nonnull
    public static final String readStringNonnull(@Nullable final JsonNode jsonNode) {
        final var result = readString(jsonNode);
        // hasText also rejects "" and whitespace-only strings, so unlike the other Nonnull readers
        // this fails on present but blank values, and on object nodes, whose asText is empty.
        Assert.hasText(result, "deserializer expected string value on node " + jsonNode);
        return result;
    }

    @CheckForNull
    public static final String readString(@Nullable final JsonNode jsonNode, final String fieldName) {
        return jsonNode != null && jsonNode.has(fieldName) ? readString(jsonNode.get(fieldName)) : null;
    }

    @Nonnull
    public static final String readStringNonnull(@Nullable final JsonNode jsonNode, final String fieldName) {
        final var result = readString(jsonNode, fieldName);
        Assert.hasText(result, "deserializer expected string value on field " + fieldName + " of node " + jsonNode);
        return result;
    }

    @CheckForNull
    public static final <T> T readObject(@Nullable final JsonNode jsonNode, final JsonParser jp, final Class<T> type)
        throws IOException {
        // Only object nodes are bound, so an array, string or number yields null instead of an
        // error. traverse(codec) builds a parser over the already-read tree with the caller
        // parser's codec, so that mapper's configuration and registered deserializers decide how
        // type is built.
        return jsonNode != null && !jsonNode.isNull() && jsonNode.isObject()
            ? jsonNode.traverse(jp.getCodec()).readValueAs(type)
            : null;
    }

    @CheckForNull
    public static final <T> T readObject(
        @Nullable final JsonNode jsonNode,
        final String fieldName,
        final JsonParser jp,
        final Class<T> type
    ) throws IOException {
        return jsonNode != null && jsonNode.has(fieldName) ? readObject(jsonNode.get(fieldName), jp, type) : null;
    }

    @Nonnull
    public static final <T> T readObjectNonnull(
        @Nullable final JsonNode jsonNode,
        final String fieldName,
        final JsonParser jp,
        final Class<T> type
    ) throws IOException {
        final T result = readObject(jsonNode, fieldName, jp, type);
        Assert.notNull(result, "deserializer expected json object on field " + fieldName + " of node " + jsonNode);
        return result;
    }

    @CheckForNull
    public static final <T> T tryReadObject(
        @Nullable final JsonNode jsonNode,
        final String fieldName,
        final JsonParser jp,
        final Class<T> type
    ) {
        try {
            // Only IOException, which includes Jackson binding errors, is caught and logged;
            // runtime exceptions thrown by a deserializer still propagate.
            return readObject(jsonNode, fieldName, jp, type);
        } catch (final IOException e) {
            LOGGER.debug("ignored object parser exception: ", e);
            return null;
        }
    }

    /* serialisierbare klassen (untypisrt) */

    public static void writeObject(final JsonGenerator gen, final String fieldName, @Nullable final Object value)
        throws IOException {
        // The generator's codec serializes value, and a null value is written as a JSON null.
        gen.writeObjectField(fieldName, value);
    }

    public static void writeOptionalObject(final JsonGenerator gen, final String fieldName,
        @Nullable final Object value) throws IOException {
        if (value != null) {
            writeObject(gen, fieldName, value);
        }
    }

    public static final void writeSerializable(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Object value
    ) throws IOException {
        ObjectOutputStream oos = null;
        try {
            // The object is Java-serialized into memory and the bytes Base64-encoded; that Base64
            // text is then given to writeBinaryField, which Base64-encodes it again, and
            // readSerializable removes both layers in reverse order.
            final var baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // ObjectOutputStream buffers block data, so it must be flushed before baos.toByteArray
            // or the tail of the stream would be missing.
            oos.flush();
            oos.close();
            gen.writeBinaryField(fieldName, Base64.getEncoder().encode(baos.toByteArray()));
        } finally {
            if (oos != null) {
                oos.close();
            }
        }
    }

    public static void writeOptionalSerializable(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Object value
    ) throws IOException {
        if (value != null) {
            writeSerializable(gen, fieldName, value);
        }
    }

    @CheckForNull
    public static final Serializable readSerializable(@Nullable final JsonNode jsonNode)
        throws IOException, ClassNotFoundException {
        // Only a missing node or JSON null returns null here; a serialized null also reads back as
        // null, so a present field can give null too.
        if (jsonNode != null && !jsonNode.isNull()) {
            ObjectInputStream ois = null;
            try {
                // binaryValue removes the outer Base64 layer of the text node and
                // Base64.getDecoder removes the inner one written by writeSerializable, leaving
                // the raw serialization stream.
                ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(jsonNode.binaryValue())));
                // The filter must be set before the first readObject; a class it rejects makes
                // readObject throw InvalidClassException, which is an IOException.
                ois.setObjectInputFilter(SERIALIZABLE_FILTER);
                return Serializable.class.cast(ois.readObject());
            } finally {
                if (ois != null) {
                    ois.close();
                }
            }
        }
        return null;
    }

    @CheckForNull
    public static final Serializable tryReadSerializable(@Nullable final JsonNode jsonNode) {
        try {
            // Only ClassNotFoundException and IOException are swallowed; an
            // IllegalArgumentException from Base64 decoding still propagates to the caller.
            return readSerializable(jsonNode);
        } catch (final ClassNotFoundException | IOException e) {
            LOGGER.debug("ignored object parser exception: ", e);
            return null;
        }
    }

    @CheckForNull
    public static final Serializable readSerializable(
        @Nullable final JsonNode jsonNode,
        final String fieldName
    ) throws IOException, ClassNotFoundException {
        return jsonNode != null && jsonNode.has(fieldName) ? readSerializable(jsonNode.get(fieldName)) : null;
    }

    @CheckForNull
    public static final Serializable tryReadSerializable(
        @Nullable final JsonNode jsonNode,
        final String fieldName
    ) {
        try {
            return readSerializable(jsonNode, fieldName);
        } catch (final ClassNotFoundException | IOException e) {
            LOGGER.debug("ignored object parser exception: ", e);
            return null;
        }
    }

    /*
     * #### MAPPEN ####
     */

    public static final <K, V> void writeStringMap(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Map<K, V> map,
        final Function<K, String> keyMapper,
        final Function<V, String> valueMapper
    ) throws IOException {
        // A null or empty map writes an explicit JSON null field, not {}, so readMap later returns
        // an empty map for it rather than null.
        if (map != null && !map.isEmpty()) {
            gen.writeObjectFieldStart(fieldName);
            for (final var entry : map.entrySet()) {
                final var key = keyMapper.apply(entry.getKey());
                // Entries whose key maps to null are dropped, while a null from valueMapper is
                // written as a JSON null member.
                if (key != null) {
                    writeString(gen, key, valueMapper.apply(entry.getValue()));
                }
            }
            gen.writeEndObject();
        } else {
            gen.writeNullField(fieldName);
        }
    }

    public static final <K, V> void writeOptionalStringMap(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Map<K, V> map,
        final Function<K, String> keyMapper,
        final Function<V, String> valueMapper
    ) throws IOException {
        // Unlike writeStringMap, null and empty maps leave the field out entirely, so readMap then
        // returns null instead of an empty map.
        if (map != null && !map.isEmpty()) {
            writeStringMap(gen, fieldName, map, keyMapper, valueMapper);
        }
    }

    public static final <K> void writeSerializableMap(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Map<K, ? extends Serializable> map,
        final Function<K, String> keyMapper
    ) throws IOException {
        if (map != null && !map.isEmpty()) {
            gen.writeObjectFieldStart(fieldName);
            for (final var entry : map.entrySet()) {
                final var key = keyMapper.apply(entry.getKey());
                if (key != null) {
                    // Each value becomes its own doubly Base64-encoded binary member, with the
                    // same null-key dropping as writeStringMap.
                    writeSerializable(gen, key, entry.getValue());
                }
            }
            gen.writeEndObject();
        } else {
            gen.writeNullField(fieldName);
        }
    }

    public static final <K, V> void writeOptionalSerializableMap(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Map<K, ? extends Serializable> map,
        final Function<K, String> keyMapper
    ) throws IOException {
        if (map != null && !map.isEmpty()) {
            writeSerializableMap(gen, fieldName, map, keyMapper);
        }
    }

    @CheckForNull
    private static final <V> V mapNode(final Function<JsonNode, V> valueMapper, @Nullable final JsonNode valueNode) {
        // Keeps valueMapper from ever seeing a JSON null member, so readMap and readSet drop such
        // members just as they drop mapper results of null.
        return valueNode != null && !valueNode.isNull() ? valueMapper.apply(valueNode) : null;
    }

    /*
     * Mappen über stringkey
     */
    @CheckForNull
    public static final <K, V> Map<K, V> readMap(
        @Nullable final JsonNode jsonNode,
        final String fieldName,
        final Function<String, K> keyMapper,
        final Function<JsonNode, V> valueMapper
    ) {
        // A present field that is JSON null or not an object has no fields, so the result is an
        // empty map; only a missing field or a null jsonNode gives null.
        if (jsonNode != null && jsonNode.has(fieldName)) {
            final var builder = ImmutableMap.<K, V>builder();
            jsonNode.get(fieldName).fields().forEachRemaining(field -> {
                final K key = keyMapper.apply(field.getKey());
                // A key mapped to null skips the value mapper, and the entry is then dropped along
                // with any null value, since ImmutableMap does not accept nulls.
                final V value = key != null ? mapNode(valueMapper, field.getValue()) : null;
                if (value != null) {
                    builder.put(key, value);
                }
            });
            // build throws IllegalArgumentException if keyMapper maps two field names to the same
            // key, e.g. a case-folding mapper given "A" and "a".
            return builder.build();
        }
        return null;
    }

    @Nonnull
    public static final <K, V> Map<K, V> readMapNonnull(
        @Nullable final JsonNode jsonNode,
        final String fieldName,
        final Function<String, K> keyMapper,
        final Function<JsonNode, V> valueMapper
    ) {
        final var result = readMap(jsonNode, fieldName, keyMapper, valueMapper);
        // Fails only when the field or node is missing; an empty map passes.
        Assert.notNull(result, "deserializer expected object on field " + fieldName + " of node " + jsonNode);
        return result;
    }

    /*
     * #### SET ####
     */

    public static final <V> void writeStringArray(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Iterable<V> values,
        final Function<V, String> valueMapper
    ) throws IOException {
        // An empty iterable writes [] and a null one an explicit JSON null; a null mapper result
        // is written as a JSON null element.
        if (values != null) {
            gen.writeArrayFieldStart(fieldName);
            for (final var value : values) {
                gen.writeString(valueMapper.apply(value));
            }
            gen.writeEndArray();
        } else {
            gen.writeNullField(fieldName);
        }
    }

    @SuppressWarnings("null")
    public static final <V> void writeOptionalStringArray(
        final JsonGenerator gen,
        final String fieldName,
        @Nullable final Iterable<V> values,
        final Function<V, String> valueMapper
    ) throws IOException {
        // Iterables.isEmpty checks for a first element, so empty and null inputs omit the field
        // here, where writeStringArray would write [] or null.
        if (values != null && !Iterables.isEmpty(values)) {
            writeStringArray(gen, fieldName, values, valueMapper);
        }
    }

    /*
     * Set / Array
     */
    @CheckForNull
    public static final <V> ImmutableSet<V> readSet(
        @Nullable final JsonNode jsonNode,
        final String fieldName,
        final Function<JsonNode, V> valueMapper
    ) {
        // elements() of a non-array yields nothing, so a JSON null or object field gives an empty
        // set rather than null.
        if (jsonNode != null && jsonNode.has(fieldName)) {
            final var builder = ImmutableSet.<V>builder();
            jsonNode.get(fieldName).elements().forEachRemaining(valueNode -> {
                final V value = mapNode(valueMapper, valueNode);
                if (value != null) {
                    // Duplicates after mapping collapse while first-occurrence order is kept, e.g.
                    // ["a","a","b"] mapped by asText gives the set a, b.
                    builder.add(value);
                }
            });
            return builder.build();
        }
        return null;
    }

    @Nonnull
    public static final <V> ImmutableSet<V> readSetNonnull(
        @Nullable final JsonNode jsonNode,
        final String fieldName,
        final Function<JsonNode, V> valueMapper
    ) {
        final var result = readSet(jsonNode, fieldName, valueMapper);
        // Fails only when the field or node is missing; an empty or non-array field passes as an
        // empty set.
        Assert.notNull(result, "deserializer expected array on field " + fieldName + " of node " + jsonNode);
        return result;
    }

}
