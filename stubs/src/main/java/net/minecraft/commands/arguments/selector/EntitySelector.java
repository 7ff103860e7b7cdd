// Stand-in for Minecraft's EntitySelector (not the real game): a player name or @s / @p as typed.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // @p gives the source's own player here; the game picks the player nearest the source
        // position.
        ServerPlayer p = text.equals("@s") || text.equals("@p") ? source.getPlayer()
                : source.getServer().getPlayerList().getPlayerByName(text);
        if (p == null) throw NO_PLAYERS.create();
        return p;
    }
}
