package com.obrizo.questline.client.gui;

import com.obrizo.questline.Questline;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.DialogData;
import com.obrizo.questline.quest.JournalData;
import com.obrizo.questline.quest.Quest;
import com.obrizo.questline.quest.QuestJson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Pont client : reçoit les données du serveur et ouvre / met à jour les écrans de quêtes.
 */
public class ClientAdminBridge {

    /** Progression complète visible par l'admin (id -> quête). */
    public static Map<String, Quest> quests = new LinkedHashMap<>();

    /** PNJ en cours d'édition (null si aucun). */
    public static UUID currentNpc = null;
    public static String currentNpcConfigJson = "";

    /** Réception des données admin : met à jour l'état et ouvre / rafraîchit l'éditeur. */
    public static void openOrUpdate(Payloads.AdminData data) {
        // If parsing fails, the error is logged and the admin sees an empty list rather than stale
        // quests.
        try {
            quests = QuestJson.mapFromJson(data.questsJson());
        } catch (Exception e) {
            Questline.LOGGER.warn("[Questline] Donnees admin illisibles : {}", e.getMessage());
            quests = new LinkedHashMap<>();
        }
        UUID none = new UUID(0L, 0L);
        currentNpc = (data.npcUuid().equals(none)) ? null : data.npcUuid();
        currentNpcConfigJson = data.npcConfigJson();

        Minecraft mc = Minecraft.getInstance();
        // An open admin screen is rebuilt in place, which keeps its current page. Otherwise a new
        // one is opened.
        if (mc.screen instanceof AdminScreen as) {
            as.refresh();
        } else {
            mc.setScreen(new AdminScreen());
        }
    }

    public static void openJournal(String json) {
        // A parse failure only logs, and the current screen stays open.
        try {
            JournalData data = JournalData.fromJson(json);
            Minecraft.getInstance().setScreen(new JournalScreen(data));
        } catch (Exception e) {
            Questline.LOGGER.warn("[Questline] Journal illisible : {}", e.getMessage());
        }
    }

    public static void openDialog(String json) {
        try {
            DialogData data = DialogData.fromJson(json);
            Minecraft.getInstance().setScreen(new DialogScreen(data));
        } catch (Exception e) {
            Questline.LOGGER.warn("[Questline] Dialogue illisible : {}", e.getMessage());
        }
    }

    public static void openQuestMenu(UUID npc, String json) {
        try {
            Minecraft.getInstance().setScreen(new QuestMenuScreen(npc, json));
        } catch (Exception e) {
            Questline.LOGGER.warn("[Questline] Menu de quetes illisible : {}", e.getMessage());
        }
    }

    /**
     * Names are split on '|', blank entries are dropped and the rest trimmed. Null or empty input
     * gives an empty list.
     */
    public static void openPlayers(String names) {
        List<String> list = new ArrayList<>();
        if (names != null && !names.isEmpty()) {
            for (String s : names.split("\\|")) { if (!s.isBlank()) list.add(s.trim()); }
        }
        Minecraft mc = Minecraft.getInstance();
        // An open player screen receives the new list instead of being replaced.
        if (mc.screen instanceof PlayerManageScreen pm) pm.update(list);
        else mc.setScreen(new PlayerManageScreen(list));
    }
}
