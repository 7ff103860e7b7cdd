package com.obrizo.questline.quest;

import com.obrizo.questline.Questline;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Registre des quetes : fusion des quetes DATAPACK (lecture seule) et des
 * quetes DYNAMIQUES (stockees en JSON dans le monde, creees depuis l'admin).
 * En cas d'identifiant en double, la quete dynamique l'emporte.
 */
public class QuestManager extends SimpleJsonResourceReloadListener {

    /**
     * Field ids and values are written with pretty printing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final QuestManager INSTANCE = new QuestManager();

    /**
     * Every change replaces merged with a freshly built map rather than editing it in place.
     */
    private Map<String, Quest> datapackQuests = new LinkedHashMap<>();
    private Map<String, Quest> dynamicQuests = new LinkedHashMap<>();
    private Map<String, Quest> merged = new LinkedHashMap<>();
    private MinecraftServer server;

    public QuestManager() {
        super(GSON, "questline_quests");
    }

    /* ------------------------------------------------------------- datapack */

    /** Charge les quetes depuis le datapack (/reload). */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Quests are parsed into a new map that replaces the old one whole, so a reload drops
        // quests removed from the datapack. Keys are full resource ids, such as
        // "questline:la_mine".
        Map<String, Quest> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : resources.entrySet()) {
            ResourceLocation id = entry.getKey();
            try {
                Quest quest = Quest.CODEC.parse(JsonOps.INSTANCE, entry.getValue()).getOrThrow();
                loaded.put(id.toString(), quest);
            } catch (Exception e) {
                Questline.LOGGER.error("[Questline] Quete datapack illisible {} : {}", id, e.getMessage());
            }
        }
        this.datapackQuests = loaded;
        rebuildMerged();
        Questline.LOGGER.info("[Questline] {} quete(s) datapack chargee(s).", loaded.size());
    }

    /* -------------------------------------------------------- cycle serveur */

    /** Appele au demarrage du serveur (charge les quetes dynamiques du monde). */
    public void onServerStart(MinecraftServer server) {
        this.server = server;
        this.dynamicQuests = QuestStorage.loadAll(server);
        rebuildMerged();
        Questline.LOGGER.info("[Questline] {} quete(s) dynamique(s) chargee(s).", dynamicQuests.size());
    }

    /** Appele a l'arret du serveur. */
    public void onServerStop() {
        this.server = null;
    }

    /**
     * Datapack entries go in first so putAll lets a dynamic quest replace one with the same id.
     * LinkedHashMap keeps the datapack position for a replaced key, and new dynamic ids come
     * after.
     */
    private void rebuildMerged() {
        Map<String, Quest> all = new LinkedHashMap<>(datapackQuests);
        all.putAll(dynamicQuests); // le dynamique ecrase le datapack
        this.merged = all;
    }

    /* ------------------------------------------------------------------- API */

    public Quest get(String id) {
        return merged.get(id);
    }

    public boolean exists(String id) {
        return merged.containsKey(id);
    }

    /** Table des quetes visibles (datapack + dynamique, fusionnees). */
    public Map<String, Quest> all() {
        return merged;
    }

    /** Indique si la quete est dynamique (donc editable depuis l'admin). */
    public boolean isDynamic(String id) {
        return dynamicQuests.containsKey(id);
    }

    /* ------------------------------------------------------ creation/edition */

    /**
     * Cree ou remplace une quete dynamique (persistee) sous son identifiant
     * normalise. Retourne false si le serveur n'est pas disponible ou si
     * l'ecriture du fichier echoue.
     */
    public boolean createOrUpdate(String id, Quest quest) {
        // server is null before onServerStart and after onServerStop, and nothing is persisted
        // then.
        if (server == null) return false;
        // Normalizing makes the map key match the one loadAll rebuilds from the file name. For
        // example, "Questline:La Mine" becomes "questline:la_mine".
        String norm = QuestStorage.normalizeId(id);
        // A failed write leaves the in-memory quests as they were.
        if (!QuestStorage.save(server, norm, quest)) return false;
        dynamicQuests.put(norm, quest);
        rebuildMerged();
        return true;
    }

    /**
     * Supprime une quete dynamique. Une quete datapack ne peut etre supprimee.
     */
    public boolean delete(String id) {
        if (server == null) return false;
        // The id is not normalized here and must match the stored key exactly. Datapack-only ids
        // return false. Deleting a dynamic quest that overrode a datapack quest makes the datapack
        // version visible again.
        if (!dynamicQuests.containsKey(id)) return false;
        QuestStorage.delete(server, id);
        dynamicQuests.remove(id);
        rebuildMerged();
        return true;
    }
}
