/*
 * Persists dynamic quests as one JSON file each under the world's questline/quests folder. save
 * and delete turn an id into a file name with the same slug rule that normalizeId uses. loadAll
 * rebuilds each id as questline: plus the file name without .json, so an id made by normalizeId
 * comes back unchanged after a save and reload.
 */
package com.obrizo.questline.quest;

import com.obrizo.questline.Questline;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Stockage persistant des quetes DYNAMIQUES, une par fichier JSON dans
 * {@code <monde>/questline/quests/}. Le nom de fichier derive de l'identifiant
 * normalise (ex. "questline:la_mine" -> "la_mine.json").
 */
public class QuestStorage {

    /**
     * Every public method calls this, so the folder is created on demand. If creating it fails,
     * the error is only logged and the path is still returned. loadAll then finds no folder and
     * returns an empty map, and save fails its write and returns false.
     */
    private static Path questsDir(MinecraftServer server) {
        Path dir = server.getWorldPath(LevelResource.ROOT).resolve("questline").resolve("quests");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            Questline.LOGGER.error("[Questline] Impossible de creer le dossier des quetes : {}", e.getMessage());
        }
        return dir;
    }

    /** Charge toutes les quetes dynamiques persistees. */
    public static Map<String, Quest> loadAll(MinecraftServer server) {
        Map<String, Quest> out = new LinkedHashMap<>();
        Path dir = questsDir(server);
        if (!Files.isDirectory(dir)) return out;
        // try-with-resources closes the stream that Files.list opens. Files.list sets no fixed
        // order, so the map's order follows whatever order the file system lists the files in.
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                // Each file is parsed in its own try, so one unreadable file is logged and skipped
                // while the others still load.
                try {
                    Quest quest = QuestJson.questFromJson(Files.readString(p));
                    String fileName = p.getFileName().toString();
                    // Example: la_mine.json gives the base la_mine and the key questline:la_mine.
                    // Only the questline prefix is restored, whatever namespace the id had when it
                    // was saved.
                    String base = fileName.substring(0, fileName.length() - ".json".length());
                    out.put("questline:" + base, quest);
                } catch (Exception e) {
                    Questline.LOGGER.error("[Questline] Quete dynamique illisible ({}) : {}", p, e.getMessage());
                }
            });
        } catch (IOException e) {
            Questline.LOGGER.error("[Questline] Lecture du dossier des quetes echouee : {}", e.getMessage());
        }
        return out;
    }

    /** Cree ou ecrase le fichier d'une quete dynamique. Retourne true si ecrit. */
    public static boolean save(MinecraftServer server, String id, Quest quest) {
        Path dir = questsDir(server);
        String fileName = idToFileName(id);
        try {
            // writeString creates the file or truncates an existing one, so saving an existing id
            // replaces its earlier content.
            Files.writeString(dir.resolve(fileName), QuestJson.questToJson(quest));
            return true;
        } catch (IOException e) {
            Questline.LOGGER.error("[Questline] Sauvegarde de la quete {} echouee : {}", id, e.getMessage());
            return false;
        }
    }

    /** Supprime le fichier d'une quete dynamique. Retourne true si supprime. */
    public static boolean delete(MinecraftServer server, String id) {
        Path dir = questsDir(server);
        try {
            // deleteIfExists returns false instead of throwing when the file is already absent.
            return Files.deleteIfExists(dir.resolve(idToFileName(id)));
        } catch (IOException e) {
            Questline.LOGGER.error("[Questline] Suppression de la quete {} echouee : {}", id, e.getMessage());
            return false;
        }
    }

    private static String idToFileName(String id) {
        // Keeps only the part after the first colon, lower-cases it, and turns every character
        // outside a-z, 0-9 and underscore into an underscore: "questline:La Mine" gives
        // la_mine.json.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return path.toLowerCase().replaceAll("[^a-z0-9_]", "_") + ".json";
    }

    /** Normalise un identifiant (prefixe questline:, slug minuscule). */
    public static String normalizeId(String id) {
        // Same slug rule as idToFileName. "Ma Mine-2" has no colon and becomes
        // questline:ma_mine_2, and "a:b:c" keeps b:c and becomes questline:b_c.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return "questline:" + path.toLowerCase().replaceAll("[^a-z0-9_]", "_");
    }
}
