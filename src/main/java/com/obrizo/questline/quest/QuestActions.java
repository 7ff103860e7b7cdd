package com.obrizo.questline.quest;

import com.obrizo.questline.Questline;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.gui.QuestJournal;
import com.obrizo.questline.network.DialogSessions;
import com.obrizo.questline.network.Notifier;
import com.obrizo.questline.network.Payloads;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Logique commune des interactions quete : ouverture du dialogue, acceptation,
 * turn-in, et progression des objectifs (kill/collect/goto/talk). Appelee cote
 * serveur uniquement.
 */
public class QuestActions {

    /* ================= Dialogue PNJ ================= */

    // Modes de dialogue
    private static final int MODE_INTRO = 0;
    private static final int MODE_PROGRESS = 1;
    private static final int MODE_READY = 2;
    private static final int MODE_LOCKED = 3;
    private static final int MODE_DONE = 4;

    /**
     * Le PNJ a plusieurs quetes accessibles : au lieu d'un dialogue figee sur
     * la 1re, on renvoie un petit menu pour laisser le joueur choisir.
     */
    public static void openDialog(ServerPlayer player, NpcConfig npc, UUID npcUuid) {
        // displayName is dereferenced directly and must be non-null. nameColor may be null or
        // empty and falls back to white.
        String npcName = npc.displayName().isEmpty() ? "PNJ" : npc.displayName();
        String nameColor = (npc.nameColor() == null || npc.nameColor().isEmpty()) ? "white" : npc.nameColor();
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);

        List<String> actionable = new ArrayList<>();
        for (String qid : npc.questIds()) {
            Quest q = QuestManager.INSTANCE.get(qid);
            if (q == null) continue;
            if (isActionable(player, npc, data, qid, q)) actionable.add(qid);
        }

