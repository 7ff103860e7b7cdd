// Stand-in for Minecraft's CommandSourceStack (not the real game): who runs a command, where, with which permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permission, String textName,
                              Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The source a player's own typed command runs with. */
    public static CommandSourceStack of(ServerPlayer p) {
        return new CommandSourceStack(p, p.position(), p.serverLevel(), p.server.getProfilePermissions(p.getGameProfile()),
                p.getGameProfile().getName(), p.getName(), p.server, p, false);
    }

    public CommandSourceStack withEntity(Entity e) {
        return new CommandSourceStack(source, position, level, permission, e.getName().getString(), e.getDisplayName(), server, e, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) { return new CommandSourceStack(source, pos, level, permission, textName, displayName, server, entity, silent); }
    public CommandSourceStack withLevel(ServerLevel l) { return new CommandSourceStack(source, position, l, permission, textName, displayName, server, entity, silent); }
    public CommandSourceStack withPermission(int p) { return new CommandSourceStack(source, position, level, p, textName, displayName, server, entity, silent); }
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(source, position, level, permission, textName, displayName, server, entity, true); }

    public boolean hasPermission(int level) { return permission >= level; }
    public Entity getEntity() { return entity; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    public Component getDisplayName() { return displayName; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /** Feedback to the source; with allowLogging, other online ops see it as "[name: message]". */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (silent) return;
        Component msg = message.get();
        if (source.acceptsSuccess()) source.sendSystemMessage(msg);
        // Unlike the game, which also checks the sendCommandFeedback and logAdminCommands game
        // rules and logs the admin copy to the server console, this stub checks no game rules and
        // only sends the gray copy to each other online player whose profile permission is at
        // least 2.
        if (allowLogging && source.shouldInformAdmins()) {
            Component admin = Component.literal("[" + textName + ": " + msg.getString() + "]").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p != source && server.getProfilePermissions(p.getGameProfile()) >= 2) p.sendSystemMessage(admin);
            }
        }
    }

    public void sendFailure(Component message) {
        if (!silent && source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
