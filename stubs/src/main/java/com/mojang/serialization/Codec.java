// Stand-in for DataFixerUpper's Codec (not the real library): JSON-only encoder/decoder with primitive, list, map and field codecs.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface Codec<A> {
    Codec<String> STRING = JsonCodecs.primitive("string", p -> p.isString(), JsonPrimitive::getAsString, JsonPrimitive::new);
    Codec<Integer> INT = JsonCodecs.primitive("number", JsonPrimitive::isNumber, p -> p.getAsNumber().intValue(), JsonPrimitive::new);
    Codec<Long> LONG = JsonCodecs.primitive("number", JsonPrimitive::isNumber, p -> p.getAsNumber().longValue(), JsonPrimitive::new);
    Codec<Double> DOUBLE = JsonCodecs.primitive("number", JsonPrimitive::isNumber, p -> p.getAsNumber().doubleValue(), JsonPrimitive::new);
    Codec<Boolean> BOOL = JsonCodecs.primitive("boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);

    /** Stand-in internal: encode to JSON. */
    DataResult<JsonElement> encodeJson(A input);

    /** Stand-in internal: decode from JSON. */
    DataResult<A> decodeJson(JsonElement input);

    /**
     * Unlike the library, where encodeStart writes straight into any DynamicOps, this stub encodes
     * to JSON first and then converts, so any ops other than JsonOps makes JsonOps.convertTo throw
     * UnsupportedOperationException.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encodeJson(input).map(json -> JsonOps.INSTANCE.convertTo(ops, json));
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decodeJson(ops.convertTo(JsonOps.INSTANCE, input));
    }

    default Codec<List<A>> listOf() { return JsonCodecs.list(this); }

    default MapCodec<A> fieldOf(String name) { return JsonCodecs.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return JsonCodecs.optionalField(name, this); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return JsonCodecs.defaultedField(name, this, defaultValue); }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return JsonCodecs.unboundedMap(keyCodec, elementCodec);
    }
}
