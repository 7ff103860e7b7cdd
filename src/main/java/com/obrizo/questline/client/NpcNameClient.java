package com.obrizo.questline.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Noms des PNJ recus du serveur : entrees separees par \u001e, champs par \u001f
 * (uuid, nom, couleur, mode d'affichage), comme QuestEvents les ecrit.
 */
public class NpcNameClient {

    public record Entry(String name, String color, int nameMode) {}

    public static volatile Map<UUID, Entry> names = new HashMap<>();

    public static void accept(String data) {
        Map<UUID, Entry> out = new HashMap<>();
        if (data != null && !data.isEmpty()) {
            for (String entry : data.split("\u001e")) {
                // The -1 limit keeps an empty colour field; entries with fewer than 4 fields or a bad
                // uuid or mode are skipped.
                String[] f = entry.split("\u001f", -1);
                if (f.length < 4) continue;
                try {
                    out.put(UUID.fromString(f[0]), new Entry(f[1], f[2], Integer.parseInt(f[3])));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        names = out;
    }

    /** The entry for that NPC, or null when the server sent no name for it. */
    public static Entry get(UUID uuid) {
        return names.get(uuid);
    }
}
