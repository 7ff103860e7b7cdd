/*
 * Connects NeoForge server events to the quest logic for entities that carry an NpcConfig
 * attachment. Such NPCs are shielded from damage and targeting, right-clicks on them open dialog
 * or admin tools, and kills, logins and a once-per-second player tick feed quest progress. The
 * tick scans nearby NPCs and builds name and marker strings and skin keys. It sends each one only
 * when it differs from what that player last received, and keeps those values in three per-player
 * maps that are emptied on logout. QuestManager is registered as a reload listener and is told
 * when the server starts and stops.
 */
package com.obrizo.questline.events;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.item.ModItems;
import com.obrizo.questline.network.DialogSessions;
import com.obrizo.questline.network.Notifier;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.QuestActions;
import com.obrizo.questline.quest.QuestJson;
import com.obrizo.questline.quest.QuestManager;
import com.obrizo.questline.quest.Tr;
import com.obrizo.questline.skin.SkinPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Glue entre le monde (NeoForge events) et {@link QuestActions} + payloads
 * réseau.
 */
@EventBusSubscriber(modid = "questline")
public class QuestEvents {

    // ------------------------------------------------------------------
    // Invulnérabilité PNJ — bloque tout dégât entrant.
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onNpcIncomingDamage(LivingIncomingDamageEvent event) {
        // Entities without an NpcConfig pass untouched; getExistingData returns empty instead of
        // creating the attachment, so plain mobs never gain one here.
        LivingEntity entity = event.getEntity();
        Optional<NpcConfig> opt = entity.getExistingData(Attachments.NPC_CONFIG);
        if (opt.isEmpty()) return;
        if (opt.get().invulnerable()) {
            // A projectile source is traced back to its owning mob; otherwise the source itself
            // must be the mob. In either case the target is cleared only if it is still this NPC,
            // so a mob that has switched targets keeps its new one.
            event.setCanceled(true);
            // Le mob qui visait ce PNJ (tireur ou mêlée) abandonne sa cible.
            Entity src = event.getSource().getEntity();
            if (src instanceof Projectile proj && proj.getOwner() instanceof Mob shooter) {
                if (shooter.getTarget() == entity) {
                    shooter.setTarget(null);
                }
            } else if (src instanceof Mob melee && melee.getTarget() == entity) {
                melee.setTarget(null);
            }
        }
    }

