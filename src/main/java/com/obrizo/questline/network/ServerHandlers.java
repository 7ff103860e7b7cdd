/*
 * Receives client payloads on the server, checks them, and applies them to quests, NPC entities
 * and player quest journals. Each handler first requires a ServerPlayer sender. Admin handlers
 * also require permission level 2: some warn the sender on refusal and some return silently. Quest
 * saves and deletions end by resending the admin data through sendAdminData, so the client's admin
 * screen reflects the server state. All NPC lookups go through findLiving, which only searches the
 * sender's own level. Dialog and journal actions are checked against pending dialog sessions or
 * the NPC's attached quest list before QuestActions runs them.
 */
package com.obrizo.questline.network;

import com.obrizo.questline.Questline;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.events.NameUtil;
import com.obrizo.questline.gui.QuestJournal;
import com.obrizo.questline.quest.Quest;
import com.obrizo.questline.quest.QuestActions;
import com.obrizo.questline.quest.QuestJson;
import com.obrizo.questline.quest.QuestManager;
import com.obrizo.questline.quest.Tr;
import com.obrizo.questline.skin.SkinPayload;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Gestionnaires de paquets cote SERVEUR. Toute action demandee par le client
 * est re-verifiee ici (permission, existence) : le client n'est jamais cru.
 * La logique metier est deleguee a {@link QuestActions}.
 */
public class ServerHandlers {

    // --- Ecran admin ---

    public static void onOpenAdmin(Payloads.OpenAdmin msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Level 2 gates every admin handler here; this one warns on refusal, whereas onRefresh
        // drops a refused request without a reply.
        if (!player.hasPermissions(2)) {
            Notifier.warn(player, Tr.key("questline.notif.no_access.title"), Tr.key("questline.notif.no_access.msg"));
            return;
        }
        // The payload's NPC UUID is passed through as is; a null or unknown UUID still yields the
        // quest list, with an empty NPC config.
        sendAdminData(player, msg.npcUuid());
    }

