/*
 * Parses a server-sent string of ';'-separated "name|x|y|z|radius" entries into a new list of
 * waypoints, then publishes it by swapping the shared static reference.
 */
package com.obrizo.questline.client;

import java.util.ArrayList;
import java.util.List;

/** Client-side cache of waypoints parsed from "name|x|y|z|radius" entries separated by ';'. */
public class WaypointClient {

    public record Waypoint(String name, double x, double y, double z, int radius) {}

    /**
     * accept never edits a published list; it builds a new one and replaces this volatile
     * reference, so other threads see the new list.
     */
    public static volatile List<Waypoint> waypoints = new ArrayList<>();

    public static void accept(String data) {
        List<Waypoint> list = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (String entry : data.split(";")) {
                String[] parts = entry.split("\\|");
                // Entries with fewer than five fields are skipped; fields after the fifth are
                // ignored.
                if (parts.length < 5) continue;
                // An entry with any unparsable number is dropped alone; the rest still load.
                try {
                    // x and z get 0.5 added, so "10" becomes 10.5; y is used as sent.
                    list.add(new Waypoint(parts[0], Double.parseDouble(parts[1]) + 0.5,
                            Double.parseDouble(parts[2]), Double.parseDouble(parts[3]) + 0.5,
                            Integer.parseInt(parts[4])));
                } catch (NumberFormatException ignored) {}
            }
        }
        waypoints = list;
    }
}