    // ------------------------------------------------------------------
    // Invulnérabilité PNJ — bloque TOUT ciblage en amont.
    // En annulant le changement de cible, les mobs ne peuvent pas
    // prendre le PNJ pour cible.
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Runs only on the server. A null new target means the mob is dropping its target, which
        // is always allowed.
        if (event.getEntity().level().isClientSide()) return;
        var newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget == null) return;
        Optional<NpcConfig> opt = newTarget.getExistingData(Attachments.NPC_CONFIG);
        if (opt.isEmpty()) return;
        if (opt.get().invulnerable()) {
            // Cancelling keeps the mob's previous target. A mob that already held the NPC as its
            // target is handled by the sweep in applyNpcNamesNearby.
            event.setCanceled(true);
        }
    }

    // ------------------------------------------------------------------
    // Server lifecycle
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // Enregistre le QuestManager comme reload listener (appelé au démarrage et sur /reload).
        event.addListener(QuestManager.INSTANCE);
    }

    /**
     * Start and stop are forwarded to the QuestManager singleton, which also gets reload callbacks
     * through the listener above.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        QuestManager.INSTANCE.onServerStart(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        QuestManager.INSTANCE.onServerStop();
    }

    // ------------------------------------------------------------------
    // Right-click PNJ (quest-giver ou cible d'un talk) → dialogue.
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract interact) {
        // The wand check comes first and covers any living entity, so an admin clicking a non-NPC
        // gets a warning instead of the normal interaction. Only without the wand are non-NPC
        // clicks left alone.
        if (handleWandInteract(interact, interact.getTarget(), interact.getHand())) {
            interact.setCanceled(true);
            interact.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (!isNpc(interact.getTarget())) return;
        // Admin : en tenant la wand, on édite le PNJ sans lancer de dialogue.
        if (holdsAdminWand(interact.getEntity())) return;
        // Cancelling with SUCCESS consumes the click so the entity's own interaction does not also
        // run.
        interact.setCanceled(true);
        interact.setCancellationResult(InteractionResult.SUCCESS);
        handleNpcInteract(interact, interact.getTarget(), interact.getHand());
    }

    /**
     * Same flow as onInteractEntity for the position-specific interaction event, so an NPC click
     * is caught whichever event fires.
     */
    @SubscribeEvent
    public static void onInteractEntitySpecific(PlayerInteractEvent.EntityInteractSpecific specific) {
        if (handleWandInteract(specific, specific.getTarget(), specific.getHand())) {
            specific.setCanceled(true);
            specific.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (!isNpc(specific.getTarget())) return;
        if (holdsAdminWand(specific.getEntity())) return;
        specific.setCanceled(true);
        specific.setCancellationResult(InteractionResult.SUCCESS);
        handleNpcInteract(specific, specific.getTarget(), specific.getHand());
    }

    /** Pouvoir admin : interaction avec un PNJ tenant la wand. */
    private static boolean handleWandInteract(PlayerInteractEvent event, Entity target, InteractionHand hand) {
        // Returns false only when the wand is not in the main hand or the target is not living.
        // Every other path returns true, so the caller consumes the click even when nothing is
        // done here (client side, off hand, missing permission, non-NPC).
        if (!holdsAdminWand(event.getEntity())) return false;
        if (!(target instanceof LivingEntity living)) return false;
        // On the client the click is consumed without acting, so both sides cancel the interaction
        // while only the server does the work.
        if (event.getLevel().isClientSide()) return true;
        // Off-hand events are swallowed so that one click acts only once.
        if (hand != InteractionHand.MAIN_HAND) return true;
        if (!(event.getEntity() instanceof ServerPlayer player)) return true;
        // Requires operator permission level 2. Other wand holders only get a warning.
        if (!player.hasPermissions(2)) {
            Notifier.warn(player,
                    Tr.key("questline.notif.no_access.title"),
                    Tr.key("questline.notif.no_access.msg"));
            return true;
        }
        Optional<NpcConfig> opt = living.getExistingData(Attachments.NPC_CONFIG);
        if (opt.isEmpty()) {
            Notifier.warn(player,
                    Tr.key("questline.notif.not_npc.title"),
                    Tr.key("questline.notif.not_npc.msg"));
            return true;
        }
        // A shift-click sends every loaded quest as JSON, plus the NPC's UUID and its config as
        // JSON, to the admin client for editing. A plain click only turns the NPC toward the
        // player.
        if (player.isShiftKeyDown()) {
            PacketDistributor.sendToPlayer(player, new Payloads.AdminData(
                    QuestJson.mapToJson(QuestManager.INSTANCE.all()),
                    living.getUUID(),
                    NpcConfig.toJson(opt.get())
            ));
        } else {
            // Clic sans shift : force le PNJ à te regarder.
            ModItems.facePlayer(living, player);
        }
        return true;
    }

    /**
     * Only the main hand is checked, so a wand held in the off hand triggers neither admin path.
     */
    private static boolean holdsAdminWand(net.minecraft.world.entity.player.Player player) {
        return player.getMainHandItem().is(ModItems.ADMIN_WAND.get());
    }

    /** Any entity with an NpcConfig: a quest giver, or an NPC named by a talk objective. */
    private static boolean isNpc(Entity entity) {
        return entity instanceof LivingEntity living
                && living.getExistingData(Attachments.NPC_CONFIG).isPresent();
    }

    private static void handleNpcInteract(PlayerInteractEvent event, Entity target, InteractionHand hand) {
        // These checks repeat those in the callers because the method is entered from two events.
        // The same client-side and main-hand rules keep the talk from being counted twice.
        if (!(target instanceof LivingEntity living)) return;
        NpcConfig cfg = living.getExistingData(Attachments.NPC_CONFIG).orElse(null);
        if (cfg == null) return;
        if (event.getLevel().isClientSide()) return;
        if (hand != InteractionHand.MAIN_HAND) return;
        // The name reported for the talk falls back from the config's displayName to the entity's
        // custom name, then to "PNJ". For example, an empty displayName on an entity custom-named
        // Bob reports Bob.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Toute interaction avec un PNJ compte comme une discussion avec ce PNJ.
        String npcName = cfg.displayName().isEmpty()
                ? (living.hasCustomName() ? living.getCustomName().getString() : "PNJ")
                : cfg.displayName();
        // Every main-hand interaction with an NPC counts, including repeated clicks.
        QuestActions.onTalkedToNpc(player, npcName);

        // The talk is recorded before the dialog opens.
        QuestActions.openDialog(player, cfg, living.getUUID());
    }

    // ------------------------------------------------------------------
    // Kill
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only deaths whose responsible entity is a ServerPlayer count. The victim is reported by
        // its entity type registry id, such as minecraft:zombie.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        QuestActions.onEntityKilled(player, BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()));
    }

    // ------------------------------------------------------------------
    // Premiere connexion : le joueur recoit son journal une seule fois.
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerLoggedIn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        var data = sp.getData(Attachments.PLAYER_QUESTS);
        // getData creates the attachment with defaults if it is missing. The receivedJournal flag
        // then makes this run once per player.
        if (data.receivedJournal) return;
        var journal = new net.minecraft.world.item.ItemStack(ModItems.QUEST_JOURNAL.get());
        // Inventaire plein : le journal tombe aux pieds du joueur, comme les recompenses.
        if (!sp.getInventory().add(journal)) sp.drop(journal, false);
        // The flag is set after the journal is given, whether it landed in the inventory or was
        // dropped, and setData writes the attachment back.
        data.receivedJournal = true;
        sp.setData(Attachments.PLAYER_QUESTS, data);
    }

    // ------------------------------------------------------------------
    // Quest Line — cleanup des sessions/caches à la déco.
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerLoggedOut(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Dialog sessions are cleared only for server players, but all three send caches are
        // cleared by UUID. The next tick after reconnecting then resends names, markers and skins.
        if (event.getEntity() instanceof ServerPlayer sp) {
            DialogSessions.clear(sp);
        }
        UUID id = event.getEntity().getUUID();
        LAST_MARKERS.remove(id);
        LAST_NAMES.remove(id);
        LAST_SKINS.remove(id);
    }

    // ------------------------------------------------------------------
    // Quest Line — resync des skins quand un joueur arrive à portée.
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
        // When a player starts tracking an NPC with a non-empty skin URL, the skin is sent
        // directly. The LAST_SKINS check is bypassed, so a client that just received the entity
        // always gets its skin.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        Optional<NpcConfig> opt = target.getExistingData(Attachments.NPC_CONFIG);
        if (opt.isEmpty()) return;
        NpcConfig cfg = opt.get();
        if (cfg.skinUrl() == null || cfg.skinUrl().isEmpty()) return;
        SkinPayload.sendTo(player, target, cfg.skinUrl(), cfg.slim());
    }

    // ------------------------------------------------------------------
    // Quest Line — tick joueur
    // ------------------------------------------------------------------
    /**
     * Tick joueur (une fois par seconde) utilisé pour :
     *   - détecter l'arrivée à une position (GOTO_LOCATION) ;
     *   - auto-complete : tenter de valider chaque quête active sur le prochain objectif ;
     *   - synchroniser noms, marqueurs et skins des PNJ proches.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs once every 20 ticks, about one second. The quest checks run before the NPC sync, so
        // markers reflect progress made in this same pass.
        if (player.tickCount % 20 != 0) return;
        QuestActions.checkGotoQuests(player);
        QuestActions.tryAutoCompleteAll(player);
        applyNpcNamesNearby(player);
    }

    /** Dernier état envoyé à chaque joueur, pour n'envoyer que les changements. */
    private static final Map<UUID, String> LAST_MARKERS = new ConcurrentHashMap<>();
    /**
     * Holds the last encoded name string sent to each player. LAST_MARKERS does the same for
     * markers.
     */
    private static final Map<UUID, String> LAST_NAMES = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to NPC UUID to skin key, meaning URL plus slim flag, as last seen for
     * that player.
     */
    private static final Map<UUID, Map<UUID, String>> LAST_SKINS = new ConcurrentHashMap<>();
    /** Période de renvoi forcé des skins, même inchangés. */
    private static final int SKIN_FORCE_RESEND_TICKS = 600;

    private static void applyNpcNamesNearby(ServerPlayer player) {
        // Grows the player's box by 48 blocks on every side.
        AABB area = player.getBoundingBox().inflate(48.0);
        StringBuilder markers = new StringBuilder();
        StringBuilder names = new StringBuilder();
        Map<UUID, String> skins = new HashMap<>();
        // This is null on the first run after login or logout cleanup, so every nearby skin is
        // sent then.
        Map<UUID, String> previousSkins = LAST_SKINS.get(player.getUUID());
        boolean forceResend = player.tickCount % SKIN_FORCE_RESEND_TICKS == 0;

        // getEntities excludes the player passed as the first argument.
        for (Entity e : player.level().getEntities(player, area, e -> e instanceof LivingEntity)) {
            LivingEntity living = (LivingEntity) e;
            Optional<NpcConfig> opt = living.getExistingData(Attachments.NPC_CONFIG);
            if (opt.isEmpty()) continue;
            NpcConfig cfg = opt.get();

            // Noms : entrées séparées par \u001e, champs par \u001f.
            if (!cfg.displayName().isEmpty()) {
                // Entries are joined by the ASCII record separator and fields by the unit
                // separator, in the order UUID, displayName, color and nameMode. A null color is
                // written as white. NPCs without a displayName are left out.
                if (names.length() > 0) names.append('\u001e');
                names.append(living.getStringUUID()).append('\u001f')
                        .append(cfg.displayName()).append('\u001f')
                        .append(cfg.nameColor() == null ? "white" : cfg.nameColor()).append('\u001f')
                        .append(cfg.nameMode());
            }

            // Only markers above 0 are kept. Two NPCs with markers 1 and 2 encode as
            // "uuidA:1;uuidB:2".
            int marker = QuestActions.markerFor(player, cfg);
            if (marker > 0) {
                if (markers.length() > 0) markers.append(";");
                markers.append(living.getStringUUID()).append(":").append(marker);
            }

            if (living instanceof Mob mob) {
                // A frozen mob has AI and gravity turned off, and its motion and movement inputs
                // are zeroed on every run. A non-frozen NPC has both flags cleared, whatever set
                // them.
                if (cfg.frozen()) {
                    if (!mob.isNoAi()) mob.setNoAi(true);
                    if (!mob.isNoGravity()) mob.setNoGravity(true);
                    mob.setDeltaMovement(0.0, 0.0, 0.0);
                    mob.setXxa(0.0F);
                    mob.setYya(0.0F);
                    mob.setZza(0.0F);
                } else {
                    if (mob.isNoAi()) mob.setNoAi(false);
                    if (mob.isNoGravity()) mob.setNoGravity(false);
                }
            }

            // The custom name is rewritten only when its text differs from displayName. A change
            // of nameColor alone does not restyle an existing name.
            if (!cfg.displayName().isEmpty() && (living.getCustomName() == null
                    || !living.getCustomName().getString().equals(cfg.displayName()))) {
                living.setCustomName(Component.literal(cfg.displayName())
                        .withStyle(NameUtil.styleFromColor(cfg.nameColor())));
            }
            // The vanilla nameplate is hidden on every run. Names reach the client through the
            // NpcNames payload instead.
            if (living.isCustomNameVisible()) {
                living.setCustomNameVisible(false);
            }

            if (!cfg.skinUrl().isEmpty()) {
                // Joining the URL and slim flag with a NUL character means a change to either one
                // makes a new key.
                String skinKey = cfg.skinUrl() + "\0" + cfg.slim();
                skins.put(living.getUUID(), skinKey);
                // The key is stored in skins before this skip, so the cache stays complete even
                // for NPCs whose skin is not resent.
                if (!forceResend && previousSkins != null && skinKey.equals(previousSkins.get(living.getUUID()))) {
                    continue;
                }
                SkinPayload.sendTo(player, living, cfg.skinUrl(), cfg.slim());
            }
        }

        // Les mobs proches lâchent toute cible PNJ invulnérable.
        for (Entity e : player.level().getEntities(player, area, e -> e instanceof Mob)) {
            // This sweep covers every mob in the area, NPC or not, and clears targets set before
            // onLivingChangeTarget could cancel them.
            Mob mob = (Mob) e;
            if (mob.getTarget() != null && mob.getTarget().getExistingData(Attachments.NPC_CONFIG)
                    .map(NpcConfig::invulnerable).orElse(false)) {
                mob.setTarget(null);
            }
        }

        String markerData = markers.toString();
        String nameData = names.toString();
        // After login the cache holds null, which never equals the string. Even an empty string is
        // therefore sent once, which resets the client's view.
        if (!markerData.equals(LAST_MARKERS.get(player.getUUID()))) {
            LAST_MARKERS.put(player.getUUID(), markerData);
            PacketDistributor.sendToPlayer(player, new Payloads.NpcMarkers(markerData));
        }
        if (!nameData.equals(LAST_NAMES.get(player.getUUID()))) {
            LAST_NAMES.put(player.getUUID(), nameData);
            PacketDistributor.sendToPlayer(player, new Payloads.NpcNames(nameData));
        }
        // The whole map is replaced each run. An NPC that leaves the area and comes back is
        // treated as new, and its skin is sent again.
        LAST_SKINS.put(player.getUUID(), skins);
    }
}
