package com.obrizo.questline.quest;

import com.obrizo.questline.Questline;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * Donnees relayees serveur -> client pour le deroulement du dialogue en GUI.
 * Encodee en JSON (champ String du payload) via Codec.
 */
public record DialogData(
        String npcName,
        String npcColor,
        String questId,       // quete concernee
        int mode,             // mode d'affichage du dialogue
        List<String> pages,   // pages de texte affichees
        String objective,     // description d'objectif
        int current, int goal,
        boolean canRepeat,
        String extra) {       // donnee complementaire selon l'objectif

    /**
     * Every field is required, so a payload missing any of them fails to parse and fromJson falls
     * back. The field order must match the record components for DialogData::new.
     */
    public static final Codec<DialogData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("npcName").forGetter(DialogData::npcName),
            Codec.STRING.fieldOf("npcColor").forGetter(DialogData::npcColor),
            Codec.STRING.fieldOf("questId").forGetter(DialogData::questId),
            Codec.INT.fieldOf("mode").forGetter(DialogData::mode),
            Codec.STRING.listOf().fieldOf("pages").forGetter(DialogData::pages),
            Codec.STRING.fieldOf("objective").forGetter(DialogData::objective),
            Codec.INT.fieldOf("current").forGetter(DialogData::current),
            Codec.INT.fieldOf("goal").forGetter(DialogData::goal),
            Codec.BOOL.fieldOf("canRepeat").forGetter(DialogData::canRepeat),
            Codec.STRING.fieldOf("extra").forGetter(DialogData::extra)
    ).apply(i, DialogData::new));

    private static final Gson GSON = new Gson();

    public String toJson() {
        // The output is compact Gson. getOrThrow throws if encoding fails.
        JsonElement el = CODEC.encodeStart(JsonOps.INSTANCE, this).getOrThrow();
        return GSON.toJson(el);
    }

    /** Parsing tolerant : des donnees illisibles ne doivent
     *  pas crasher le client — on retombe sur un defaut valide. */
    public static DialogData fromJson(String json) {
        // Null or empty input falls back without logging.
        if (json == null || json.isEmpty()) return fallback();
        try {
            JsonElement el = JsonParser.parseString(json);
            // Well-formed JSON that fails the codec falls back through result() without logging.
            // Text that is not JSON throws and is logged below.
            return CODEC.parse(JsonOps.INSTANCE, el).result().orElseGet(DialogData::fallback);
        } catch (Exception e) {
            Questline.LOGGER.warn(
                    "[Questline] Dialogue PNJ illisible (serveur trop ancien ?) : {}", e.getMessage());
            return fallback();
        }
    }

    private static DialogData fallback() {
        // The fallback has mode 1, a single all_done page, goal 0 and an empty quest id.
        return new DialogData("PNJ", "white", "", 1,
                List.of(Tr.key("questline.dialog.all_done")), "", 0, 0, false, "");
    }
}
