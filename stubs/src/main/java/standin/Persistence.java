// Stand-in host (not the real game): saves players and entities, with their serializable attachments, as JSON in the world folder.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Writes non-player entities to entities.json and each player to playerdata/<uuid>.json as
 * pretty-printed JSON, and reads them back when the host starts and when a player joins. common
 * and restoreCommon handle the position, rotation, name and attachments that both kinds share.
 * Attachments go through each type's codec with JsonOps. Host calls saveEntities on stop,
 * savePlayer on leave, loadPlayer on join and copyOnDeath on respawn.
 */
final class Persistence {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("Persistence");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private Persistence() {}

    static void saveEntities(ServerLevel level, Path worldDir) {
        JsonArray all = new JsonArray();
        for (Entity e : level.allEntities()) {
            if (e instanceof ServerPlayer) continue;
            JsonObject o = common(e);
            o.addProperty("type", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            o.addProperty("uuid", e.getStringUUID());
            if (e instanceof LivingEntity l) o.addProperty("health", l.getHealth());
            if (e instanceof Mob m) {
                o.addProperty("noAi", m.isNoAi());
                o.addProperty("persistent", m.isPersistenceRequired());
            }
            if (e instanceof ItemEntity item) o.add("item", stack(item.getItem()));
            all.add(o);
        }
        write(worldDir.resolve("entities.json"), all);
    }

    static void loadEntities(ServerLevel level, Path worldDir) {
        JsonElement json = read(worldDir.resolve("entities.json"));
        if (json == null) return;
        for (JsonElement el : json.getAsJsonArray()) {
            JsonObject o = el.getAsJsonObject();
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(o.get("type").getAsString()));
            Entity e = type.create(level);
            if (e == null) continue;
            e.setUUID(UUID.fromString(o.get("uuid").getAsString()));
            restoreCommon(e, o);
            if (e instanceof LivingEntity l && o.has("health")) l.setHealth(o.get("health").getAsFloat());
            if (e instanceof Mob m) {
                m.setNoAi(o.get("noAi").getAsBoolean());
                if (o.get("persistent").getAsBoolean()) m.setPersistenceRequired();
            }
            if (e instanceof ItemEntity item) item.setItem(stack(o.getAsJsonObject("item")));
            level.addFreshEntity(e);
        }
    }

    static void savePlayer(ServerPlayer p, Path worldDir) {
        JsonObject o = common(p);
        o.addProperty("name", p.getGameProfile().getName());
        o.addProperty("health", p.getHealth());
        o.addProperty("selected", p.getInventory().selected);
        o.add("items", stacks(p.getInventory().items));
        o.add("offhand", stacks(p.getInventory().offhand));
        o.addProperty("xpLevel", p.experienceLevel);
        o.addProperty("xpTotal", p.totalExperience);
        o.addProperty("xpProgress", p.experienceProgress);
        o.addProperty("creative", p.isCreative());
        write(worldDir.resolve("playerdata").resolve(p.getStringUUID() + ".json"), o);
    }

    static void loadPlayer(ServerPlayer p, Path worldDir) {
        JsonElement json = read(worldDir.resolve("playerdata").resolve(p.getStringUUID() + ".json"));
        if (json == null) return;
        JsonObject o = json.getAsJsonObject();
        restoreCommon(p, o);
        p.setHealth(o.get("health").getAsFloat());
        p.getInventory().selected = o.get("selected").getAsInt();
        restoreStacks(p.getInventory().items, o.getAsJsonArray("items"));
        restoreStacks(p.getInventory().offhand, o.getAsJsonArray("offhand"));
        p.experienceLevel = o.get("xpLevel").getAsInt();
        p.totalExperience = o.get("xpTotal").getAsInt();
        p.experienceProgress = o.get("xpProgress").getAsFloat();
        p.setCreative(o.get("creative").getAsBoolean());
    }

