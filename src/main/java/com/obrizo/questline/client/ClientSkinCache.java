package com.obrizo.questline.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Skins des PNJ recus du serveur (SkinPayload), par entite. */
public class ClientSkinCache {

    /** url is "default" for the game's default skin, or the address of a PNG. */
    public record Skin(String url, boolean slim) {}

    private static final Map<UUID, Skin> SKINS = new ConcurrentHashMap<>();

    public static void accept(UUID entityId, String url, boolean slim) {
        // An empty url clears the skin, so the NPC is drawn with its own model again.
        if (url == null || url.isEmpty()) SKINS.remove(entityId);
        else SKINS.put(entityId, new Skin(url, slim));
    }

    public static Skin get(UUID entityId) {
        return SKINS.get(entityId);
    }
}
