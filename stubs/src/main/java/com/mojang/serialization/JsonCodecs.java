// Stand-in helper for DataFixerUpper's codec implementations (not the real library): JSON primitive/list/map/field codecs.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

final class JsonCodecs {
    private JsonCodecs() {}

    static <A> Codec<A> of(Function<A, DataResult<JsonElement>> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(A input) { return encoder.apply(input); }

            @Override
            public DataResult<A> decodeJson(JsonElement input) { return decoder.apply(input); }
        };
    }

    static <A> Codec<A> primitive(String kind, Predicate<JsonPrimitive> accepts, Function<JsonPrimitive, A> read,
                                  Function<A, JsonPrimitive> write) {
        return of(a -> a == null ? DataResult.error(() -> "Cannot encode null as a " + kind) : DataResult.success(write.apply(a)),
            json -> json != null && json.isJsonPrimitive() && accepts.test(json.getAsJsonPrimitive())
                ? DataResult.success(read.apply(json.getAsJsonPrimitive()))
                : DataResult.error(() -> "Not a " + kind + ": " + json));
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return of(list -> {
            if (list == null) return DataResult.error(() -> "Cannot encode null list");
            JsonArray array = new JsonArray();
            for (A a : list) {
                DataResult<JsonElement> r = element.encodeJson(a);
                if (r.isError()) return r;
                array.add(r.getOrThrow());
            }
            return DataResult.success(array);
        }, json -> {
            if (json == null || !json.isJsonArray()) return DataResult.error(() -> "Not a json array: " + json);
            List<A> out = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                DataResult<A> r = element.decodeJson(e);
                if (r.isError()) errors.add(r.error().get().message());
                else out.add(r.getOrThrow());
            }
            // Every element is still tried after a failure, but the result is a bare error with
            // the messages joined by "; "; the library's list codec keeps the elements that did
            // decode as a partial result, which this stub drops.
            return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors));
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            if (map == null) return DataResult.error(() -> "Cannot encode null map");
            JsonObject obj = new JsonObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                DataResult<JsonElement> k = keyCodec.encodeJson(entry.getKey());
                if (k.isError()) return k;
                JsonElement key = k.getOrThrow();
                if (!key.isJsonPrimitive() || !key.getAsJsonPrimitive().isString())
                    return DataResult.error(() -> "Map key is not a string: " + key);
                DataResult<JsonElement> v = valueCodec.encodeJson(entry.getValue());
                if (v.isError()) return v;
                obj.add(key.getAsString(), v.getOrThrow());
            }
            return DataResult.success(obj);
        }, json -> {
            if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + json);
            Map<K, V> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                DataResult<K> k = keyCodec.decodeJson(new JsonPrimitive(entry.getKey()));
                DataResult<V> v = valueCodec.decodeJson(entry.getValue());
                if (k.isError()) errors.add(k.error().get().message());
                if (v.isError()) errors.add(v.error().get().message());
                if (k.isSuccess() && v.isSuccess()) out.put(k.getOrThrow(), v.getOrThrow());
            }
            // A bad key or value does not stop the loop, yet any error discards the whole map; the
            // library's map codec would return the successfully decoded entries as a partial
            // result alongside the error.
            return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors));
        });
    }

    private static JsonElement lookup(JsonObject obj, String name) {
        JsonElement e = obj.get(name);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static <A> DataResult<JsonObject> put(JsonObject out, String name, Codec<A> codec, A value) {
        return codec.encodeJson(value).map(json -> { out.add(name, json); return out; });
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                JsonElement e = lookup(input, name);
                return e == null ? DataResult.error(() -> "No key " + name + " in MapLike[" + input + "]") : codec.decodeJson(e);
            }

            @Override
            public DataResult<JsonObject> encode(A input, JsonObject out) { return put(out, name, codec, input); }

            @Override
            public String toString() { return "Field[" + name + "]"; }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public DataResult<Optional<A>> decode(JsonObject input) {
                JsonElement e = lookup(input, name);
                return e == null ? DataResult.success(Optional.empty()) : codec.decodeJson(e).map(Optional::of);
            }

            @Override
            public DataResult<JsonObject> encode(Optional<A> input, JsonObject out) {
                return input == null || input.isEmpty() ? DataResult.success(out) : put(out, name, codec, input.get());
            }

            @Override
            public String toString() { return "OptionalField[" + name + "]"; }
        };
    }

    static <A> MapCodec<A> defaultedField(String name, Codec<A> codec, A defaultValue) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                JsonElement e = lookup(input, name);
                return e == null ? DataResult.success(defaultValue) : codec.decodeJson(e);
            }

            @Override
            public DataResult<JsonObject> encode(A input, JsonObject out) { return put(out, name, codec, input); }

            @Override
            public String toString() { return "OptionalField[" + name + "]"; }
        };
    }
}
