/*
 * Parses the server's return-point string into Point records and publishes them in the volatile
 * points field, which QuestMinimap reads each frame.
 */
package com.obrizo.questline.client;

import java.util.ArrayList;
import java.util.List;

/** Points de retour recus sous forme texte ("nom|x|y|z" separes par ';'). */
public class ReturnPointClient {

    public record Point(String name, double x, double y, double z) {}

    public static volatile List<Point> points = new ArrayList<>();

    /**
     * Builds a fresh list and assigns it at the end, so null or empty input clears all points.
     * Entries with fewer than four '|' fields or an unparsable number are dropped:
     * "Camp|10|64|-5;bad" yields one point.
     */
    public static void accept(String data) {
        List<Point> out = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (String entry : data.split(";")) {
                if (entry.isEmpty()) continue;
                String[] p = entry.split("\\|", -1);
                if (p.length < 4) continue;
                try {
                    out.add(new Point(p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])));
                } catch (Exception ignored) {
                }
            }
        }
        points = out;
    }
}
