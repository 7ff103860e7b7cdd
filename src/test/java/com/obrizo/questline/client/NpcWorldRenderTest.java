/*
 * Drives a server and client through the test host and reads back what the client drew from the
 * render notes of Frame: world texts above each NPC, the model and texture drawn for it, and the
 * HUD and tracker lines. Each test spawns NPCs with NpcConfig attachments, ticks the host so the
 * server sends names, markers and skins, then calls host.frame() to render and inspects the notes.
 * The skin test also serves PNGs from a local HTTP server to check the asynchronous download path
 * of ClientSkinCache, including a failing URL.
 */
package com.obrizo.questline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.HostTest;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.sun.net.httpserver.HttpServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import standin.Frame;

/** J17-J20: what the client draws from the NPC names, markers, skins, waypoints and return points the server sends. */
class NpcWorldRenderTest extends HostTest {
    /**
     * The texture note for the game's default skin; ClientSkinCache.texture returns it for
     * "default" whatever the slim flag, so wide and slim models both expect it.
     */
    private static final String STEVE = "texture=minecraft:textures/entity/player/wide/steve.png";

    /** Texts drawn in the world within a block (horizontally) of the NPC, as seen from the local player's eyes. */
    private static List<String> labelsAbove(Mob npc) {
        // World texts are noted with a position relative to the camera, so the NPC's offset from
        // the local player's eyes is what they are compared against.
        var eye = Minecraft.getInstance().player.getEyePosition();
        List<String> out = new ArrayList<>();
        for (String n : Frame.notes()) {
            if (!n.startsWith("world-text ")) continue;
            // Taking the last " @" keeps a label that itself contains " @" intact; the part after
            // it is x,y,z.
            String[] at = n.substring(n.lastIndexOf(" @") + 2).split(",");
            double dx = Double.parseDouble(at[0]) - (npc.getX() - eye.x), dz = Double.parseDouble(at[2]) - (npc.getZ() - eye.z);
            // Only the horizontal offset is compared, within a radius of 1 block, so a name and
            // the marker drawn 0.3 higher both match, in draw order: name first, then marker.
            if (dx * dx + dz * dz < 1.0) out.add(n.substring("world-text ".length(), n.lastIndexOf(" @")));
        }
        return out;
    }

    private static String modelOf(Mob npc) {
        // An empty string when no model note names this entity, so the startsWith checks fail and
        // print it.
        return Frame.notes().stream().filter(n -> n.startsWith("model ") && n.endsWith("entity=" + npc.getUUID())).findFirst().orElse("");
    }

    /** Talks to the NPC and presses Accept on the dialog that opens. */
    private void accept(ServerPlayer p, Mob npc) {
        // The tick after the interaction lets the dialog open on the client; the tick after Accept
        // lets the server handle the click.
        host.interact(p, npc);
        host.tick(1);
        assertTrue(host.click("Accept"));
        host.tick(1);
    }

    @Test
    void waypointHudThenReturnPointAndNearbyNpcsInTrackerPanel() throws Exception {
        // A goto objective with its target at (0, 64, 30) and a radius of 3.
        datapackQuest("walk", quest("Walk", "\"objectives\":[{\"type\":\"goto\",\"pos\":[0,64,30],\"radius\":3}]"));
        datapackQuest("other", quest("Other", ""));
        ServerPlayer p = host.join("Alex", 0);
        Mob giver = npc(NpcConfig.createDefaultNpc().withName("Bob").addQuest("questline:walk"), 0.5, 3.5);
        npc(NpcConfig.createDefaultNpc().withName("Carl").addQuest("questline:other"), -3.5, 3.5);
        host.tick(20);
        accept(p, giver);
        List<String> hud = host.frame();
        assertTrue(hud.contains("▲ Walk  (30 m)"), hud.toString());

        // (0.5, 29.5) is within 3 blocks of the target, so the goto objective completes and its
        // waypoint line disappears.
        p.teleportTo(0.5, 64, 29.5);
        host.tick(20);
        List<String> after = host.frame();
        assertFalse(after.stream().anyMatch(l -> l.contains("Walk  (")), after.toString());
        assertTrue(after.contains("Nearby Quests"), after.toString());
        // The return point (labelled with the giver's name) and Carl, who still has an available quest.
        assertTrue(after.stream().anyMatch(l -> l.matches("▼ \\? Bob  27 m")), after.toString());
        // The leading dot matches whatever bullet character the tracker puts before Carl's line.
        assertTrue(after.stream().anyMatch(l -> l.matches(". ! Carl  26 m")), after.toString());
    }

