// Stand-in for DataFixerUpper's MapCodec (not the real library): reads/writes some keys of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Stand-in internal: read this codec's keys from the object. */
    public abstract DataResult<A> decode(JsonObject input);

    /** Stand-in internal: write this codec's keys into {@code out}; returns {@code out} on success. */
    public abstract DataResult<JsonObject> encode(A input, JsonObject out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return JsonCodecs.of(a -> self.encode(a, new JsonObject()).map(o -> o),
            json -> json != null && json.isJsonObject() ? self.decode(json.getAsJsonObject())
                : DataResult.error(() -> "Not a JSON object: " + json));
    }
}
