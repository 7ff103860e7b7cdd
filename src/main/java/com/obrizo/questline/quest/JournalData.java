/*
 * Carries the quest journal as a list of lines, each holding a quest id, name, objective text,
 * progress counts, state and completion count. The record is encoded to JSON text through Mojang
 * codecs and decoded back the same way. toJson runs the codec and then Gson. fromJson parses the
 * text and decodes it, turning empty input or a codec rejection into an empty journal.
 */
package com.obrizo.questline.quest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * Contenu du journal relaye serveur -> client, encode en JSON (String du
 * payload, comme DialogData).
 */
public record JournalData(List<Line> lines) {

    /** questId est encode sous la cle "id" (vide si absente). */
    public record Line(String questId, String name, String objective,
                       int current, int goal, int state, int timesDone) {
        /**
         * Only "id" may be absent, defaulting to empty; the other six fields are required, and a
         * line missing any of them fails the whole list.
         */
        public static final Codec<Line> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("id", "").forGetter(Line::questId),
                Codec.STRING.fieldOf("name").forGetter(Line::name),
                Codec.STRING.fieldOf("objective").forGetter(Line::objective),
                Codec.INT.fieldOf("current").forGetter(Line::current),
                Codec.INT.fieldOf("goal").forGetter(Line::goal),
                Codec.INT.fieldOf("state").forGetter(Line::state),
                Codec.INT.fieldOf("timesDone").forGetter(Line::timesDone)
        ).apply(i, Line::new));
    }

    public static final Codec<JournalData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Line.CODEC.listOf().fieldOf("lines").forGetter(JournalData::lines)
    ).apply(i, JournalData::new));

    private static final Gson GSON = new Gson();

    public String toJson() {
        // getOrThrow throws if encoding fails instead of returning partial JSON.
        JsonElement el = CODEC.encodeStart(JsonOps.INSTANCE, this).getOrThrow();
        return GSON.toJson(el);
    }

    public static JournalData fromJson(String json) {
        if (json == null || json.isEmpty()) return new JournalData(List.of());
        // Text that is not valid JSON throws from parseString and is not caught here.
        JsonElement el = JsonParser.parseString(json);
        // result() is empty on any decode error, so one bad line discards every line, not only
        // itself.
        return CODEC.parse(JsonOps.INSTANCE, el).result().orElse(new JournalData(List.of()));
    }
}
