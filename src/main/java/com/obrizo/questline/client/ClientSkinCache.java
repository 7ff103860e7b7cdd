package com.obrizo.questline.client;

import com.obrizo.questline.Questline;

import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Skins des PNJ recus du serveur (SkinPayload), par entite, et leurs textures telechargees. */
public class ClientSkinCache {

    /** url is "default" for the game's default skin, or the address of a PNG. */
    public record Skin(String url, boolean slim) {}

    private static final Map<UUID, Skin> SKINS = new ConcurrentHashMap<>();
    /** Textures registered per URL, and the URLs already asked for (a failed download is not retried). */
    private static final Map<String, ResourceLocation> TEXTURES = new ConcurrentHashMap<>();
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    /** Numbers the downloaded textures, one id per URL. */
    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger();

    public static void accept(UUID entityId, String url, boolean slim) {
        // An empty url clears the skin, so the NPC is drawn with its own model again.
        if (url == null || url.isEmpty()) SKINS.remove(entityId);
        else SKINS.put(entityId, new Skin(url, slim));
    }

    public static Skin get(UUID entityId) {
        return SKINS.get(entityId);
    }

    /**
     * The texture to draw: the default skin for "default", and for a URL its downloaded texture once
     * ready. The first call starts the download off the render thread; until it is registered, and
     * for good if it fails, the default skin is used.
     */
    public static ResourceLocation texture(Skin skin) {
        if (skin.url().equalsIgnoreCase("default")) return DefaultPlayerSkin.getDefaultTexture();
        ResourceLocation ready = TEXTURES.get(skin.url());
        if (ready != null) return ready;
        if (REQUESTED.add(skin.url())) CompletableFuture.runAsync(() -> download(skin.url()));
        return DefaultPlayerSkin.getDefaultTexture();
    }

    private static void download(String url) {
        try {
            URLConnection c = URI.create(url).toURL().openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            NativeImage image;
            try (InputStream in = c.getInputStream()) {
                image = NativeImage.read(in);
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("questline", "skins/" + NEXT_TEXTURE.getAndIncrement());
            // Textures are registered on the game thread.
            Minecraft.getInstance().execute(() -> {
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
                TEXTURES.put(url, id);
            });
        } catch (Exception e) {
            Questline.LOGGER.warn("[Questline] Skin PNJ illisible {} : {}", url, e.toString());
        }
    }
}
