package com.obrizo.questline.gui;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.JournalData;
import com.obrizo.questline.quest.Quest;
import com.obrizo.questline.quest.QuestActions;
import com.obrizo.questline.quest.QuestManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Opens the quest journal (Livre de quêtes) for a player.
 * Compiles snapshot of active + completed quests and dispatches via Payloads.OpenJournal.
 */
public class QuestJournal {

    /**
     * Open the quest journal UI for a player.
     * Compiles: active quests, completed quests, and progress snapshot.
     * Sends the payload to client for rendering.
     */
    public static void open(ServerPlayer sp) {
        PlayerQuests pq = sp.getData(Attachments.PLAYER_QUESTS);
        List<JournalData.Line> lines = new ArrayList<>();
        for (PlayerQuests.Entry e : pq.entries.values()) {
            Quest q = QuestManager.INSTANCE.get(e.questId);
            // Entries whose quest id no longer resolves in QuestManager are skipped, so the
            // journal shows no line for a quest that is no longer loaded.
            if (q == null) continue;
            int cur = QuestActions.currentProgress(sp, q, e);
            // The max is at least 1 even for a quest with no objectives, and cur is capped to it,
            // so the progress shown never exceeds the max; e.g. cur 3 against 2 objectives shows
            // 2/2.
            int max = Math.max(1, q.objectiveCount());
            boolean ready = QuestActions.isQuestComplete(sp, q, e);
            // 2 means completed, 1 means objectives met but not yet completed, 0 means in
            // progress; completed takes priority over ready.
            int state = e.completed ? 2 : (ready ? 1 : 0);
            lines.add(new JournalData.Line(
                e.questId,
                q.name(),
                QuestActions.describeObjectivesMultiline(sp, q, e),
                Math.min(cur, max), max,
                state,
                e.timesCompleted
            ));
        }
        JournalData data = new JournalData(lines);
        PacketDistributor.sendToPlayer(sp, new Payloads.OpenJournal(data.toJson()));
    }
}
