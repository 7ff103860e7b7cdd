package com.obrizo.questline.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serialisation JSON ↔ {@link Quest}. On passe par les Codec DFU (appliques a
 * JsonElement via JsonOps) et on delegue la mise en forme a Gson pretty-print.
 */
public class QuestJson {

    /**
     * Output is pretty-printed, unlike the compact Gson used in DialogData and JournalData.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static String questToJson(Quest quest) {
        JsonElement el = Quest.CODEC.encodeStart(JsonOps.INSTANCE, quest).getOrThrow();
        return GSON.toJson(el);
    }

    public static Quest questFromJson(String json) {
        JsonElement el = JsonParser.parseString(json);
        // This throws on malformed JSON and on codec errors. onSaveQuest catches both.
        return Quest.CODEC.parse(JsonOps.INSTANCE, el).getOrThrow();
    }

    /** Map id-quete → Quest, pour l'ecran admin. */
    public static final Codec<Map<String, Quest>> MAP_CODEC =
            Codec.unboundedMap(Codec.STRING, Quest.CODEC);

    public static String mapToJson(Map<String, Quest> quests) {
        JsonElement el = MAP_CODEC.encodeStart(JsonOps.INSTANCE, quests).getOrThrow();
        return GSON.toJson(el);
    }

    public static Map<String, Quest> mapFromJson(String json) {
        // Null or empty input gives an empty map. The result is always a new, mutable
        // LinkedHashMap.
        if (json == null || json.isEmpty()) return new LinkedHashMap<>();
        JsonElement el = JsonParser.parseString(json);
        // A single invalid quest makes getOrThrow throw for the whole map.
        return new LinkedHashMap<>(MAP_CODEC.parse(JsonOps.INSTANCE, el).getOrThrow());
    }
}
