// Stand-in for Minecraft's LevelEntityGetter (not the real game): a level's loaded entities.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface LevelEntityGetter<T> {
    T get(UUID uuid);

    Iterable<T> getAll();
}
