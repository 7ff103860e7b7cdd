// Stand-in host (not the real game): plays the game's part around the mod: loading, the server, players, input and frames.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("Host");
    /** How far a player sees (tracks) other entities, in blocks. */
    public static final double TRACKING_RANGE = 64.0;

    /** What loading the mod produced; done once per JVM, as the game loads mods once. */
    public static final class Loaded {
        public String modId;
        public Object mod;
        public IEventBus modBus;
        public final List<Class<?>> subscribers = new ArrayList<>();
    }

    private static Loaded loaded;
    private final Path worldDir;
    private final MinecraftServer server;
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();
    private List<PreparableReloadListener> reloadListeners = List.of();
    private double mouseX = -1, mouseY = -1;
    private int toastsSeen;

    private Host(Path worldDir) {
        this.worldDir = worldDir;
        this.server = new MinecraftServer(worldDir);
    }

    /** Loads the mod (first call only), then starts a server on the world folder and reloads its saved entities. */
    public static Host start(Path worldDir) {
        if (loaded == null) loaded = loadGame();
        Network.clear();
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        mc.getToasts().clear();
        Host host = new Host(worldDir.toAbsolutePath().normalize());
        host.reload();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(host.server));
        Persistence.loadEntities(host.server.overworld(), worldDir);
        return host;
    }

    public static Loaded loaded() { return loaded; }

    private static Loaded loadGame() {
        Loaded l = new Loaded();
        try {
            // Vanilla content first, as the game bootstraps it before mods.
            Class.forName(Items.class.getName());
            Class.forName(EntityType.class.getName());
            URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
            String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
            l.modId = m.group(1);
            l.modBus = BusBuilder.builder().build();
            Class<?> modClass = null;
            for (Class<?> c : classesBeside(toml)) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(l.modId)) modClass = c;
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && sub.modid().equals(l.modId) && List.of(sub.value()).contains(FMLEnvironment.dist)) l.subscribers.add(c);
            }
            if (modClass == null) throw new IllegalStateException("No @Mod(\"" + l.modId + "\") class found");
            Constructor<?> ctor = modClass.getConstructor(IEventBus.class);
            l.mod = ctor.newInstance(l.modBus);
            for (Class<?> c : l.subscribers) {
                boolean modBus = c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
                (modBus ? l.modBus : NeoForge.EVENT_BUS).register(c);
            }
            // Only these four registries get a RegisterEvent, so registrations aimed at any other
            // registry never run here, unlike the game, which posts one for every registry.
            for (var registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB,
                    NeoForgeRegistries.ATTACHMENT_TYPES)) {
                l.modBus.post(new RegisterEvent(registry));
            }
            l.modBus.post(new RegisterPayloadHandlersEvent());
            loadLanguage(l.modId);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
        return l;
    }

    /** Every class in the jar or folder that holds the mods.toml. */
    private static List<Class<?>> classesBeside(URL toml) throws IOException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        String url = toml.toString();
        if (url.startsWith("jar:")) {
            String jar = url.substring("jar:file:".length(), url.indexOf("!/"));
            try (JarFile jf = new JarFile(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                jf.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> s = Files.walk(root)) {
                s.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> out = new ArrayList<>();
        ClassLoader cl = Host.class.getClassLoader();
        for (String n : names) {
            if (n.contains("module-info")) continue;
            out.add(Class.forName(n.substring(0, n.length() - ".class".length()).replace('/', '.'), false, cl));
        }
        return out;
    }

    /** Merges the English lang files: the stand-in's vanilla names, then each loaded mod's. */
    private static void loadLanguage(String modId) throws IOException {
        Map<String, String> all = new HashMap<>();
        for (String ns : List.of("minecraft", modId)) {
            Enumeration<URL> files = Host.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = new Gson().fromJson(r, JsonObject.class);
                    o.entrySet().forEach(e -> all.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        }
        Language.inject(Language.of(all));
    }

    // ------------------------------------------------------------------ server

    public MinecraftServer server() { return server; }
    public ServerLevel level() { return server.overworld(); }
    public Path worldDir() { return worldDir; }

    /** Runs the reload listeners over <world>/datapacks/<pack>/data/..., as start and /reload do. */
    public void reload() {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        reloadListeners = event.getListeners();
        ResourceManager manager = datapackResources(worldDir.resolve("datapacks"));
        // Preparation and application run inline on the calling thread, each listener finishing
        // before the next starts, whereas the game prepares on background executors and lets
        // listeners overlap until the barrier.
        PreparableReloadListener.PreparationBarrier barrier = java.util.concurrent.CompletableFuture::completedFuture;
        for (PreparableReloadListener l : reloadListeners) {
            l.reload(barrier, manager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
        }
    }

    private static ResourceManager datapackResources(Path datapacks) {
        return (folder, filter) -> {
            Map<ResourceLocation, Resource> out = new java.util.TreeMap<>();
            if (!Files.isDirectory(datapacks)) return out;
            // Packs are read in alphabetical folder order, and for one id a later pack replaces an
            // earlier one in the map; the game instead follows the world's enabled pack list.
            try (Stream<Path> packs = Files.list(datapacks).sorted()) {
                for (Path pack : packs.toList()) {
                    Path data = pack.resolve("data");
                    if (!Files.isDirectory(data)) continue;
                    try (Stream<Path> nss = Files.list(data)) {
                        for (Path ns : nss.toList()) {
                            Path dir = ns.resolve(folder);
                            if (!Files.isDirectory(dir)) continue;
                            try (Stream<Path> files = Files.walk(dir)) {
                                for (Path f : files.filter(Files::isRegularFile).toList()) {
                                    String path = folder + "/" + dir.relativize(f).toString().replace('\\', '/');
                                    ResourceLocation id = ResourceLocation.tryParse(ns.getFileName() + ":" + path);
                                    if (id != null && filter.test(id)) out.put(id, new Resource(pack.getFileName().toString(), f));
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.error("Could not list data packs: {}", e.getMessage());
            }
            return out;
        };
    }

    /** Stops the server: stopping event, players leave (saved), entities saved. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) leave(p);
        Persistence.saveEntities(server.overworld(), worldDir);
        Network.clear();
    }

    // ------------------------------------------------------------------ players

    /** A player logs in with that op level (0 = not op); the first one becomes the local client's player. */
    public ServerPlayer join(String name, int opLevel) {
        server.setOpLevel(name, opLevel);
        // A name-based offline UUID, so the same name always finds the same playerdata file,
        // unlike an online login, which uses the account's UUID.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        p.moveTo(0.5, Entity.GROUND_Y, 0.5, 0f, 0f);
        Persistence.loadPlayer(p, worldDir);
        server.overworld().addFreshEntity(p);
        server.getPlayerList().getPlayers().add(p);
        tracked.put(p, new HashSet<>());
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            mc.player = p;
            mc.level = p.level();
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void leave(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        Persistence.savePlayer(p, worldDir);
        server.getPlayerList().getPlayers().remove(p);
        server.overworld().removeEntity(p);
        tracked.remove(p);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == p) {
            mc.setScreen(null);
            mc.player = null;
            mc.level = null;
        }
    }

    /** After death: a new player object at spawn, keeping the attachments marked copyOnDeath. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), old.getGameProfile());
        p.moveTo(0.5, Entity.GROUND_Y, 0.5, 0f, 0f);
        Persistence.copyOnDeath(old, p);
        int i = server.getPlayerList().getPlayers().indexOf(old);
        server.getPlayerList().getPlayers().set(i, p);
        server.overworld().removeEntity(old);
        server.overworld().addFreshEntity(p);
        tracked.remove(old);
        tracked.put(p, new HashSet<>());
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == old) mc.player = p;
        return p;
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.create(server.overworld());
        e.moveTo(x, y, z, 0f, 0f);
        server.overworld().addFreshEntity(e);
        return e;
    }

    /** n game ticks: entities, then players (with their tick events), tracking, then the packets. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.setTickCount(server.getTickCount() + 1);
            ServerLevel level = server.overworld();
            level.setGameTime(level.getGameTime() + 1);
            for (Entity e : level.allEntities()) if (!(e instanceof ServerPlayer) && !e.isRemoved()) e.tick();
            for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
                p.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            }
            updateTracking();
            Network.deliver();
        }
    }

    private void updateTracking() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Set<Entity> seen = tracked.computeIfAbsent(p, k -> new HashSet<>());
            Set<Entity> now = new HashSet<>();
            for (Entity e : server.overworld().allEntities()) {
                double dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
                // One fixed horizontal radius for every entity type, with height ignored; in the
                // game the tracking range depends on the entity type.
                if (e != p && !e.isRemoved() && dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE) now.add(e);
            }
            for (Entity e : now) if (!seen.contains(e)) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            for (Entity e : seen) if (!now.contains(e)) NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(p, e));
            seen.clear();
            seen.addAll(now);
        }
    }

    // ------------------------------------------------------------------ input

    /** A right-click on an entity: the specific event, then the plain one, then vanilla; main hand, then off hand. */
    public InteractionResult interact(ServerPlayer p, Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            Vec3 local = target.position().subtract(p.position());
            var specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(p, hand, target, local));
            if (specific.isCanceled()) {
                if (specific.getCancellationResult().consumesAction()) return specific.getCancellationResult();
                continue;
            }
            var plain = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, hand, target));
            if (plain.isCanceled()) {
                if (plain.getCancellationResult().consumesAction()) return plain.getCancellationResult();
                continue;
            }
            InteractionResult r = target.interact(p, hand);
            if (r.consumesAction()) return r;
        }
        return InteractionResult.PASS;
    }

    /** A right-click in the air with what the hands hold. */
    public InteractionResult useItem(ServerPlayer p) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = p.getItemInHand(hand);
            if (stack.isEmpty()) continue;
            InteractionResultHolder<ItemStack> r = stack.getItem().use(p.level(), p, hand);
            if (r.getResult().consumesAction()) {
                p.setItemInHand(hand, r.getObject());
                return r.getResult();
            }
        }
        return InteractionResult.PASS;
    }

    /** A right-click on the top face of a block with the main-hand item. */
    public InteractionResult useItemOn(ServerPlayer p, BlockPos pos) {
        // Only the main hand, and always the centre of the top face; the game also tries the off
        // hand and uses the face and point actually targeted.
        ItemStack stack = p.getMainHandItem();
        if (stack.isEmpty()) return InteractionResult.PASS;
        Vec3 top = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        return stack.getItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, new BlockHitResult(top, pos, false)));
    }

    /** An attack: by the entity itself, or by a projectile on behalf of its owner. */
    public boolean attack(Entity attacker, LivingEntity target, float amount) {
        // Every projectile hits with the damage type id "arrow", whatever kind of projectile it
        // is, unlike the game, where different projectiles have their own damage types.
        DamageSource source = attacker instanceof Projectile proj
                ? new DamageSource("arrow", proj, proj.getOwner() != null ? proj.getOwner() : proj)
                : DamageSource.attack(attacker);
        return target.hurt(source, amount);
    }

    /** A command typed by the player (with or without the slash); feedback lands in its chat. */
    public void command(ServerPlayer p, String text) {
        server.getCommands().performPrefixedCommand(CommandSourceStack.of(p), text);
    }

    /** What the command line offers for the partly typed command. */
    public List<String> suggest(ServerPlayer p, String partial) {
        String cmd = partial.startsWith("/") ? partial.substring(1) : partial;
        ParseResults<CommandSourceStack> parsed = server.getCommands().getDispatcher().parse(cmd, CommandSourceStack.of(p));
        return server.getCommands().getDispatcher().getCompletionSuggestions(parsed).join().getList().stream().map(Suggestion::getText).toList();
    }

    public static List<String> chat(ServerPlayer p) { return p.chat.stream().map(Component::getString).toList(); }

    // ------------------------------------------------------------------ client

    public Screen screen() { return Minecraft.getInstance().screen; }

    /** One client frame: world render events, the HUD, then the screen; the recorded text, one entry a draw. */
    public List<String> frame() {
        Minecraft mc = Minecraft.getInstance();
        Frame.clear();
        GuiGraphics g = new GuiGraphics(mc);
        WorldRender.renderEntities(mc);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(g));
        // Only text reaches Frame; the screen gets the last clickAt position (or -1,-1 before any
        // click) and a partial tick of 0.
        if (mc.screen != null) mc.screen.render(g, (int) mouseX, (int) mouseY, 0f);
        return Frame.texts().stream().map(Frame.Text::text).toList();
    }

    private List<AbstractWidget> widgets() {
        Screen s = screen();
        if (s == null) return List.of();
        List<AbstractWidget> out = new ArrayList<>();
        for (var c : s.children()) if (c instanceof AbstractWidget w && w.visible) out.add(w);
        return out;
    }

    /** Presses the visible, active button showing that text through the screen's mouseClicked. */
    public boolean click(String label) {
        for (AbstractWidget w : widgets()) {
            if (!(w instanceof EditBox) && w.active && w.getMessage().getString().equals(label)) {
                return clickAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
            }
        }
        return false;
    }

    /** A left click at a screen position (list rows and grids are not widgets). */
    public boolean clickAt(double x, double y) {
        mouseX = x;
        mouseY = y;
        Screen s = screen();
        return s != null && s.mouseClicked(x, y, 0);
    }

    /** Replaces the text of the screen's n-th visible text field, key by key as a person would. */
    public void type(int fieldIndex, String text) {
        List<AbstractWidget> boxes = widgets().stream().filter(w -> w instanceof EditBox).toList();
        EditBox box = (EditBox) boxes.get(fieldIndex);
        screen().setFocused(box);
        box.setFocused(true);
        for (int i = box.getValue().length(); i > 0; i--) box.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) box.charTyped(c, 0);
    }

    /** The n-th visible text field's current text. */
    public String field(int fieldIndex) {
        return ((EditBox) widgets().stream().filter(w -> w instanceof EditBox).toList().get(fieldIndex)).getValue();
    }

    /** The mouse wheel over the middle of the screen (positive = up). */
    public boolean scroll(double dy) {
        Screen s = screen();
        return s != null && s.mouseScrolled(Minecraft.GUI_WIDTH / 2.0, Minecraft.GUI_HEIGHT / 2.0, 0, dy);
    }

    /** Every toast shown so far, as "title: message". */
    public List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : Minecraft.getInstance().getToasts().getToasts()) {
            if (t instanceof SystemToast s) out.add(s.getTitle().getString() + ": " + s.getMessage().getString());
        }
        return out;
    }

    /** Toasts that arrived since the last call. */
    public List<String> newToasts() {
        List<String> all = toasts();
        List<String> fresh = all.subList(Math.min(toastsSeen, all.size()), all.size());
        toastsSeen = all.size();
        return List.copyOf(fresh);
    }
}
