// Stand-in for DataFixerUpper's DynamicOps (not the real library): only JsonOps implements it; codecs convert through JsonElement.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();

    <U> U convertTo(DynamicOps<U> outOps, T input);
}
