// Stand-in for Minecraft's ServerLevel (not the real game): the server's overworld, its entities and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) { this.server = server; }

    @Override public boolean isClientSide() { return false; }
    @Override public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public LevelEntityGetter<Entity> getEntities() {
        return new LevelEntityGetter<>() {
            @Override public Entity get(UUID uuid) { return getEntity(uuid); }
            @Override public Iterable<Entity> getAll() { return new ArrayList<>(entities); }
        };
    }

    /** Stand-in: every entity in the level, in the order they were added. */
    public List<Entity> allEntities() { return new ArrayList<>(entities); }
}
