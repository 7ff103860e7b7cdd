// Stand-in for Minecraft's Commands (not the real game): the server's command dispatcher and how commands run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Commands {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("Commands");
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /**
     * Runs a parsed command. A parse error is told in red with a second line showing the input up to where it
     * stopped and "<--[HERE]"; an error raised while running gives its message alone; a crash a generic line.
     */
    public void performCommand(ParseResults<CommandSourceStack> parsed, String command) {
        CommandSourceStack source = parsed.getContext().getSource();
        try {
            validateParseResults(parsed);
            if (parsed.getContext().getCommand() == null)
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parsed.getReader());
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int i = Math.min(e.getInput().length(), e.getCursor());
                // In the game this context line also carries a click event that suggests the typed
                // command again; this stub adds no click or hover events.
                MutableComponent where = Component.empty().withStyle(ChatFormatting.GRAY);
                if (i > 10) where.append("...");
                where.append(e.getInput().substring(Math.max(0, i - 10), i));
                if (i < e.getInput().length())
                    where.append(Component.literal(e.getInput().substring(i)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                where.append(Component.translatable("command.context.here").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.sendFailure(where);
            }
            return;
        }
        try {
            dispatcher.execute(parsed);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            // The game sends the translatable command.failed text here, with the exception message
            // on hover, rather than this fixed English line.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    public static <S> void validateParseResults(ParseResults<S> parsed) throws CommandSyntaxException {
        if (!parsed.getReader().canRead()) return;
        if (parsed.getExceptions().size() == 1) throw parsed.getExceptions().values().iterator().next();
        throw (parsed.getContext().getRange().isEmpty() ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(parsed.getReader());
    }
}
