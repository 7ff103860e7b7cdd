// Stand-in for Minecraft's MinecraftServer (not the real game): one flat overworld, the players, the commands, op levels.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("Server");
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Map<String, Integer> opLevels = new HashMap<>();
    private int tickCount;

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld in this stub; Minecraft's server also holds the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public void setTickCount(int ticks) { this.tickCount = ticks; }

    /** Stand-in for the ops list: the permission level a profile has (0 for a non-op). */
    public void setOpLevel(String name, int level) { opLevels.put(name.toLowerCase(), level); }
    public int getProfilePermissions(GameProfile profile) { return opLevels.getOrDefault(profile.getName().toLowerCase(), 0); }

    public CommandSourceStack createCommandSourceStack() {
        // The source sits at the origin in this stub; Minecraft places the server's source at the
        // overworld's spawn point.
        return new CommandSourceStack(this, Vec3.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null, false);
    }

    @Override public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }
}
