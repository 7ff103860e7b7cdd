package com.obrizo.questline.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Marqueurs de quete des PNJ recus sous forme texte ("uuid:marqueur" separes par ';'). */
public class NpcMarkerClient {

    /**
     * Replaced as a whole on each update, like the other client stores, so the render thread never
     * sees a half-filled map.
     */
    public static volatile Map<UUID, Integer> markers = new HashMap<>();

    public static void accept(String data) {
        Map<UUID, Integer> out = new HashMap<>();
        if (data != null && !data.isEmpty()) {
            for (String entry : data.split(";")) {
                // The uuid itself has no ':', so the last one separates the marker. Malformed
                // entries are skipped.
                int sep = entry.lastIndexOf(':');
                if (sep <= 0) continue;
                try {
                    out.put(UUID.fromString(entry.substring(0, sep)), Integer.parseInt(entry.substring(sep + 1)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // Null or empty data clears every marker.
        markers = out;
    }

    /** 0 = no marker, 1 = available, 2 = to turn in / talk, 3 = in progress. */
    public static int get(UUID uuid) {
        return markers.getOrDefault(uuid, 0);
    }
}
