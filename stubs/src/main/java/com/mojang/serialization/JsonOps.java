// Stand-in for DataFixerUpper's JsonOps (not the real library): the JSON (gson JsonElement) DynamicOps used by all codecs here.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override
    public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) return (U) input;
        throw new UnsupportedOperationException("Stand-in JsonOps can only convert to JsonOps, not " + outOps);
    }

    @Override
    public String toString() { return "JSON"; }
}