        if (actionable.isEmpty()) {
            // Aucune quete disponible : message de PNJ generique
            // Si une quete repeatable est en cooldown, on bypass le message
            // generique et on ouvre dialogue de cette quete (qui montre
            // le compte a rebours).
            String nearestCd = null;
            long smallestRemaining = Long.MAX_VALUE;
            for (String qid : npc.questIds()) {
                Quest q = QuestManager.INSTANCE.get(qid);
                // Only repeatable NPCs take this path. Among quests still cooling down, the one
                // with the shortest remaining wait is opened.
                if (q == null || !npc.repeatable()) continue;
                if (data.isCompletedNow(qid)) {
                    PlayerQuests.Entry e = data.get(qid);
                    if (e == null) continue;
                    long elapsed = nowSeconds() - e.lastCompleted;
                    long remaining = npc.cooldownSec() - elapsed;
                    if (remaining > 0 && remaining < smallestRemaining) {
                        smallestRemaining = remaining;
                        nearestCd = qid;
                    }
                }
            }
            if (nearestCd != null) {
                // Une quete est juste en cooldown : on l'ouvre pour montrer
                // le "Disponible dans X" plutot qu'un message generique
                openQuestDialog(player, npc, nearestCd, npcUuid);
                return;
            }
            // Pas de quete du tout accessible : message generique de fin
            // (DoneMessage admin si defini, sinon message auto localise).
            List<String> message;
            String custom = npc.doneMessage();
            if (custom != null && !custom.isBlank()) {
                // split takes a regex, so the pipe is escaped. Each segment becomes one dialog
                // page.
                message = List.of(custom.split("\\|"));
            } else {
                // An NPC with no quest ids at all says "..." instead of the all-done line.
                message = List.of(npc.questIds().isEmpty()
                        ? "..." : Tr.key("questline.dialog.all_done"));
            }
            sendDialog(player, new DialogData(npcName, nameColor, "", MODE_PROGRESS,
                    message, "", 0, 0, false, ""));
            return;
        }
        if (actionable.size() == 1) {
            // 1 seule quete : raccourci vers le dialogue normal
            openQuestDialog(player, npc, actionable.get(0), npcUuid);
            return;
        }
        // Plusieurs quetes : envoie le menu de choix
        StringBuilder json = new StringBuilder();
        // The JSON is built by hand. Every string value goes through escape, so quotes,
        // backslashes and control characters cannot break it.
        json.append("{\"npcName\":\"").append(escape(npcName))
                .append("\",\"npcColor\":\"").append(escape(nameColor)).append("\",\"entries\":[");
        for (int i = 0; i < actionable.size(); i++) {
            String qid = actionable.get(i);
            // q is non-null here, because only quests found by the manager were added to
            // actionable.
            Quest q = QuestManager.INSTANCE.get(qid);
            int st = questState(player, npc, data, qid, q);
            if (i > 0) json.append(",");
            json.append("{\"id\":\"").append(escape(qid))
                .append("\",\"name\":\"").append(escape(q.name()))
                .append("\",\"state\":").append(st).append("}");
        }
        json.append("]}");
        PacketDistributor.sendToPlayer(player, new Payloads.OpenQuestMenu(npcUuid, json.toString()));
    }

    /** Vrai si cette quete merite d'apparaitre dans le dialogue du PNJ. */
    private static boolean isActionable(ServerPlayer player, NpcConfig npc, PlayerQuests data, String qid, Quest q) {
        if (!prerequisitesMet(data, q)) return false;
        // A quest that isCompletedNow stays hidden unless the NPC is repeatable and at least
        // cooldownSec seconds have passed since lastCompleted. For example, a cooldown of 3600 and
        // a completion 3000 seconds ago keeps it hidden.
        if (data.isCompletedNow(qid)) {
            if (!npc.repeatable()) return false;
            long elapsed = nowSeconds() - data.get(qid).lastCompleted;
            if (elapsed < npc.cooldownSec()) return false;
        }
        return true;
    }

    /**
     * Etat de la quete pour l'icone du menu :
     * 0 = pas encore acceptee, 1 = en cours, 2 = terminee (a rendre).
     */
    private static int questState(ServerPlayer player, NpcConfig npc, PlayerQuests data, String qid, Quest q) {
        if (!data.hasAccepted(qid)) return 0;
        PlayerQuests.Entry e = data.get(qid);
        // A completed entry reports 0, so a repeatable quest whose cooldown is over shows as
        // available again.
        if (e == null || e.completed) return 0;
        return isQuestComplete(player, q, e) ? 2 : 1;
    }

    private static String escape(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\\' -> out.append("\\\\");
                case '\"' -> out.append("\\\"");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                case '\b' -> out.append("\\b");
                case '\f' -> out.append("\\f");
                default -> {
                    if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                    else out.append(ch);
                }
            }
        }
        return out.toString();
    }

    /**
     * Renvoie le statut "qualitatif" affiche au joueur pour ce PNJ
     * (utilise pour l'icone au-dessus de la tete) :
     * <ul>
     *   <li>0 = aucune quete liee</li>
     *   <li>1 = quete disponible a l'acceptation</li>
     *   <li>2 = quete en cours, objectifs termines -> a rendre</li>
     *   <li>3 = quete(s) en cours, objectifs en cours</li>
     * </ul>
     */
    public static int markerFor(ServerPlayer player, NpcConfig npc) {
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);

        // ========== TALK OBJECTIVE detection ==========
        // Si un objectif "talk" sur une quete EN COURS cible le nom de ce PNJ,
        // afficher "!" dorage (interaction requise pour progresser)
        String npcName = npc.displayName();
        if (npcName != null && !npcName.isEmpty()) {
            // This talk check runs before the quest-giver test. Any NPC whose display name is a
            // pending talk target therefore shows marker 2, even one that gives no quest.
            for (var entry : data.entries.values()) {
                if (entry.completed) continue;
                Quest q = QuestManager.INSTANCE.get(entry.questId);
                if (q == null) continue;
                for (int i = 0; i < q.objectives().size(); i++) {
                    Quest.Objective o = q.objectives().get(i);
                    // canProgress keeps a later talk objective of an ordered quest from lighting
                    // the marker before its turn.
                    if (o.isTalk() && canProgress(player, q, entry, i)
                            && !isObjectiveComplete(player, q, entry, i)
                            && o.target().equalsIgnoreCase(npcName)) {
                        return 2;  // "!" dorage - cliquer pour valider le talk
                    }
                }
            }
        }
        // ========== FIN TALK OBJECTIVE detection ==========

        if (!npc.isQuestGiver()) return 0;

        // S'il y a une quête entièrement terminée à rendre -> 2
        // S'il y a une quête disponible (jamais commencée) -> 1
        // S'il y a une quête en cours avec objectifs incomplets -> 3
        boolean anyAvailable = false;
        boolean anyInProgressIncomplete = false;
        for (String qid : npc.questIds()) {
            Quest q = QuestManager.INSTANCE.get(qid);
            if (q == null) continue;
            if (!isActionable(player, npc, data, qid, q)) continue;
            int local = questState(player, npc, data, qid, q);
            // A quest ready to turn in outranks everything else. Otherwise an available quest
            // (state 0, including a repeatable whose cooldown has elapsed) beats one in progress.
            if (local == 2) return 2;        // priorité max : à rendre
            if (local == 0) anyAvailable = true;
            else anyInProgressIncomplete = true;
        }
        if (anyAvailable) return 1;
        if (anyInProgressIncomplete) return 3;
        return 0;
    }

    public static void openQuestDialog(ServerPlayer player, NpcConfig npc, String questId, UUID npcUuid) {
        Quest quest = QuestManager.INSTANCE.get(questId);
        String npcName = npc.displayName().isEmpty() ? "PNJ" : npc.displayName();
        String nameColor = (npc.nameColor() == null || npc.nameColor().isEmpty()) ? "white" : npc.nameColor();

        if (quest == null) {
            sendDialog(player, new DialogData(npcName, nameColor, "", MODE_PROGRESS,
                    List.of("..."), "", 0, 0, false, ""));
            return;
        }

        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);

        if (!prerequisitesMet(data, quest)) {
            sendDialog(player, new DialogData(npcName, nameColor, questId, MODE_LOCKED,
                    List.of(quest.dialogLocked()),
                    Tr.args("questline.dialog.prerequisites", String.join(", ", quest.prerequisites())), 0, 0, false, ""));
            return;
        }

        boolean accepted = data.hasAccepted(questId);
        if (data.isCompletedNow(questId)) {
            // Deja terminee : repetable + cooldown ecoule -> redemarrage
            if (npc.repeatable()) {
                PlayerQuests.Entry e = data.get(questId);
                long elapsed = nowSeconds() - e.lastCompleted;
                if (elapsed >= npc.cooldownSec()) {
                    // A session is opened only for dialogs that lead to accept or turn-in
                    // (restart, intro, ready). The locked, progress and cooldown dialogs open
                    // none.
                    DialogSessions.open(player, questId, npcUuid);
                    sendDialog(player, new DialogData(npcName, nameColor, questId,
                            MODE_DONE,
                            List.of(Tr.key("questline.dialog.restart")),
                            describeObjectivesMultiline(player, quest, null), 0, 0, true, describeRewards(quest)));
                } else {
                    long remaining = npc.cooldownSec() - elapsed;
                    sendDialog(player, new DialogData(npcName, nameColor, questId, MODE_DONE,
                            List.of(Tr.key("questline.dialog.come_back_later")),
                            Tr.args("questline.dialog.available_in", formatDuration(remaining)), 0, 0, false, ""));
                }
            } else {
                sendDialog(player, new DialogData(npcName, nameColor, questId, MODE_DONE,
                        List.of(Tr.key("questline.dialog.thanks_again")), "", 0, 0, false, ""));
            }
            return;
        }

        if (!accepted) {
            DialogSessions.open(player, questId, npcUuid);
            sendDialog(player, new DialogData(npcName, nameColor, questId, MODE_INTRO,
                    quest.introPages(),
                    describeObjectivesMultiline(player, quest, null),
                    0, 0, npc.repeatable(), describeRewards(quest)));
            return;
        }

        PlayerQuests.Entry entry = data.get(questId);
        if (isQuestComplete(player, quest, entry)) {
            DialogSessions.open(player, questId, npcUuid);
            sendDialog(player, new DialogData(npcName, nameColor, questId, MODE_READY,
                    List.of(quest.dialogComplete()),
                    describeObjectivesMultiline(player, quest, entry),
                    0, 0, npc.repeatable(), describeRewards(quest)));
        } else {
            sendDialog(player, new DialogData(npcName, nameColor, questId, MODE_PROGRESS,
                    List.of(quest.dialogProgress()),
                    describeObjectivesMultiline(player, quest, entry), 0, 0, false, ""));
        }
    }

    /** Envoie un {@link DialogData} au client comme un dialogue modal. */
    public static void sendDialog(ServerPlayer player, DialogData data) {
        PacketDistributor.sendToPlayer(player, new Payloads.OpenDialog(data.toJson()));
    }

    /* ================= Actions joueur ================= */

    /**
     * Valide le lien dialogue<->quete ouvert cote serveur : le PNJ doit
     * etre encore present et proche, et proposer bien cette quete. Renvoie
     * le {@link NpcConfig} si valide, sinon envoie un toast d'avertissement
     * et renvoie {@code null}. Sans session liee a un PNJ : renvoie
     * {@code null} sans avertissement.
     */
    private static NpcConfig validateDialogNpc(ServerPlayer player, String questId, DialogSessions.Session s) {
        if (s == null || !s.hasNpc()) return null;
        // The lookup only searches the player's current level, so an NPC in another dimension
        // reads as not found.
        var entity = player.serverLevel().getEntity(s.npcUuid());
        if (!(entity instanceof LivingEntity living)) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.npc_not_found"));
            return null;
        }
        // The squared distance is compared with 16 squared (256), which gives a limit of 16
        // blocks.
        if (player.distanceToSqr(living) > DialogSessions.MAX_NPC_DISTANCE_SQ) {
            Notifier.warn(player, Tr.key("questline.notif.npc_too_far.title"), Tr.key("questline.notif.npc_too_far.msg"));
            return null;
        }
        var attOpt = living.getExistingData(Attachments.NPC_CONFIG);
        if (attOpt.isEmpty()) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.npc_not_found"));
            return null;
        }
        NpcConfig npc = attOpt.get();
        if (!npc.questIds().contains(questId)) {
            Notifier.warn(player, Tr.key("questline.notif.not_offer.title"), Tr.key("questline.notif.not_offer.msg"));
            return null;
        }
        return npc;
    }

    public static void accept(ServerPlayer player, String questId, DialogSessions.Session s) {
        Quest quest = QuestManager.INSTANCE.get(questId);
        if (quest == null) return;
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        if (!prerequisitesMet(data, quest)) {
            Notifier.warn(player, Tr.key("questline.notif.locked.title"), Tr.key("questline.notif.locked.msg"));
            return;
        }
        // Validation du PNJ ouvert : doit exister, etre proche (<= 16 blocs)
        // et offrir bien cette quete. Empeche l'acceptation a distance ou via
        // un PNJ qui ne la donne pas.
        NpcConfig npc = validateDialogNpc(player, questId, s);
        // A session tied to an NPC must pass validation, or the accept stops here after the
        // warning has already been sent. A null session, or one without an NPC (such as the
        // fallback opened by tryProposeQuest), skips the check, so npc stays null below.
        if (s != null && s.hasNpc() && npc == null) return;
        PlayerQuests.Entry existing = data.get(questId);
        if (existing != null && existing.completed) {
            boolean repeatable = npc != null && npc.repeatable();
            if (!repeatable) {
                Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.again.msg"));
                return;
            }
            long elapsed = nowSeconds() - existing.lastCompleted;
            // npc is non-null here. repeatable is only true when npc != null, and a non-repeatable
            // completed quest has already returned.
            if (elapsed < npc.cooldownSec()) {
                Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.again.msg"));
                return;
            }
        }
        // start must run before rememberGiver, which reads the entry back with data.get and does
        // nothing if it is missing. setData then stores both changes.
        data.start(questId);
        rememberGiver(player, data, questId);
        player.setData(Attachments.PLAYER_QUESTS, data);
        Notifier.success(player, Tr.key("questline.notif.accepted.title"), quest.name() + "\n" + describeObjective(quest));
        player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6f, 1.2f);
        sendGotoWaypoints(player);
        sendReturnPoints(player);
    }

    public static void decline(ServerPlayer player) {
        Notifier.info(player, Tr.key("questline.notif.declined.title"), Tr.key("questline.notif.declined.msg"));
    }

    /**
     * Abandonne une quete acceptee mais non terminee : la retire des entrees
     * du joueur pour pouvoir la recommencer plus tard. Refuse si la quete
     * n'a pas ete acceptee ou est deja marquee terminee.
     */
    public static void abandon(ServerPlayer player, String questId) {
        Quest quest = QuestManager.INSTANCE.get(questId);
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        PlayerQuests.Entry e = data.get(questId);
        if (e == null || e.completed) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.cannot_abandon"));
            return;
        }
        // The entry is removed rather than reset, so a later accept starts the quest fresh. A
        // quest already completed cannot be abandoned.
        data.entries.remove(questId);
        player.setData(Attachments.PLAYER_QUESTS, data);
        String name = (quest != null) ? quest.name() : questId;
        Notifier.info(player, Tr.key("questline.notif.abandoned.title"),
                Tr.args("questline.notif.abandoned.msg", name));
        player.playNotifySound(SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8f, 0.9f);
        sendGotoWaypoints(player);
        sendReturnPoints(player);
        QuestJournal.open(player);
    }

    /**
     * Turn-in a partir d'un dialogue ouvert : applique le meme controle de
     * presence/proximite que {@link #accept}, puis tente la complétion. En
     * cas d'echec (objectifs/collect manquants...) la {@code complete}
     * existante envoie deja son feedback - pas d'ouverture de dialogue ici.
     */
    public static void complete(ServerPlayer player, String questId, DialogSessions.Session s) {
        // A session tied to an NPC that fails validation stops here. Without an NPC, the turn-in
        // goes straight through.
        if (s != null && s.hasNpc() && validateDialogNpc(player, questId, s) == null) return;
        complete(player, questId);
    }

    /** Tente de terminer & recompenser la quete precisee (turn-in au PNJ). */
    public static void complete(ServerPlayer player, String questId) {
        Quest quest = QuestManager.INSTANCE.get(questId);
        if (quest == null) return;
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        PlayerQuests.Entry entry = data.get(questId);

        if (entry == null) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.error.not_accepted"));
            return;
        }
        if (entry.completed) {
            Notifier.warn(player, Tr.key("questline.notif.error.title"), Tr.key("questline.notif.error.already_done"));
            return;
        }
        if (!isQuestComplete(player, quest, entry)) {
            Notifier.warn(player, Tr.key("questline.notif.incomplete.title"), Tr.key("questline.notif.incomplete.msg"));
            return;
        }

        // Debit des COLLECT dont l'objectif est termine. Un kill/goto n'a pas
        // d'items a retirer (le simple "est arrive la" suffit). On les retire
        // tous apres avoir verifie la presence : deux COLLECT du meme item
        // doivent trouver ensemble la somme de leurs quantites.
        for (Quest.Objective o : quest.objectives()) {
            if (!o.isCollect()) continue;
            int needed = 0;
            for (Quest.Objective p : quest.objectives()) {
                if (p.isCollect() && itemFromId(p.target()) == itemFromId(o.target())) needed += p.amount();
            }
            if (countItems(player, o.target()) < needed) {
                Notifier.warn(player, Tr.key("questline.notif.missing_items.title"), Tr.key("questline.notif.missing_items.msg"));
                return;
            }
        }
        for (Quest.Objective o : quest.objectives()) {
            // Collect progress is never stored, so the live inventory is checked again here.
            // removeItems returns false without removing anything when the count is short.
            if (o.isCollect() && !removeItems(player, o.target(), o.amount())) {
                Notifier.warn(player, Tr.key("questline.notif.missing_items.title"), Tr.key("questline.notif.missing_items.msg"));
                return;
            }
        }

        // The entry is marked completed and stored before any reward is handed out. A nested or
        // repeated call for this quest then hits the completed check above and gets only a
        // warning.
        entry.completed = true;
        // Timestamp de fin -> debut du cooldown pour les repeatables
        entry.lastCompleted = nowSeconds();
        entry.timesCompleted++;
        player.setData(Attachments.PLAYER_QUESTS, data);

        // Remise des récompenses + résumé lisible
        StringBuilder summary = new StringBuilder();
        for (Quest.Reward r : quest.rewards()) {
            ItemStack stack = makeStack(r.item(), r.count());
            if (stack.isEmpty()) continue;
            // Rewards that do not fit are dropped at the player's feet. A reward with an unknown
            // item id is skipped and left out of the summary.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            summary.append("• ").append(r.count())
                    .append("x ").append(itemName(r.item())).append("\n");
        }
        if (quest.rewardXp() > 0) {
            player.giveExperiencePoints(quest.rewardXp());
            summary.append("• ").append(quest.rewardXp()).append(" XP");
        }
        // Récompenses-commandes : exécutées avec le joueur pour contexte
        // (son nom remplace {player}), sortie masquée.
        runRewardCommands(player, quest);

        Notifier.success(player, Tr.args("questline.notif.completed.title", quest.name()),
                summary.length() == 0 ? Tr.key("questline.notif.completed.bravo") : summary.toString().trim());
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.0f);

        // Resynchronise les panneaux objectifs et points de retour
        sendGotoWaypoints(player);
        sendReturnPoints(player);

        // Chaînage : annonce le déblocage de la quête suivante si elle existe.
        // Si {@code autoAcceptNext} est activé, propose immédiatement la
        // quête suivante - pas besoin que le joueur reclique le PNJ.
        quest.nextQuest().ifPresent(nextId -> {
            Quest next = QuestManager.INSTANCE.get(nextId);
            if (next != null) {
                Notifier.info(player, Tr.key("questline.notif.unlocked.title"), next.name());
            }
            // tryProposeQuest still runs when the next quest is unknown, and it logs the missing
            // id.
            if (quest.autoAcceptNext()) tryProposeQuest(player, nextId);
        });
    }

    /**
     * Propose une quête au joueur SANS attendre qu'il clique le PNJ : trouve
     * n'importe quel PNJ-donneur (sans contrainte de distance) et ouvre son
     * dialogue ; à défaut, envoie un dialogue minimaliste en mode INTRO. Le
     * joueur doit quand même CLIQUER le bouton "Accepter" pour démarrer la
     * quête.
     *
     * <p>Renvoie {@code false} si la quête est introuvable, déjà acceptée
     * ou encore verrouillée par ses prérequis, {@code true} sinon.
     */
    public static boolean tryProposeQuest(ServerPlayer player, String nextId) {
        Quest next = QuestManager.INSTANCE.get(nextId);
        if (next == null) {
            Questline.LOGGER.warn("[Questline] auto_accept_next: quete {} introuvable", nextId);
            return false;
        }
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        if (data.hasAccepted(nextId)) return false;
        if (!prerequisitesMet(data, next)) {
            Questline.LOGGER.info("[Questline] auto_accept_next: prerequis manquants pour {}", nextId);
            return false;
        }
        // Cherche un PNJ-donneur de cette quête pour le contexte
        // (displayName, nameColor, UUID). Sans lui, fallback sur un dialogue
        // minimaliste avec seulement le nom de la quête.
        net.minecraft.server.MinecraftServer server = player.getServer();
        NpcConfig foundNpc = null;
        UUID foundUuid = null;
        String npcName = next.name();
        String nameColor = "gold";
        if (server != null) {
            // The first match across all loaded levels wins, with no distance limit. Every loaded
            // entity is scanned, so the cost grows with the entity count.
            outer:
            for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                for (net.minecraft.world.entity.Entity ent : level.getEntities().getAll()) {
                    if (!(ent instanceof LivingEntity living)) continue;
                    var attOpt = living.getExistingData(Attachments.NPC_CONFIG);
                    if (attOpt.isEmpty()) continue;
                    NpcConfig cfg = attOpt.get();
                    if (cfg.questIds().contains(nextId)) {
                        foundNpc = cfg;
                        foundUuid = living.getUUID();
                        npcName = cfg.displayName().isEmpty() ? next.name() : cfg.displayName();
                        nameColor = (cfg.nameColor() == null || cfg.nameColor().isEmpty()) ? "gold" : cfg.nameColor();
                        break outer;
                    }
                }
            }
        }
        if (foundNpc != null && foundUuid != null) {
            // On a trouve le PNJ-donneur : dialogue normal (avec nom du PNJ)
            openQuestDialog(player, foundNpc, nextId, foundUuid);
        } else {
            // Aucun PNJ-donneur trouve : dialogue minimaliste
            // (le panneau s'affiche quand meme avec le nom de la quete)
            DialogSessions.open(player, nextId, null);
            String objectivesText = describeObjectivesMultiline(player, next, null);
            String rewardsText = describeRewards(next);
            sendDialog(player, new DialogData(npcName, nameColor, nextId, MODE_INTRO,
                    next.introPages(), objectivesText, 0, 0, false, rewardsText));
        }
        // true means some dialog was sent. That may also be the cooldown or done dialog from
        // openQuestDialog.
        return true;
    }

    /* ================= Progression des objectifs ================= */

    /** L'objectif {@code oi} est rempli ? (index hors bornes = considéré fait). */
    public static boolean isObjectiveComplete(ServerPlayer player, Quest q, PlayerQuests.Entry entry, int oi) {
        if (oi < 0 || oi >= q.objectives().size()) return true;
        Quest.Objective o = q.objectives().get(oi);
        // An amount of 0 or less still needs a progress of 1. Out-of-range indexes count as done.
        return objectiveProgress(player, o, entry, oi) >= Math.max(1, o.amount());
    }

    /** Progression (0..amount) d'un objectif cumulatif (kill/collect/goto). */
    public static int objectiveProgress(ServerPlayer player, Quest.Objective o, PlayerQuests.Entry entry, int oi) {
        // Collect progress is the live item count capped at the amount, not a stored counter, so
        // it drops again if the player loses the items. For example, amount 10 with 14 items held
        // gives 10.
        if (o.isCollect()) return Math.min(countItems(player, o.target()), Math.max(1, o.amount()));
        return entry == null ? 0 : entry.getObjProgress(oi);
    }

    /** Tous les objectifs complétés ? (une quête sans objectif est considérée complète). */
    public static boolean isQuestComplete(ServerPlayer player, Quest q, PlayerQuests.Entry entry) {
        if (q.objectives().isEmpty()) return true;
        for (int i = 0; i < q.objectives().size(); i++) {
            if (!isObjectiveComplete(player, q, entry, i)) return false;
        }
        return true;
    }

    /**
     * Index du premier objectif encore incomplet, ou -1 si tous le sont.
     * Sert de "pointeur" en mode {@code ordered=true} : seul cet objectif
     * progresse, les autres sont gardés en attente.
     */
    private static int firstIncomplete(ServerPlayer player, Quest q, PlayerQuests.Entry entry) {
        for (int i = 0; i < q.objectives().size(); i++) {
            if (!isObjectiveComplete(player, q, entry, i)) return i;
        }
        return -1;
    }

    /**
     * Vrai si l'objectif {@code oi} peut progresser dans cet instant. Sans
     * {@code ordered}, toute objective est libre. Avec {@code ordered}, seule
     * la première incomplete reçoit de nouvelles progressions - les autres
     * attendent leur tour.
     */
    private static boolean canProgress(ServerPlayer player, Quest q, PlayerQuests.Entry entry, int oi) {
        if (!q.ordered()) return true;
        // In ordered mode only the first incomplete objective may progress. Once all are done,
        // firstIncomplete returns -1 and no index matches.
        return oi == firstIncomplete(player, q, entry);
    }

    /** Nombre d'objectifs complétés (pour l'affichage du journal). */
    public static int currentProgress(ServerPlayer player, Quest q, PlayerQuests.Entry entry) {
        // This counts finished objectives, not units, so 7 of 10 kills adds nothing.
        int n = 0;
        for (int i = 0; i < q.objectives().size(); i++) {
            if (isObjectiveComplete(player, q, entry, i)) n++;
        }
        return n;
    }

    /**
     * Quand une entité meurt, on incrémente la progression des objectifs
     * "kill" correspondants.
     */
    public static void onEntityKilled(ServerPlayer player, ResourceLocation mobId) {
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        boolean changed = false;
        for (PlayerQuests.Entry entry : data.entries.values()) {
            if (entry.completed) continue;
            Quest q = QuestManager.INSTANCE.get(entry.questId);
            if (q == null) continue;
            for (int i = 0; i < q.objectives().size(); i++) {
                Quest.Objective o = q.objectives().get(i);
                if (!o.isKill()) continue;
                if (!canProgress(player, q, entry, i)) continue;
                ResourceLocation target = ResourceLocation.tryParse(o.target());
                int cur = entry.getObjProgress(i);
                // Kill progress stops at the configured amount, and extra kills of the same mob
                // are ignored. The target is parsed on every kill, so an unparsable id never
                // matches.
                if (target != null && target.equals(mobId) && cur < o.amount()) {
                    entry.setObjProgress(i, cur + 1);
                    changed = true;
                    // notifyObjective may complete an autoComplete quest right here. The
                    // tryAutoCompleteAll call below then skips it because it is already marked
                    // completed.
                    notifyObjective(player, q, entry);
                }
            }
        }
        if (changed) {
            player.setData(Attachments.PLAYER_QUESTS, data);
            sendReturnPoints(player);
            tryAutoCompleteAll(player);
        }
    }

    /**
     * Vérifie si le joueur se trouve dans le rayon d'un objectif "goto" et
     * valide sa progression.
     */
    public static void checkGotoQuests(ServerPlayer player) {
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        boolean changed = false;
        for (PlayerQuests.Entry entry : data.entries.values()) {
            if (entry.completed) continue;
            Quest q = QuestManager.INSTANCE.get(entry.questId);
            if (q == null) continue;
            for (int i = 0; i < q.objectives().size(); i++) {
                Quest.Objective o = q.objectives().get(i);
                if (!o.isGoto() || o.pos().isEmpty()) continue;
                if (!canProgress(player, q, entry, i)) continue;
                // A goto objective only moves from 0 to 1, so its notification fires once.
                if (entry.getObjProgress(i) >= 1) continue; // déjà atteint
                List<Double> p = o.pos().get();
                if (p.size() < 3) continue;
                double dx = player.getX() - p.get(0);
                double dy = player.getY() - p.get(1);
                double dz = player.getZ() - p.get(2);
                double r = o.radius();
                // The reach test is a 3D sphere. With radius 5, a player 4 blocks across and 4
                // blocks up (distance about 5.66) is still outside.
                if (dx * dx + dy * dy + dz * dz <= r * r) {
                    entry.setObjProgress(i, 1);
                    changed = true;
                    Notifier.success(player, Tr.key("questline.notif.location_reached"), q.name());
                    notifyObjective(player, q, entry);
                }
            }
        }
        // Waypoints and return points are resent on every call, even when nothing changed.
        if (changed) player.setData(Attachments.PLAYER_QUESTS, data);
        // Resync waypoints (le panneau ne montre que les objectifs incomplets)
        // et marqueurs "point de retour".
        sendGotoWaypoints(player);
        sendReturnPoints(player);
        // Auto-completion runs after the resync, and complete resends both lists itself.
        if (changed) tryAutoCompleteAll(player);
    }

    /**
     * Valide les objectifs TALK des quetes EN COURS dont le nom du
     * PNJ-cible correspond a ce PNJ (insensible a la casse).
     */
    public static void onTalkedToNpc(ServerPlayer player, String npcName) {
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        boolean changed = false;
        for (PlayerQuests.Entry entry : data.entries.values()) {
            if (entry.completed) continue;
            Quest q = QuestManager.INSTANCE.get(entry.questId);
            if (q == null) continue;
            for (int i = 0; i < q.objectives().size(); i++) {
                Quest.Objective o = q.objectives().get(i);
                if (!o.isTalk()) continue;
                if (!canProgress(player, q, entry, i)) continue;
                if (entry.getObjProgress(i) >= 1) continue;  // deja fait
                if (!o.target().equalsIgnoreCase(npcName)) continue;
                entry.setObjProgress(i, 1);
                changed = true;
                Notifier.success(player, Tr.key("questline.notif.objective_done"),
                        Tr.args("questline.notif.talked_to", npcName));
                notifyObjective(player, q, entry);
            }
        }
        if (changed) {
            player.setData(Attachments.PLAYER_QUESTS, data);
            sendReturnPoints(player);
            tryAutoCompleteAll(player);
        }
    }

    /** Notifie le joueur de l'avancée ; termine auto si tout est fini. */
    private static void notifyObjective(ServerPlayer player, Quest q, PlayerQuests.Entry entry) {
        if (isQuestComplete(player, q, entry)) {
            // Auto-complete : si la quete est marquee autoComplete, on finalise
            // immediatement (items debites, XP, recompenses).
            // Sinon on notifie au joueur de revenir au PNJ.
            if (q.autoComplete()) {
                // complete runs its own checks, removes collect items and resends the waypoint and
                // return lists.
                complete(player, entry.questId);
            } else {
                Notifier.success(player, Tr.key("questline.notif.objectives_done"),
                        q.name() + "\n" + Tr.key("questline.notif.return_to_npc"));
            }
        } else {
            int done = currentProgress(player, q, entry);
            Notifier.info(player, q.name(),
                    Tr.args("questline.notif.objectives_count", done, q.objectiveCount()));
        }
    }

    /**
     * Parcourt tous les entries actifs du joueur et finalise automatiquement
     * les quetes qui ont {@code autoComplete=true} et dont tous les
     * objectifs sont remplis. Utilise cote serveur juste apres une
     * progression (kill / talk / goto).
     */
    public static boolean tryAutoCompleteAll(ServerPlayer player) {
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        boolean any = false;
        // Copie des entrees : complete() modifie les donnees du joueur
        for (PlayerQuests.Entry entry : new ArrayList<>(data.entries.values())) {
            if (entry.completed) continue;
            Quest q = QuestManager.INSTANCE.get(entry.questId);
            if (q == null || !q.autoComplete()) continue;
            if (!isQuestComplete(player, q, entry)) continue;
            // complete rechecks everything and may still refuse, for example when collect items
            // cannot be removed. any is set either way.
            complete(player, entry.questId);
            any = true;
        }
        return any;
    }

    /* ================= Synchronisation waypoints (objectifs "où aller") ================= */

    /**
     * Envoie au client la liste des objectifs "goto" non atteints pour que
     * le panneau " Objectifs" du journal affiche les coordonnées. Format :
     * {@code nom|x|y|z|rayon}, entrées séparées par {@code ;}.
     */
    public static void sendGotoWaypoints(ServerPlayer player) {
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        StringBuilder sb = new StringBuilder();
        for (PlayerQuests.Entry entry : data.entries.values()) {
            if (entry.completed) continue; // terminée -> plus d'objectif où aller
            Quest q = QuestManager.INSTANCE.get(entry.questId);
            if (q == null) continue;
            for (int i = 0; i < q.objectives().size(); i++) {
                Quest.Objective o = q.objectives().get(i);
                if (!o.isGoto() || o.pos().isEmpty()) continue;
                if (!canProgress(player, q, entry, i)) continue; // mode ordered : seule la 1re incomplete compte
                if (entry.getObjProgress(i) >= 1) continue; // déjà atteint
                List<Double> p = o.pos().get();
                if (p.size() < 3) continue;
                if (sb.length() > 0) sb.append(";");
                // '|' and ';' separate fields and entries, so they are replaced in names.
                // Coordinates and radius are truncated toward zero, so -3.7 becomes -3.
                sb.append((o.target().isBlank() ? q.name() : o.target()).replace("|", " ").replace(";", " "))
                        .append("|")
                        .append((int) p.get(0).doubleValue()).append("|")
                        .append((int) p.get(1).doubleValue()).append("|")
                        .append((int) p.get(2).doubleValue()).append("|")
                        .append((int) o.radius());
            }
        }
        PacketDistributor.sendToPlayer(player, new Payloads.GotoWaypoints(sb.toString()));
    }

    /* ================= Point de retour (marqueur indique le PNJ-donneur) ================= */

    /**
     * Pousse au client la liste des PNJ-donneurs ou le joueur doit retourner
     * (quetes en cours dont tous les objectifs sont remplis). N'inclut que
     * les quetes dont la position du PNJ-donneur a ete enregistree
     * (entry.gx/y/z) au moment de l'acceptation.
     */
    public static void sendReturnPoints(ServerPlayer player) {
        PlayerQuests data = player.getData(Attachments.PLAYER_QUESTS);
        StringBuilder sb = new StringBuilder();
        for (PlayerQuests.Entry entry : data.entries.values()) {
            if (entry.completed) continue;
            if (!entry.hasGiver) continue; // pas encore enregistre -> skip
            Quest q = QuestManager.INSTANCE.get(entry.questId);
            if (q == null) continue;
            // Si toutes les objectives sont completes -> retour actif
            if (!isQuestComplete(player, q, entry)) continue;
            if (sb.length() > 0) sb.append(";");
            String label = (entry.giverName == null || entry.giverName.isEmpty())
                    ? q.name() : entry.giverName;
            // Same separator rule as the waypoints. Giver coordinates are truncated toward zero.
            sb.append(label.replace("|", " ").replace(";", " "))
                    .append("|").append((int) entry.gx)
                    .append("|").append((int) entry.gy)
                    .append("|").append((int) entry.gz);
        }
        PacketDistributor.sendToPlayer(player, new Payloads.ReturnPoints(sb.toString()));
    }

    /**
     * Au moment de l'acceptation : repere le PNJ-donneur le plus proche
     * (config contenant cette {@code questId}) pour memoriser sa position
     * de retour. Si aucun PNJ pas plus loin que ~12 blocs, l'entry reste
     * {@code hasGiver=false} (le marqueur ne s'affichera jamais pour cette
     * quete).
     */
    private static void rememberGiver(ServerPlayer player, PlayerQuests data, String questId) {
        PlayerQuests.Entry entry = data.get(questId);
        if (entry == null) return;
        net.minecraft.world.entity.Entity best = null;
        double bestD = Double.MAX_VALUE;
        // inflate gives a box, not a sphere: 12 blocks beyond the player's box on each axis. An
        // NPC in a corner of the box can be about 21 blocks away.
        var box = player.getBoundingBox().inflate(12.0);
        for (var ent : player.level().getEntities(player, box,
                e -> e instanceof LivingEntity)) {
            var attOpt = ent.getExistingData(Attachments.NPC_CONFIG);
            if (attOpt.isEmpty()) continue;
            NpcConfig cfg = attOpt.get();
            if (!cfg.questIds().contains(questId)) continue;
            double d = player.distanceToSqr(ent);
            // The nearest giver wins. Its label comes from the entity's custom name, not from
            // NpcConfig.displayName, and falls back to "PNJ".
            if (d < bestD) { bestD = d; best = ent; }
        }
        if (best != null) {
            entry.setGiver(best.getCustomName() != null ? best.getCustomName().getString() : "PNJ",
                    best.getX(), best.getY(), best.getZ());
        }
    }

    /* ================= Helpers ================= */

    public static boolean prerequisitesMet(PlayerQuests data, Quest quest) {
        for (String prereq : quest.prerequisites()) {
            if (!data.hasEverCompleted(prereq)) return false;
        }
        return true;
    }

    /**
     * Description condensée : utilisée pour les bulles et la ligne
     * "Objectif : ..." sous l'introduction. Pour les multi-objectifs elle
     * renvoie un message générique ; le détail == {@link #describeObjectivesMultiline}.
     */
    public static String describeObjective(Quest q) {
        // With no objectives, index 0 is out of range and the result is "".
        if (q.objectiveCount() <= 1) return describeObjectiveAt(q, 0);
        return Tr.args("questline.obj.count", q.objectiveCount());
    }

    /** Description d'UN objectif par index (vide si hors bornes). */
    private static String describeObjectiveAt(Quest q, int i) {
        if (i < 0 || i >= q.objectives().size()) return "";
        Quest.Objective o = q.objectives().get(i);
        return switch (o.type().toLowerCase()) {
            case "kill" -> Tr.args("questline.obj.kill", o.amount(), entityName(o.target()));
            case "collect" -> Tr.args("questline.obj.collect", o.amount(), itemName(o.target()));
            case "goto" -> o.pos().map(p -> {
                String coords = "(" + p.get(0).intValue() + ", "
                        + p.get(1).intValue() + ", " + p.get(2).intValue() + ")";
                return o.target().isBlank()
                        ? Tr.args("questline.obj.goto", coords)
                        : Tr.args("questline.obj.goto_named", o.target(), coords);
            }).orElse(o.target().isBlank()
                    ? Tr.key("questline.obj.goto_place")
                    : Tr.args("questline.obj.goto_to", o.target()));
            case "talk" -> Tr.args("questline.obj.talk", o.target());
            default -> o.type();
        };
    }

    /**
     * Liste les objectifs un par ligne, avec ta progression et une coche.
     * En mode {@code ordered}, les objectifs en attente sont affichés
     * avec un cadenas.
     */
    public static String describeObjectivesMultiline(ServerPlayer player, Quest q, PlayerQuests.Entry entry) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < q.objectives().size(); i++) {
            Quest.Objective o = q.objectives().get(i);
            boolean done = entry != null && isObjectiveComplete(player, q, entry, i);
            // Without an entry (intro or restart), nothing is shown as done or locked. In ordered
            // mode, every incomplete objective except the first is shown locked.
            boolean locked = q.ordered() && !done && entry != null && i != firstIncomplete(player, q, entry);
            String prefix = done ? "&a✔ " : (locked ? "&8🔒 " : "&e▢ ");
            String desc = describeObjectiveAt(q, i);
            String suffix = "";
            if (o.isKill() || o.isCollect()) {
                // Progress reads 0 before acceptance. For collect objectives it is the capped live
                // count.
                int p = entry == null ? 0 : objectiveProgress(player, o, entry, i);
                suffix = " &7(" + p + "/" + o.amount() + ")";
            }
            if (sb.length() > 0) sb.append("\n");
            sb.append(prefix).append("&r").append(desc).append(suffix).append("&r");
        }
        return sb.toString();
    }

    public static String itemName(String id) {
        Item item = itemFromId(id);
        return item == null ? id : "{t:" + item.getDescriptionId() + "}";
    }

    public static String entityName(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return id;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(rl);
        if (type == null) return id;
        return "{t:" + type.getDescriptionId() + "}";
    }

    /**
     * Exécute les commandes de la section {@code rewardCommands} de la
     * quête avec le joueur comme entité source (position et monde du
     * joueur), au niveau de permission 4. Un {@code /} en tête est retiré
     * et {@code {player}} est remplacé par le nom du joueur.
     *
     * <p>Échec d'une commande individuelle = loggé en WARN, on continue
     * avec les autres. Le joueur ne perçoit pas la commande (output
     * suppressé via {@code withSuppressedOutput}).
     */
    private static void runRewardCommands(ServerPlayer player, Quest q) {
        if (q.rewardCommands() == null || q.rewardCommands().isEmpty()) return;
        net.minecraft.server.MinecraftServer server = player.getServer();
        if (server == null) return;
        // Commands run at permission level 4 from the player's position and level. Output is
        // suppressed, so the player sees nothing.
        net.minecraft.commands.CommandSourceStack src = server.createCommandSourceStack()
                .withEntity(player)
                .withPosition(player.position())
                .withLevel(player.serverLevel())
                .withPermission(4)
                .withSuppressedOutput();
        com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher =
                server.getCommands().getDispatcher();
        for (String raw : q.rewardCommands()) {
            if (raw == null || raw.isBlank()) continue;
            String cmd = raw.trim();
            // Brigadier parses commands without the leading slash.
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            // Substitution de la variable {player}
            cmd = cmd.replace("{player}", player.getGameProfile().getName());
            try {
                // Parse avec la source construite ci-dessus, puis execution
                com.mojang.brigadier.ParseResults<net.minecraft.commands.CommandSourceStack> parsed =
                        dispatcher.parse(cmd, src);
                server.getCommands().performCommand(parsed, cmd);
                Questline.LOGGER.info("[Questline] Recompense commande executee pour {} (quete {}) : {}",
                        player.getGameProfile().getName(), q.name(), cmd);
            } catch (Exception e) {
                Questline.LOGGER.warn("[Questline] Echec commande-recompense '{}' : {}", cmd, e.getMessage());
            }
        }
    }

    public static String describeRewards(Quest q) {
        StringBuilder sb = new StringBuilder();
        for (Quest.Reward r : q.rewards()) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(r.count()).append(" x ").append(itemName(r.item()));
        }
        if (q.rewardXp() > 0) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(q.rewardXp()).append(" XP");
        }
        return sb.toString();
    }

    private static List<ItemStack> countableStacks(ServerPlayer player) {
        List<ItemStack> all = new ArrayList<>();
        // Armor slots are not included, so worn items never count toward collect objectives.
        all.addAll(player.getInventory().items);
        all.addAll(player.getInventory().offhand);
        return all;
    }

    private static int countItems(ServerPlayer player, String itemId) {
        Item item = itemFromId(itemId);
        if (item == null) return 0;
        int total = 0;
        for (ItemStack s : countableStacks(player)) {
            if (s.is(item)) total += s.getCount();
        }
        return total;
    }

    private static boolean removeItems(ServerPlayer player, String itemId, int amount) {
        // The count check runs before any stack is touched, so a short count never removes a
        // partial amount.
        if (countItems(player, itemId) < amount) return false;
        Item item = itemFromId(itemId);
        int remaining = amount;
        // The list holds the inventory's own stack objects, so shrink edits the inventory
        // directly. Main slots are drained before the offhand.
        for (ItemStack s : countableStacks(player)) {
            if (remaining <= 0) break;
            if (s.is(item)) {
                int take = Math.min(remaining, s.getCount());
                s.shrink(take);
                remaining -= take;
            }
        }
        return remaining <= 0;
    }

    private static ItemStack makeStack(String itemId, int count) {
        Item item = itemFromId(itemId);
        if (item == null) {
            Questline.LOGGER.warn("[Questline] Item de recompense inconnu : {}", itemId);
            return ItemStack.EMPTY;
        }
        return new ItemStack(item, count);
    }

    private static Item itemFromId(String itemId) {
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        if (rl == null) return null;
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The item registry returns air for unknown ids. Air therefore means "unknown" unless the
        // id literally names minecraft:air.
        if (item == Items.AIR && !itemId.equals("minecraft:air")) return null;
        return item;
    }

    /* ================= Cooldowns ================= */

    /** @return les secondes Unix actuelles (système, UTC). */
    public static long nowSeconds() {
        // Cooldowns follow wall-clock time, so changing the server clock shortens or lengthens
        // them.
        return System.currentTimeMillis() / 1000L;
    }

    /** Format compact adapté aux durées courtes (h, m, s). */
    public static String formatDuration(long seconds) {
        // Examples: 45 gives "45s", 125 gives "2m 5s", and 3725 gives "1h 2m", with the seconds
        // dropped.
        if (seconds < 60) return seconds + "s";
        long m = seconds / 60, s = seconds % 60;
        if (m < 60) return m + "m " + s + "s";
        long h = m / 60;
        m = m % 60;
        return h + "h " + m + "m";
    }
}