    @Test
    void markersFollowEachNpcsStateAndClearWhenDataEmpties() throws Exception {
        datapackQuest("a", quest("A", ""));
        // Quest b keeps Ben busy with an unfinished kill, and quest c points its talk objective at
        // Dora, who has no quest of her own.
        datapackQuest("b", quest("B", "\"objectives\":[{\"type\":\"kill\",\"target\":\"minecraft:zombie\",\"amount\":1}]"));
        datapackQuest("c", quest("C", "\"objectives\":[{\"type\":\"talk\",\"target\":\"Dora\"}]"));
        ServerPlayer p = host.join("Alex", 0);
        Mob available = npc(NpcConfig.createDefaultNpc().withName("Ann").addQuest("questline:a"), -2.5, 4.5);
        Mob busy = npc(NpcConfig.createDefaultNpc().withName("Ben").addQuest("questline:b"), 0.5, 4.5);
        Mob talk = npc(NpcConfig.createDefaultNpc().withName("Dora"), 3.5, 4.5);
        Mob giverC = npc(NpcConfig.createDefaultNpc().withName("Cid").addQuest("questline:c"), 6.5, 4.5);
        accept(p, busy);
        accept(p, giverC);
        host.tick(20);
        host.frame();
        // Ann still offers quest a, so marker 1 draws "!"; Ben's quest is running, marker 3 "…";
        // Dora is the talk target, marker 2 "?".
        assertEquals(List.of("Ann", "!"), labelsAbove(available));
        assertEquals(List.of("Ben", "…"), labelsAbove(busy));
        assertEquals(List.of("Dora", "?"), labelsAbove(talk));
        // The same gold constant NpcWorldRender uses for marker 1.
        assertEquals(0xFFFFD23A, Frame.texts().stream().filter(t -> t.text().equals("!")).findFirst().get().color());

        // With every config removed, the next update is expected to carry no names and no markers,
        // and the client stores then replace their maps with empty ones.
        busy.removeData(Attachments.NPC_CONFIG);
        available.removeData(Attachments.NPC_CONFIG);
        talk.removeData(Attachments.NPC_CONFIG);
        giverC.removeData(Attachments.NPC_CONFIG);
        host.tick(20);
        host.frame();
        assertTrue(Frame.notes().stream().noneMatch(n -> n.startsWith("world-text")), Frame.notes().toString());
    }

    @Test
    void nameModesByDistanceAndCrosshairInTheNpcsColour() {
        ServerPlayer p = host.join("Alex", 0);
        Mob always = npc(NpcConfig.createDefaultNpc().withName("Always").withColor("red"), 0.5, 2.5);
        Mob midway = npc(NpcConfig.createDefaultNpc().withName("Midway").withColor("#00ff00").withNameMode(NpcConfig.NAME_MIDWAY), 2.5, 2.5);
        Mob nearby = npc(NpcConfig.createDefaultNpc().withName("Nearby").withNameMode(NpcConfig.NAME_NEARBY), 4.5, 2.5);
        Mob never = npc(NpcConfig.createDefaultNpc().withName("Never").withNameMode(NpcConfig.NAME_NEVER), 6.5, 2.5);
        // Hover is 30 blocks to the west, outside the crosshair, so its name stays hidden until
        // the player faces it.
        Mob hover = npc(NpcConfig.createDefaultNpc().withName("Hover").withNameMode(NpcConfig.NAME_HOVER), -30.5, 2.5);
        host.tick(20);
        host.frame();
        assertEquals(List.of("Always"), labelsAbove(always));
        assertEquals(List.of("Midway"), labelsAbove(midway));
        assertEquals(List.of("Nearby"), labelsAbove(nearby));
        assertEquals(List.of(), labelsAbove(never));
        assertEquals(List.of(), labelsAbove(hover));
        // drawLabel ORs 0xFF000000 into the theme colour, so "red" comes out as 0xFFFF5555 and
        // "#00ff00" as fully opaque 0xFF00FF00.
        assertEquals(0xFFFF5555, Frame.texts().stream().filter(t -> t.text().equals("Always")).findFirst().get().color());
        assertEquals(0xFF00FF00, Frame.texts().stream().filter(t -> t.text().equals("Midway")).findFirst().get().color());

        // 12 blocks away: midway still shown, nearby not; looking straight at the hover NPC shows it.
        p.teleportTo(2.5, 64, 2.5 - 12);
        host.tick(20);
        host.frame();
        assertEquals(List.of("Midway"), labelsAbove(midway));
        assertEquals(List.of(), labelsAbove(nearby));
        p.teleportTo(-30.5, 64, 0.5);
        host.tick(20);
        host.frame();
        assertEquals(List.of("Hover"), labelsAbove(hover));
        // 30 blocks away, beyond the midway range: only the 'always' name stays.
        p.teleportTo(2.5, 64, 32.5);
        host.tick(20);
        host.frame();
        assertEquals(List.of("Always"), labelsAbove(always));
        assertEquals(List.of(), labelsAbove(midway));
    }

