package com.obrizo.questline.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-NPC configuration. questIds holds 0+ quest IDs; an NPC with an empty
 * list is not a quest giver. displayName overrides the entity's rendered
 * name when non-empty. nameColor is a color keyword (red/green/...) or hex
 * like "#ff8800" — resolved to a chat Style by NameUtil.styleFromColor. skinUrl
 * is the skin the entity should adopt ("" = keep default). slim=true means the
 * slim arm layout. repeatable defaults to false. cooldownSec is the cooldown
 * in seconds for repeatable quests. frozen and invulnerable are entity flags
 * (both false in EMPTY, both true in createDefaultNpc).
 * nameMode controls when the name shows above the NPC: 0=always (default),
 * 1=midway, 2=nearby, 3=on hover, 4=never. doneMessage is the line the NPC says
 * once its quests are done.
 * All fields are optional in the codec so older data without them still loads.
 */
public record NpcConfig(
        List<String> questIds, String displayName, String nameColor, String skinUrl, boolean slim,
        boolean repeatable, int cooldownSec, boolean frozen, boolean invulnerable,
        int nameMode, String doneMessage) {

    /** Name-display modes (see nameMode in the record doc). */
    public static final int NAME_ALWAYS = 0;
    public static final int NAME_MIDWAY = 1;
    public static final int NAME_NEARBY = 2;
    public static final int NAME_HOVER  = 3;
    public static final int NAME_NEVER  = 4;
    /**
     * NAME_MODES is the count of modes, not a mode. withNameMode wraps modulo it, so a new mode
     * must come before it and raise it.
     */
    public static final int NAME_MODES  = 5;

    /**
     * Also the fallback in fromJson. It differs from createDefaultNpc only in frozen and
     * invulnerable.
     */
    public static final NpcConfig EMPTY = new NpcConfig(List.of(), "", "white", "", false, false, 0, false, false, NAME_ALWAYS, "");

    // Defaults for a new NPC: frozen and invulnerable.
    public static NpcConfig createDefaultNpc() {
        return new NpcConfig(List.of(), "", "white", "", false, false, 0, true, true, NAME_ALWAYS, "");
    }

    /**
     * Missing frozen/invulnerable decode as false, matching EMPTY rather than createDefaultNpc, so
     * older saved NPCs load unfrozen and vulnerable.
     */
    public static final Codec<NpcConfig> CODEC =
            RecordCodecBuilder.create(inst -> inst.group(
                    Codec.STRING.listOf().optionalFieldOf("questIds", List.of()).forGetter(NpcConfig::questIds),
                    Codec.STRING.optionalFieldOf("displayName", "").forGetter(NpcConfig::displayName),
                    Codec.STRING.optionalFieldOf("nameColor", "white").forGetter(NpcConfig::nameColor),
                    Codec.STRING.optionalFieldOf("skinUrl", "").forGetter(NpcConfig::skinUrl),
                    Codec.BOOL.optionalFieldOf("slim", false).forGetter(NpcConfig::slim),
                    Codec.BOOL.optionalFieldOf("repeatable", false).forGetter(NpcConfig::repeatable),
                    Codec.INT.optionalFieldOf("cooldownSec", 0).forGetter(NpcConfig::cooldownSec),
                    Codec.BOOL.optionalFieldOf("frozen", false).forGetter(NpcConfig::frozen),
                    Codec.BOOL.optionalFieldOf("invulnerable", false).forGetter(NpcConfig::invulnerable),
                    Codec.INT.optionalFieldOf("nameMode", NAME_ALWAYS).forGetter(NpcConfig::nameMode),
                    Codec.STRING.optionalFieldOf("doneMessage", "").forGetter(NpcConfig::doneMessage)
            ).apply(inst, NpcConfig::new));

    /**
     * Stores the list as passed. addQuest and removeQuest hand it a fresh copy.
     */
    public NpcConfig withQuests(List<String> questIds) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    public NpcConfig withName(String displayName) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    public NpcConfig withColor(String nameColor) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    public NpcConfig withSkin(String skinUrl, boolean slim) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    public NpcConfig withRepeatable(boolean repeatable) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    public NpcConfig withCooldown(int cooldownSec) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    public NpcConfig withFrozen(boolean frozen) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    public NpcConfig withInvulnerable(boolean invulnerable) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode, doneMessage);
    }

    /**
     * Java % keeps the dividend's sign, so the second +NAME_MODES is needed. With 5 modes: -1
     * gives 4, 5 gives 0, 7 gives 2.
     */
    public NpcConfig withNameMode(int nameMode) {
        // Clamp into [0, NAME_MODES) with wrap-around so cycling forward/back is trivial.
        int m = ((nameMode % NAME_MODES) + NAME_MODES) % NAME_MODES;
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, m, doneMessage);
    }

    /**
     * null becomes "", as the STRING codec cannot encode null and toJson would throw.
     */
    public NpcConfig withDoneMessage(String doneMessage) {
        return new NpcConfig(questIds, displayName, nameColor, skinUrl, slim, repeatable, cooldownSec, frozen, invulnerable, nameMode,
                doneMessage == null ? "" : doneMessage);
    }

    /** Adds a quest to the quest list (no-op if null, empty or already present). */
    public NpcConfig addQuest(String questId) {
        // Duplicates are rejected, so each id appears at most once, kept in insertion order.
        if (questId == null || questId.isEmpty() || questIds.contains(questId)) return this;
        List<String> newList = new ArrayList<>(questIds);
        newList.add(questId);
        return withQuests(newList);
    }

    /** Removes a quest from the quest list (no-op if not present). */
    public NpcConfig removeQuest(String questId) {
        if (!questIds.contains(questId)) return this;
        List<String> newList = new ArrayList<>(questIds);
        // questId is a String, so this is remove(Object): it drops the first match, not an index.
        newList.remove(questId);
        return withQuests(newList);
    }

    /** True if this NPC hands out at least one quest. */
    public boolean isQuestGiver() { return questIds != null && !questIds.isEmpty(); }

    // JSON serialization helpers.
    public static String toJson(NpcConfig config) {
        // Throws if encoding fails instead of returning partial JSON.
        var json = CODEC.encodeStart(JsonOps.INSTANCE, config).getOrThrow();
        return new Gson().toJson(json);
    }

    public static NpcConfig fromJson(String json) {
        if (json == null || json.isEmpty()) return EMPTY;
        // Malformed JSON text throws here. Only codec decode errors reach the EMPTY fallback
        // below.
        var element = JsonParser.parseString(json);
        // Any decode error discards the whole config and yields EMPTY.
        return CODEC.parse(JsonOps.INSTANCE, element)
                .result().orElse(EMPTY);
    }
}
