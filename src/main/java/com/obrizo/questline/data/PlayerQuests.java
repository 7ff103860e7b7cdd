/*
 * Keeps one player's quest progress as a mutable map from quest id to Entry, plus a flag for
 * whether the journal was given. Entry stores per-objective counts, with objective 0 mirrored into
 * the flat progress field, and also completion state, a completion counter and the giver's
 * position. The codec saves entries as a list and rebuilds the map from each entry's questId.
 * start creates or rewinds an entry.
 */
package com.obrizo.questline.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-player quest progress, keyed questId -> Entry.
 * Entry holds progress (flat), per-objective progress (objProgress list), completed, lastCompleted
 * and timesCompleted (completion counter), plus the quest giver's name and position.
 */
public class PlayerQuests {
    /**
     * State of one accepted quest. Its fields are public and are changed in place, so an Entry
     * returned by get reflects later updates.
     */
    public static class Entry {
        public String questId;
        public int progress;
        public List<Integer> objProgress;
        public boolean completed;
        public long lastCompleted;
        public int timesCompleted;
        public String giverName;
        /**
         * These coordinates mean something only while hasGiver is true. setGiver sets all of them
         * together, and a new entry starts with zeros and hasGiver false.
         */
        public double gx, gy, gz;
        public boolean hasGiver;

        public Entry(String questId, int progress, List<Integer> objProgress, boolean completed, long lastCompleted, int timesCompleted, String giverName, double gx, double gy, double gz, boolean hasGiver) {
            this.questId = questId;
            this.progress = progress;
            // Copies into a new ArrayList so setObjProgress can grow it, even when the codec
            // passes in the immutable List.of() default.
            this.objProgress = objProgress == null ? new ArrayList<>() : new ArrayList<>(objProgress);
            this.completed = completed;
            this.lastCompleted = lastCompleted;
            this.timesCompleted = timesCompleted;
            this.giverName = giverName == null ? "" : giverName;
            this.gx = gx;
            this.gy = gy;
            this.gz = gz;
            this.hasGiver = hasGiver;
        }

        public int getObjProgress(int index) {
            // Data holding only the flat progress field has an empty list, so objective 0 falls
            // back to progress. For example, progress 3 with [] gives index 0 → 3 and index 1 → 0.
            if (index == 0 && objProgress.isEmpty()) return progress;
            return (index < 0 || index >= objProgress.size()) ? 0 : objProgress.get(index);
        }

        /**
         * Pads with zeros up to index, so setting index 2 on an empty list gives [0, 0, value].
         */
        public void setObjProgress(int index, int value) {
            while (objProgress.size() <= index) objProgress.add(0);
            objProgress.set(index, value);
            // Keeps progress equal to objective 0 so both read paths agree.
            if (index == 0) this.progress = value;
        }

        public void setGiver(String name, double x, double y, double z) {
            this.giverName = name == null ? "" : name;
            this.gx = x;
            this.gy = y;
            this.gz = z;
            this.hasGiver = true;
        }

        /**
         * Only questId is required; every other field has a default, so partial entries still
         * decode.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("questId").forGetter(e -> e.questId),
            Codec.INT.optionalFieldOf("progress", 0).forGetter(e -> e.progress),
            Codec.INT.listOf().optionalFieldOf("objProgress", List.of()).forGetter(e -> e.objProgress),
            Codec.BOOL.optionalFieldOf("completed", false).forGetter(e -> e.completed),
            Codec.LONG.optionalFieldOf("lastCompleted", 0L).forGetter(e -> e.lastCompleted),
            Codec.INT.optionalFieldOf("timesCompleted", 0).forGetter(e -> e.timesCompleted),
            Codec.STRING.optionalFieldOf("giverName", "").forGetter(e -> e.giverName),
            Codec.DOUBLE.optionalFieldOf("gx", 0.0).forGetter(e -> e.gx),
            Codec.DOUBLE.optionalFieldOf("gy", 0.0).forGetter(e -> e.gy),
            Codec.DOUBLE.optionalFieldOf("gz", 0.0).forGetter(e -> e.gz),
            Codec.BOOL.optionalFieldOf("hasGiver", false).forGetter(e -> e.hasGiver)
        ).apply(inst, Entry::new));
    }

    public final Map<String, Entry> entries;
    // Whether the player has already received the journal.
    public boolean receivedJournal;

    public PlayerQuests(Map<String, Entry> entries, boolean receivedJournal) {
        this.entries = entries;
        this.receivedJournal = receivedJournal;
    }

    public PlayerQuests(Map<String, Entry> entries) {
        this(entries, false);
    }

    public PlayerQuests() {
        this(new HashMap<>(), false);
    }

    /**
     * Map keys are not stored. On decode, an entry whose questId repeats replaces the earlier one.
     */
    public static final Codec<PlayerQuests> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(pq -> new ArrayList<>(pq.entries.values())),
        Codec.BOOL.optionalFieldOf("receivedJournal", false).forGetter(pq -> pq.receivedJournal)
    ).apply(inst, (entries, received) -> {
        Map<String, Entry> map = new HashMap<>();
        for (Entry e : entries) map.put(e.questId, e);
        return new PlayerQuests(map, received);
    }));

    public Entry get(String questId) {
        return entries.get(questId);
    }

    public boolean hasAccepted(String questId) {
        return entries.containsKey(questId);
    }

    // Has the player completed this quest at least once, ever (counter > 0)?
    public boolean hasEverCompleted(String questId) {
        Entry e = entries.get(questId);
        return e != null && e.timesCompleted > 0;
    }

    /**
     * Reflects only the current run: start clears completed but leaves timesCompleted.
     */
    public boolean isCompletedNow(String questId) {
        Entry e = entries.get(questId);
        return e != null && e.completed;
    }

    /**
     * A restart keeps timesCompleted, lastCompleted and giver data, and resets only progress and
     * completion.
     */
    public void start(String questId) {
        Entry e = entries.get(questId);
        if (e == null) {
            entries.put(questId, new Entry(questId, 0, new ArrayList<>(), false, 0, 0, "", 0, 0, 0, false));
        } else {
            e.progress = 0;
            e.objProgress = new ArrayList<>(); // restarting rewinds every objective
            e.completed = false;
        }
    }
}
