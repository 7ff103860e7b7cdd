/*
 * Builds the /questline command tree when RegisterCommandsEvent fires. Any player can use journal,
 * while every other branch needs permission level 2. The admin branches act on a living entity's
 * NPC_CONFIG attachment, which is found either with the lookedAt ray or from a UUID typed on the
 * command line. Each edit follows the same read-modify-write pattern: it takes the existing config
 * or a default one, applies one with- or add- method, and stores the result back with setData.
 * Other branches open the admin editor with the current quest map, list the loaded quests, or
 * replace a player's quest data with an empty PlayerQuests.
 */
package com.obrizo.questline.command;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.gui.QuestJournal;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.Quest;
import com.obrizo.questline.quest.QuestJson;
import com.obrizo.questline.quest.QuestManager;
import com.obrizo.questline.skin.SkinPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "questline")
public class QuestCommands {

    /**
     * Suggestions are read from QuestManager each time they are requested, so quests loaded later
     * appear without registering the command again.
     */
    private static final SuggestionProvider<CommandSourceStack> QUEST_SUGGESTIONS =
            (ctx, sb) -> SharedSuggestionProvider.suggest(QuestManager.INSTANCE.all().keySet(), sb);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> d) {
        var root = Commands.literal("questline");

        // === Joueur : ouvre le grimoire ===
        root.then(Commands.literal("journal")
                .executes(ctx -> { QuestJournal.open(ctx.getSource().getPlayerOrException()); return 1; }));

        // === Admin : tout le reste exige op ===
        root.then(Commands.literal("admin").requires(s -> s.hasPermission(2))
                // Ouvre l'éditeur admin (envoie aussi les données du PNJ visé, si un LivingEntity est visé)
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    LivingEntity looked = lookedAt(p);
                    UUID target = looked != null ? looked.getUUID() : new UUID(0, 0);
                    // getExistingData only reads the attachment, so an aimed entity that was never
                    // set up sends an empty config string rather than a default one.
                    String npcCfg = looked != null ? looked.getExistingData(Attachments.NPC_CONFIG)
                            .map(NpcConfig::toJson).orElse("") : "";
                    // The whole quest map is serialised into the payload along with the target
                    // UUID and the config JSON.
                    PacketDistributor.sendToPlayer(p,
                            new Payloads.AdminData(QuestJson.mapToJson(QuestManager.INSTANCE.all()), target, npcCfg));
                    return 1;
                }));
        root.then(Commands.literal("assign").requires(s -> s.hasPermission(2))
                // Greedy: a quest id holds ':', which a plain string argument refuses unquoted.
                .then(Commands.argument("quete", StringArgumentType.greedyString())
                        .suggests(QUEST_SUGGESTIONS)
                        .executes(ctx -> assign(ctx.getSource(), StringArgumentType.getString(ctx, "quete")))));
        root.then(Commands.literal("unassign").requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    LivingEntity le = lookedAt(ctx.getSource().getPlayerOrException());
                    if (le == null) { ctx.getSource().sendFailure(Component.translatable("questline.cmd.aim_npc")); return 0; }
                    // This drops the entire config, including assigned quests, name, colour,
                    // cooldown, skin and done message, not just the quest list.
                    le.removeData(Attachments.NPC_CONFIG);
                    ctx.getSource().sendSuccess(() -> Component.translatable("questline.cmd.npc_reset").withStyle(ChatFormatting.YELLOW), true);
                    return 1;
                }));
        root.then(Commands.literal("list").requires(s -> s.hasPermission(2))
                .executes(ctx -> list(ctx.getSource())));
        root.then(Commands.literal("reset").requires(s -> s.hasPermission(2))
                .then(Commands.argument("joueur", EntityArgument.player())
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "joueur");
                            // The old progress object is replaced rather than cleared, so every
                            // field goes back to what a new PlayerQuests holds.
                            target.setData(Attachments.PLAYER_QUESTS, new PlayerQuests());
                            ctx.getSource().sendSuccess(() -> Component.translatable("questline.cmd.progress_reset", target.getGameProfile().getName())
                                    .withStyle(ChatFormatting.YELLOW), true);
                            return 1;
                        })));
        // /questline set <propriété> <uuid> <valeur>
        root.then(Commands.literal("set").requires(s -> s.hasPermission(2))
                .then(Commands.literal("name").then(Commands.argument("uuid", StringArgumentType.string())
                        .then(Commands.argument("valeur", StringArgumentType.greedyString())
                                .executes(ctx -> setName(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"), StringArgumentType.getString(ctx, "valeur"))))))
                .then(Commands.literal("color").then(Commands.argument("uuid", StringArgumentType.string())
                        .then(Commands.argument("valeur", StringArgumentType.string())
                                .executes(ctx -> setColor(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"), StringArgumentType.getString(ctx, "valeur"))))))
                .then(Commands.literal("cooldown").then(Commands.argument("uuid", StringArgumentType.string())
                        .then(Commands.argument("valeur", IntegerArgumentType.integer(0))
                                .executes(ctx -> setCooldown(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"), IntegerArgumentType.getInteger(ctx, "valeur"))))))
                .then(Commands.literal("skin").then(Commands.argument("uuid", StringArgumentType.string())
                        .then(Commands.argument("url", StringArgumentType.string())
                                .executes(ctx -> setSkin(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"), StringArgumentType.getString(ctx, "url"), false))
                                .then(Commands.argument("modele", StringArgumentType.string())
                                        .executes(ctx -> setSkin(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"), StringArgumentType.getString(ctx, "url"), StringArgumentType.getString(ctx, "modele").equalsIgnoreCase("slim")))))))
                .then(Commands.literal("donemsg").then(Commands.argument("uuid", StringArgumentType.string())
                        .then(Commands.argument("valeur", StringArgumentType.greedyString())
                                .executes(ctx -> setDoneMessage(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"), StringArgumentType.getString(ctx, "valeur")))))));

        // Registering root last attaches every child branch built above in one call.
        d.register(root);
    }

    private static int assign(CommandSourceStack src, String questId) {
        // The aim check runs before the quest lookup, so the console gets "aim at an NPC" rather
        // than "unknown quest".
        LivingEntity le = lookedAtOrNull(src);
        if (le == null) { src.sendFailure(Component.translatable("questline.cmd.aim_npc")); return 0; }
        if (!QuestManager.INSTANCE.exists(questId)) {
            src.sendFailure(Component.translatable("questline.cmd.unknown_quest", questId));
            return 0;
        }
        // The chain starts from the entity's existing config or a default NPC, and the updated
        // config only takes effect once setData stores it.
        NpcConfig cfg = le.getExistingData(Attachments.NPC_CONFIG).orElse(NpcConfig.createDefaultNpc()).addQuest(questId);
        le.setData(Attachments.NPC_CONFIG, cfg);
        // Marking a Mob as persistence-required keeps it from despawning naturally, so the
        // assignment is not lost when players move away. Other LivingEntity types are left as they
        // are.
        if (le instanceof Mob mob) mob.setPersistenceRequired();
        // The true flag also broadcasts the message to other operators, unlike the set commands
        // below, which pass false. The quest is known to exist at this point, so get does not
        // miss.
        src.sendSuccess(() -> Component.translatable("questline.cmd.quest_assigned", QuestManager.INSTANCE.get(questId).name())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int list(CommandSourceStack src) {
        Map<String, Quest> all = QuestManager.INSTANCE.all();
        // When no quests are loaded the command fails and returns 0, which lets command blocks and
        // chained commands see the failure.
        if (all.isEmpty()) {
            src.sendFailure(Component.translatable("questline.cmd.no_quests"));
            return 0;
        }
        src.sendSuccess(() -> Component.translatable("questline.cmd.quests_header", all.size()).withStyle(ChatFormatting.GOLD), false);
        // Prints one line per quest, in the iteration order of the map QuestManager returns.
        all.forEach((id, q) -> src.sendSuccess(() ->
                Component.literal(" - " + id + "  (" + q.name() + ")").withStyle(ChatFormatting.GRAY), false));
        return 1;
    }

    /* === Admin set === */

    private static int setName(CommandSourceStack src, String uuid, String value) {
        LivingEntity le = byUuid(src, uuid); if (le == null) return 0;
        // Same read-modify-write pattern as assign. The greedy argument lets the name contain
        // spaces.
        NpcConfig cfg = le.getExistingData(Attachments.NPC_CONFIG).orElse(NpcConfig.createDefaultNpc()).withName(value);
        le.setData(Attachments.NPC_CONFIG, cfg);
        src.sendSuccess(() -> Component.translatable("questline.cmd.name_set", value).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setColor(CommandSourceStack src, String uuid, String value) {
        LivingEntity le = byUuid(src, uuid); if (le == null) return 0;
        NpcConfig cfg = le.getExistingData(Attachments.NPC_CONFIG).orElse(NpcConfig.createDefaultNpc()).withColor(value);
        le.setData(Attachments.NPC_CONFIG, cfg);
        src.sendSuccess(() -> Component.translatable("questline.cmd.color_set", value).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setCooldown(CommandSourceStack src, String uuid, int value) {
        LivingEntity le = byUuid(src, uuid); if (le == null) return 0;
        // IntegerArgumentType.integer(0) already rejects negative values before this method runs;
        // the unit of the value is whatever withCooldown stores.
        NpcConfig cfg = le.getExistingData(Attachments.NPC_CONFIG).orElse(NpcConfig.createDefaultNpc()).withCooldown(value);
        le.setData(Attachments.NPC_CONFIG, cfg);
        src.sendSuccess(() -> Component.translatable("questline.cmd.cooldown_set", value).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setSkin(CommandSourceStack src, String uuid, String url, boolean slim) {
        LivingEntity le = byUuid(src, uuid); if (le == null) return 0;
        // In the command tree, only a model word equal to "slim" (any case) sets slim, and any
        // other word or no word gives the default model.
        NpcConfig cfg = le.getExistingData(Attachments.NPC_CONFIG).orElse(NpcConfig.createDefaultNpc()).withSkin(url, slim);
        le.setData(Attachments.NPC_CONFIG, cfg);
        // The config is stored before SkinPayload.broadcast is called with the same URL and model
        // flag.
        SkinPayload.broadcast(le, url, slim);
        src.sendSuccess(() -> Component.translatable("questline.cmd.skin_set", slim ? "slim" : "default").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setDoneMessage(CommandSourceStack src, String uuid, String value) {
        LivingEntity le = byUuid(src, uuid); if (le == null) return 0;
        // "clear" and "reset" in any case, or a lone "-", become the empty string. The feedback
        // shows an empty value as the default done message.
        if (value.equalsIgnoreCase("clear") || value.equalsIgnoreCase("reset") || value.equals("-")) value = "";
        NpcConfig cfg = le.getExistingData(Attachments.NPC_CONFIG).orElse(NpcConfig.createDefaultNpc()).withDoneMessage(value);
        le.setData(Attachments.NPC_CONFIG, cfg);
        // The lambda needs an effectively final copy because value may be reassigned above.
        final String v = value;
        src.sendSuccess(() -> Component.translatable("questline.cmd.donemsg_set",
                v.isEmpty() ? Component.translatable("questline.cmd.donemsg_default") : Component.literal(v)).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * An unparsable UUID throws IllegalArgumentException from UUID.fromString and ends up at the
     * same failure as a missing or non-living entity. Only the source's own level is searched, and
     * on null callers just return 0 because the message is already sent.
     */
    private static LivingEntity byUuid(CommandSourceStack src, String uuid) {
        try {
            var e = src.getLevel().getEntity(UUID.fromString(uuid));
            if (e instanceof LivingEntity le) return le;
        } catch (IllegalArgumentException ignored) {}
        src.sendFailure(Component.translatable("questline.cmd.npc_not_found"));
        return null;
    }

    private static LivingEntity lookedAtOrNull(CommandSourceStack src) {
        // Console and command-block sources have no player, so they always get null here.
        if (src.getEntity() instanceof ServerPlayer p) return lookedAt(p);
        return null;
    }

    /** Entité dans la ligne de visée du joueur (null si rien). */
    public static LivingEntity lookedAt(ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getViewVector(1.0F);
        double reach = 6.0;
        Vec3 end = eye.add(look.scale(reach));
        AABB box = p.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        LivingEntity best = null;
        double bestDist = reach * reach;
        for (Entity e : p.level().getEntities(p, box, x -> x instanceof LivingEntity)) {
            var hit = e.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent()) {
                double d = eye.distanceToSqr(hit.get());
                if (d < bestDist) { bestDist = d; best = (LivingEntity) e; }
            }
        }
        return best;
    }
}