    @Test
    void skinsDrawThePlayerModelWithDefaultOrDownloadedTexture() throws Exception {
        AtomicInteger served = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each PNG is 64x64 with one coloured pixel at (1, 1), so each downloaded texture can be
        // told apart by that pixel.
        int[] colours = {0xFF123456, 0xFF00FF00};
        String[] paths = {"/Aa.png", "/BB.png"}; // two URLs with the same String hash
        for (int c = 0; c < 2; c++) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            img.setRGB(1, 1, colours[c]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            http.createContext(paths[c], ex -> {
                served.incrementAndGet();
                ex.sendResponseHeaders(200, png.size());
                ex.getResponseBody().write(png.toByteArray());
                ex.close();
            });
        }
        // The 404 makes getInputStream throw inside download, which logs a warning and registers
        // nothing.
        http.createContext("/bad.png", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            served.incrementAndGet();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            host.join("Alex", 0);
            Mob wide = npc(NpcConfig.createDefaultNpc().withSkin("default", false), 0.5, 3.5);
            Mob slim = npc(NpcConfig.createDefaultNpc().withSkin("default", true), 2.5, 3.5);
            Mob url = npc(NpcConfig.createDefaultNpc().withSkin(base + "/Aa.png", true), -2.5, 3.5);
            Mob url2 = npc(NpcConfig.createDefaultNpc().withSkin(base + "/BB.png", false), -0.5, 5.5);
            Mob bad = npc(NpcConfig.createDefaultNpc().withSkin(base + "/bad.png", false), 4.5, 3.5);
            Mob plain = npc(NpcConfig.createDefaultNpc(), -4.5, 3.5);
            host.tick(20);
            host.frame();
            assertTrue(modelOf(wide).startsWith("model player " + STEVE), modelOf(wide));
            assertTrue(modelOf(slim).startsWith("model player_slim " + STEVE), modelOf(slim));
            // The URL skin uses the slim model at once, but with the default texture until the
            // download has been registered on the game thread.
            assertTrue(modelOf(url).startsWith("model player_slim " + STEVE), "default until downloaded: " + modelOf(url));
            // With no skin the event is not cancelled, so the villager's own model is drawn.
            assertTrue(modelOf(plain).startsWith("model minecraft:villager "), modelOf(plain));

            // Polls for up to 200 × 20 ms = 4 s, rendering each time, until all three URLs were
            // requested and both good ones show a questline:skins/ texture.
            for (int i = 0; i < 200 && !(served.get() >= 3 && modelOf(url).contains("questline:skins/") && modelOf(url2).contains("questline:skins/")); i++) {
                Thread.sleep(20);
                host.frame();
            }
            assertTrue(modelOf(url).startsWith("model player_slim texture=questline:skins/"), modelOf(url));
            Mob[] downloaded = {url, url2};
            for (int c = 0; c < 2; c++) { // each URL its own texture, with its own pixels
                // The model note reads "model <layer> texture=<id> …", so the third
                // space-separated token carries the texture id.
                ResourceLocation tex = ResourceLocation.parse(modelOf(downloaded[c]).split(" ")[2].substring("texture=".length()));
                DynamicTexture registered = assertInstanceOf(DynamicTexture.class, Minecraft.getInstance().getTextureManager().getTexture(tex));
                assertEquals(colours[c], registered.getPixels().getPixel(1, 1));
            }
            // Three requests across many frames: REQUESTED stops a second fetch of each URL,
            // including the one that failed.
            assertEquals(3, served.get(), "each URL is fetched once");
            // A failed URL keeps the default texture with the wide model, since its skin is not
            // slim.
            assertTrue(modelOf(bad).startsWith("model player " + STEVE), "a failed download keeps the default: " + modelOf(bad));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }
}