    public static void onRefresh(Payloads.RefreshQuests msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) return;
        sendAdminData(player, msg.npcUuid());
    }

    public static void onSaveQuest(Payloads.SaveQuest msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) return;
        try {
            // questFromJson throws when the text is not JSON or the codec rejects it (for example
            // a missing "name" field), so both cases land in the catch below.
            Quest quest = QuestJson.questFromJson(msg.questJson());
            // createOrUpdate reports failure by returning false rather than throwing, which gives
            // a warning distinct from invalid data.
            if (QuestManager.INSTANCE.createOrUpdate(msg.questId(), quest)) {
                Notifier.success(player, Tr.key("questline.notif.quest_saved"), quest.name());
            } else {
                Notifier.warn(player, Tr.key("questline.notif.fail"), Tr.key("questline.notif.save_failed"));
            }
        } catch (Exception e) {
            Questline.LOGGER.error("[Questline] SaveQuest invalide : {}", e.getMessage());
            Notifier.warn(player, Tr.key("questline.notif.invalid_data"), e.getMessage());
        }
        // Runs after success, refusal and exceptions alike so the admin screen is resynced;
        // passing null leaves the NPC part of the payload empty.
        sendAdminData(player, null);
    }

    public static void onDeleteQuest(Payloads.DeleteQuest msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) return;
        // delete also signals failure through its boolean, for example when no quest has that id.
        if (QuestManager.INSTANCE.delete(msg.questId())) {
            Notifier.info(player, Tr.key("questline.notif.quest_deleted"), msg.questId());
        } else {
            Notifier.warn(player, Tr.key("questline.notif.delete_failed.title"),
                    Tr.key("questline.notif.delete_failed.msg"));
        }
        sendAdminData(player, null);
    }

    public static void onSaveNpc(Payloads.SaveNpc msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) return;
        // The NPC must still exist in the sender's level; a removed or unloaded entity gives the
        // not-found warning.
        LivingEntity npc = findLiving(player, msg.npcUuid());
        if (npc == null) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.npc_not_found"));
            return;
        }
        NpcConfig config = NpcConfig.fromJson(msg.npcConfigJson());
        // The decoded config replaces any previous attachment on the entity as a whole.
        npc.setData(Attachments.NPC_CONFIG, config);
        // Only Mob entities are marked persistent so the configured NPC is not despawned; other
        // living entities get the config without it.
        if (npc instanceof Mob mob) mob.setPersistenceRequired();
        // An empty display name leaves the entity's current custom name and its visibility
        // untouched.
        if (!config.displayName().isEmpty()) {
            npc.setCustomName(Component.literal(config.displayName()).withStyle(NameUtil.styleFromColor(config.nameColor())));
            npc.setCustomNameVisible(true);
        }
        // The skin is broadcast only for a non-empty URL, and the slim flag travels with it.
        if (!config.skinUrl().isEmpty()) {
            SkinPayload.broadcast(npc, config.skinUrl(), config.slim());
        }
        // Falls back to "OK" when no name was given, so the notice never shows an empty subject.
        Notifier.success(player, Tr.key("questline.notif.npc_configured"),
                config.displayName().isEmpty() ? "OK" : config.displayName());
    }

    // --- Dialogue (deroule en GUI) ---

    public static void onDialogAction(Payloads.DialogAction msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Unknown action strings fall to default and do nothing.
        switch (msg.action()) {
            case "accept" -> {
                // Accepting needs a pending dialog session for this quest; a null from consume is
                // reported as an expired dialog.
                DialogSessions.Session session = DialogSessions.consume(player, msg.questId());
                if (session == null) {
                    Notifier.warn(player, Tr.key("questline.notif.dialog_expired.title"),
                            Tr.key("questline.notif.dialog_expired.msg"));
                    return;
                }
                QuestActions.accept(player, msg.questId(), session);
            }
            case "complete" -> {
                // Same session rule as accept, so completion only goes through from a dialog
                // opened for this quest id.
                DialogSessions.Session session = DialogSessions.consume(player, msg.questId());
                if (session == null) {
                    Notifier.warn(player, Tr.key("questline.notif.dialog_expired.title"),
                            Tr.key("questline.notif.dialog_expired.msg"));
                    return;
                }
                QuestActions.complete(player, msg.questId(), session);
            }
            case "decline" -> {
                // The sender's dialog sessions are cleared before QuestActions runs, so a later
                // accept or complete for that dialog finds no session.
                DialogSessions.clear(player);
                QuestActions.decline(player);
            }
            // Abandoning needs no session; QuestActions receives the raw quest id.
            case "abandon" -> QuestActions.abandon(player, msg.questId());
            default -> {}
        }
    }

    // --- Journal de quetes ---

    /** Le client a choisi une quete d'un PNJ : on ouvre son dialogue. */
    public static void onOpenQuestFromNpc(Payloads.OpenQuestFromNpc msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        LivingEntity npc = findLiving(player, msg.npcUuid());
        if (npc == null) return;
        // An entity without an NPC_CONFIG attachment is not treated as a quest giver, and the
        // request is dropped.
        Optional<NpcConfig> cfg = npc.getExistingData(Attachments.NPC_CONFIG);
        if (cfg.isEmpty()) return;
        // On ne fait confiance au client que pour les quetes reellement attachees au PNJ.
        if (!cfg.get().questIds().contains(msg.questId())) return;
        // The client-sent UUID is passed on only after findLiving resolved it to this entity and
        // the quest id passed the check above.
        QuestActions.openQuestDialog(player, cfg.get(), msg.questId(), msg.npcUuid());
    }

    public static void onClearJournal(Payloads.ClearJournal msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) {
            Notifier.warn(player, Tr.key("questline.notif.no_access.title"), Tr.key("questline.notif.no_access.msg"));
            return;
        }
        // A fresh PlayerQuests replaces the attachment, dropping all progress of the sender only.
        player.setData(Attachments.PLAYER_QUESTS, new PlayerQuests());
        Notifier.success(player, Tr.key("questline.notif.journal_cleared.title"),
                Tr.key("questline.notif.journal_cleared.msg"));
        QuestJournal.open(player); // rafraichit la liste (vide)
    }

    // --- Gestion PNJ ---

    public static void onDeleteNpc(Payloads.DeleteNpc msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) {
            Notifier.warn(player, Tr.key("questline.notif.no_access.title"), Tr.key("questline.notif.no_access.msg"));
            return;
        }
        LivingEntity npc = findLiving(player, msg.npcUuid());
        if (npc == null) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.npc_not_found"));
            return;
        }
        // The name is read before discard so the notice can still show it; entities without a
        // custom name are reported as "PNJ".
        String name = npc.hasCustomName() ? npc.getCustomName().getString() : "PNJ";
        npc.discard();
        Notifier.success(player, Tr.key("questline.notif.npc_deleted"), name);
    }

    public static void onMoveNpc(Payloads.MoveNpc msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) {
            Notifier.warn(player, Tr.key("questline.notif.no_access.title"), Tr.key("questline.notif.no_access.msg"));
            return;
        }
        LivingEntity npc = findLiving(player, msg.npcUuid());
        if (npc == null) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.npc_not_found"));
            return;
        }
        // Cible = bloc regarde, sinon 3 blocs devant le joueur.
        HitResult hit = player.pick(8.0, 1.0f, false);
        Vec3 dest;
        // pick traces up to 8 blocks with partial tick 1.0 and ignores fluids; only a block hit is
        // used as the target.
        if (hit.getType() == HitResult.Type.BLOCK) {
            dest = hit.getLocation();
        } else {
            Vec3 look = player.getLookAngle();
            // Only the horizontal look components are used, so the offset is 3 blocks only when
            // looking level: facing straight along +z gives position + (0, 0, 3), while looking 60
            // degrees down shrinks it to about 1.5 blocks; height stays at the player's feet.
            dest = player.position().add(look.x * 3.0, 0, look.z * 3.0);
        }
        npc.teleportTo(dest.x, dest.y, dest.z);
        // Velocity is zeroed so the NPC does not carry earlier motion past the new spot.
        npc.setDeltaMovement(0, 0, 0);
        // The int casts truncate toward zero, so -2.7 is shown as -2.
        Notifier.success(player, Tr.key("questline.notif.npc_moved"),
                "(" + (int) dest.x + ", " + (int) dest.y + ", " + (int) dest.z + ")");
    }

    // --- Reset de quetes d'un joueur ---

    public static void onRequestPlayers(Payloads.RequestPlayers msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) return;
        // Names are joined with '|' only between entries, for example "Alex|Steve".
        StringBuilder sb = new StringBuilder();
        for (ServerPlayer sp : player.server.getPlayerList().getPlayers()) {
            if (sb.length() > 0) sb.append("|");
            sb.append(sp.getGameProfile().getName());
        }
        PacketDistributor.sendToPlayer(player,
                new Payloads.PlayerList(sb.toString()));
    }

    public static void onResetPlayer(Payloads.ResetPlayer msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (!player.hasPermissions(2)) {
            Notifier.warn(player, Tr.key("questline.notif.no_access.title"), Tr.key("questline.notif.no_access.msg"));
            return;
        }
        // getPlayerByName only finds online players, so an offline target gets the not-found
        // warning.
        ServerPlayer target = player.server.getPlayerList().getPlayerByName(msg.playerName());
        if (target == null) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"),
                    Tr.args("questline.notif.player_not_found", msg.playerName()));
            return;
        }
        // The target's whole quest attachment is replaced, as onClearJournal does for the sender.
        target.setData(Attachments.PLAYER_QUESTS, new PlayerQuests());
        Notifier.success(player, Tr.key("questline.notif.quests_reset.title"),
                Tr.args("questline.notif.quests_reset.for", msg.playerName()));
        // The target is told as well; if the target is the sender, both notices reach the same
        // player.
        Notifier.info(target, Tr.key("questline.notif.quests_reset.title"),
                Tr.key("questline.notif.quests_reset.by_admin"));
        // Reuses the same context, so the refreshed name list goes back to the sender.
        onRequestPlayers(new Payloads.RequestPlayers(), ctx); // rafraichit la liste cote client
    }

    // --- Outils prives ---

    private static void sendAdminData(ServerPlayer player, UUID npcUuid) {
        // Every quest is sent each time, keyed by its id.
        String questsJson = QuestJson.mapToJson(QuestManager.INSTANCE.all());
        // A null UUID becomes the UUID built from two zero longs, which findLiving rejects, so the
        // payload field is never null.
        UUID uuid = npcUuid != null ? npcUuid : new UUID(0, 0);
        String npcJson = "";
        if (npcUuid != null) {
            LivingEntity npc = findLiving(player, npcUuid);
            if (npc != null) {
                // npcJson stays empty when the entity is missing or carries no config.
                npcJson = npc.getExistingData(Attachments.NPC_CONFIG).map(NpcConfig::toJson).orElse("");
            }
        }
        PacketDistributor.sendToPlayer(player,
                new Payloads.AdminData(questsJson, uuid, npcJson));
    }

    private static LivingEntity findLiving(ServerPlayer player, UUID uuid) {
        // Both null and the two-zero UUID mean no NPC, which matches what sendAdminData puts in
        // AdminData.
        if (uuid == null || uuid.equals(new UUID(0, 0))) return null;
        // Only the sender's current level is searched, so an entity in another dimension is not
        // found.
        var entity = player.serverLevel().getEntity(uuid);
        return entity instanceof LivingEntity living ? living : null;
    }
}
