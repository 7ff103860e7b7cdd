package com.obrizo.questline.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks which players currently have a quest dialog open and which NPC
 * (if any) was the source.
 *
 * Sessions expire after {@link #TIMEOUT_SECONDS}.
 */
public final class DialogSessions {
    /** @param npcUuid null when there is no source NPC */
    public record Session(String questId, UUID npcUuid, long openedAtSeconds) {
        public boolean hasNpc() { return npcUuid != null; }
    }

    /**
     * 5 minutes, i.e. 300 seconds.
     */
    public static final long TIMEOUT_SECONDS = 5L * 60L;
    /** Maximum distance (blocks squared) between player and tracked NPC for an action to be allowed. */
    public static final double MAX_NPC_DISTANCE_SQ = 256.0; // 16 blocks

    /**
     * One session per player; opening a new dialog replaces the previous session.
     */
    private static final Map<UUID, Session> OPEN = new ConcurrentHashMap<>();

    private DialogSessions() {}

    public static void open(ServerPlayer player, String questId, UUID npcUuid) {
        OPEN.put(player.getUUID(), new Session(questId, npcUuid, nowSeconds()));
    }

    /** Returns and removes the session if it matches {@code questId} and has not expired. */
    public static Session consume(ServerPlayer player, String questId) {
        // Removed before any check, so a session is single-use: a wrong quest id or expired
        // session is discarded too.
        Session s = OPEN.remove(player.getUUID());
        if (s == null) return null;
        if (!s.questId().equals(questId)) return null;
        // Compared in whole seconds of wall-clock time; a session exactly 300 s old is still
        // accepted.
        if (nowSeconds() - s.openedAtSeconds() > TIMEOUT_SECONDS) return null;
        return s;
    }

    public static void clear(ServerPlayer player) { OPEN.remove(player.getUUID()); }
    public static void clear(UUID uuid) { OPEN.remove(uuid); }

    private static long nowSeconds() { return System.currentTimeMillis() / 1000L; }
}