    /** As NeoForge does on respawn: each copyOnDeath attachment goes through its codec into the new player. */
    static void copyOnDeath(ServerPlayer from, ServerPlayer to) {
        JsonObject saved = attachments(from);
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachmentMap().entrySet()) {
            if (!e.getKey().copyOnDeath()) continue;
            String key = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey()).toString();
            restoreAttachment(to, e.getKey(), saved.get(key));
        }
    }

    private static JsonObject common(Entity e) {
        JsonObject o = new JsonObject();
        JsonArray pos = new JsonArray();
        pos.add(e.getX());
        pos.add(e.getY());
        pos.add(e.getZ());
        o.add("pos", pos);
        o.addProperty("yRot", e.getYRot());
        o.addProperty("xRot", e.getXRot());
        o.addProperty("noGravity", e.isNoGravity());
        if (e.getCustomName() != null) {
            o.addProperty("customName", e.getCustomName().getString());
            // A custom name is stored as its plain string plus at most one colour, so other
            // styling, or a translated name, comes back as flat literal text.
            TextColor c = e.getCustomName().getStyle().getColor();
            if (c != null) o.addProperty("customNameColor", c.getValue());
        }
        o.addProperty("customNameVisible", e.isCustomNameVisible());
        o.add("attachments", attachments(e));
        return o;
    }

    private static void restoreCommon(Entity e, JsonObject o) {
        JsonArray pos = o.getAsJsonArray("pos");
        e.moveTo(pos.get(0).getAsDouble(), pos.get(1).getAsDouble(), pos.get(2).getAsDouble(), o.get("yRot").getAsFloat(), o.get("xRot").getAsFloat());
        e.setNoGravity(o.get("noGravity").getAsBoolean());
        if (o.has("customName")) {
            Style style = o.has("customNameColor") ? Style.EMPTY.withColor(TextColor.fromRgb(o.get("customNameColor").getAsInt())) : Style.EMPTY;
            e.setCustomName(Component.literal(o.get("customName").getAsString()).withStyle(style));
        }
        e.setCustomNameVisible(o.get("customNameVisible").getAsBoolean());
        JsonObject att = o.getAsJsonObject("attachments");
        for (String key : att.keySet()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null) LOGGER.warn("Unknown attachment type {} dropped", key);
            else restoreAttachment(e, type, att.get(key));
        }
    }

    @SuppressWarnings("unchecked")
    private static JsonObject attachments(AttachmentHolder holder) {
        JsonObject out = new JsonObject();
        for (Map.Entry<AttachmentType<?>, Object> e : holder.attachmentMap().entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) e.getKey();
            if (type.codec() == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            out.add(id.toString(), type.codec().encodeStart(JsonOps.INSTANCE, e.getValue()).getOrThrow());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void restoreAttachment(AttachmentHolder holder, AttachmentType<?> type, JsonElement json) {
        AttachmentType<Object> t = (AttachmentType<Object>) type;
        if (t.codec() == null || json == null) return;
        t.codec().parse(JsonOps.INSTANCE, json).result().ifPresentOrElse(v -> holder.setData(t, v),
                () -> LOGGER.warn("Could not read attachment {}", NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type)));
    }

    /**
     * Stacks keep only the item id and count, so any other data on a stack is lost on save, unlike
     * the game, which saves a stack's other data as well.
     */
    private static JsonObject stack(ItemStack s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
        o.addProperty("count", s.getCount());
        return o;
    }

    private static ItemStack stack(JsonObject o) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(o.get("id").getAsString())), o.get("count").getAsInt());
    }

    private static JsonArray stacks(NonNullList<ItemStack> list) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEmpty()) continue;
            JsonObject o = stack(list.get(i));
            o.addProperty("slot", i);
            out.add(o);
        }
        return out;
    }

    private static void restoreStacks(NonNullList<ItemStack> list, JsonArray saved) {
        for (JsonElement el : saved) list.set(el.getAsJsonObject().get("slot").getAsInt(), stack(el.getAsJsonObject()));
    }

    private static void write(Path file, JsonElement json) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Could not save {}: {}", file, e.getMessage());
        }
    }

    private static JsonElement read(Path file) {
        if (!Files.isRegularFile(file)) return null;
        try {
            return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOGGER.error("Could not read {}: {}", file, e.getMessage());
            return null;
        }
    }
}
