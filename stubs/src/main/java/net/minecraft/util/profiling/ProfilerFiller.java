// Stand-in for Minecraft's ProfilerFiller (not the real game): named timing sections, ignored here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void push(String name) {}

    default void pop() {}
}
