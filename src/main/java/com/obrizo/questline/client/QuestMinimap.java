/*
 * Draws a translucent panel in the bottom-right corner of the HUD after each GUI render. It lists
 * return points from ReturnPointClient and nearby entities whose NpcMarkerClient marker is 1 or 3,
 * each with a direction arrow, name and horizontal distance. Both sources become Target records in
 * one list, sorted farthest first so that the nearest eight sit at the bottom. Bearings use the
 * same atan2 and wrapDegrees steps as WaypointHud, and arrowFor then maps each relative angle to
 * one of eight arrows.
 */
package com.obrizo.questline.client;

import com.obrizo.questline.client.gui.GuiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * HUD radar "panneau" (coin bas-droite, ne masque pas la vue) affichant les points de retour + PNJ.
 */
@EventBusSubscriber(modid = "questline", value = Dist.CLIENT)
public class QuestMinimap {

    private static final int MARGIN = 6;
    private static final int LINE_H = 13;
    private static final int MAX_LINES = 8;
    private static final double NEARBY_RANGE = 50D;

    /**
     * One panel row: horizontal distance in blocks, bearing relative to the player's facing in
     * [-180, 180), the leading symbol, display name and ARGB text colour.
     */
    private record Target(double dist, double rel, String symbol, String name, int color) {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player or level, or while the HUD is hidden.
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;

        Vec3 p = mc.player.position();
        float yaw = mc.player.getYRot();
        List<Target> targets = new ArrayList<>();

        // Points de retour.
        List<ReturnPointClient.Point> rps = ReturnPointClient.points;
        // The volatile field is read once into rps; ReturnPointClient.accept swaps in a new list
        // rather than editing the old one, so this loop sees a stable list.
        if (rps != null) {
            for (ReturnPointClient.Point pt : rps) {
                double dx = pt.x() - p.x;
                double dz = pt.z() - p.z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // atan2(-dx, dz) gives the bearing in the player's yaw convention (0 towards +Z,
                // 90 towards -X), and subtracting yaw makes it relative. For example, yaw 90 and a
                // point straight along +Z gives 0 - 90 = -90, shown as ◀.
                double rel = wrapDegrees(Math.toDegrees(Math.atan2(-dx, dz)) - yaw);
                targets.add(new Target(dist, rel, "?", pt.name(), GuiTheme.ACCENT));
            }
        }

        // PNJ de quete a proximite (marqueur 1 ou 3).
        if (!NpcMarkerClient.markers.isEmpty()) {
            // The box is a cube reaching 50 blocks on every axis; the distance check below trims
            // it to a horizontal circle, so height is only bounded by the box.
            AABB box = mc.player.getBoundingBox().inflate(NEARBY_RANGE);
            for (Entity e : mc.level.getEntities(mc.player, box)) {
                int m = NpcMarkerClient.get(e.getUUID());
                // Entities with any other marker value, including unmarked ones, are skipped.
                if (m != 1 && m != 3) continue;
                double dx = e.getX() - p.x;
                double dz = e.getZ() - p.z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > NEARBY_RANGE) continue;
                double rel = wrapDegrees(Math.toDegrees(Math.atan2(-dx, dz)) - yaw);
                // The name falls back from the synced NPC name to the entity's custom name, then
                // to a generic translated label.
                String name = NpcNameClient.get(e.getUUID()) != null ? NpcNameClient.get(e.getUUID()).name()
                        : (e.getCustomName() != null ? e.getCustomName().getString() : I18n.get("questline.misc.npc"));
                int col = m == 3 ? 0xFFBFBFBF : 0xFFFFD23A;
                targets.add(new Target(dist, rel, "!", name, col));
            }
        }

        if (targets.isEmpty()) return;
        // Le plus proche en bas.
        targets.sort((a, b) -> Double.compare(b.dist, a.dist));
        // After the descending sort, the last show entries are the nearest, and extra counts the
        // hidden farther ones; with 11 targets, show is 8 and extra is 3.
        int show = Math.min(MAX_LINES, targets.size());
        int extra = targets.size() - show;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        int padX = 5;
        // Rows are the title, the shown targets and an optional "more" line, plus MARGIN padding;
        // with 8 shown and extra > 0 that is 10 * 13 + 6 = 136 px.
        int panelH = (show + 1 + (extra > 0 ? 1 : 0)) * LINE_H + MARGIN;
        // The title width is the minimum content width, so the panel is never narrower than its
        // heading.
        int contentW = font.width(I18n.get("questline.gui.quests_tracker"));
        List<String> lines = new ArrayList<>();
        List<Integer> cols = new ArrayList<>();
        // Proches en bas de liste (les plus eloignes en haut, plus proches en bas).
        for (int i = targets.size() - show; i < targets.size(); i++) {
            Target t = targets.get(i);
            // Distance is rounded to the nearest metre.
            String line = arrowFor(t.rel) + " " + t.symbol + " " + t.name + "  " + (int) Math.round(t.dist) + " m";
            lines.add(line);
            cols.add(t.color);
            contentW = Math.max(contentW, font.width(line));
        }
        if (extra > 0) {
            String more = I18n.get("questline.gui.more_count", extra);
            lines.add(more);
            cols.add(0xFFAAAAAA);
            contentW = Math.max(contentW, font.width(more));
        }
        int panelW = contentW + padX * 2;
        // The panel is anchored MARGIN px from the right and bottom edges of the GUI.
        int left = g.guiWidth() - MARGIN - panelW;
        int top = g.guiHeight() - MARGIN - panelH;

        g.fill(left, top, left + panelW, top + panelH, 0x90000000);
        g.fill(left, top, left + panelW, top + 1, GuiTheme.ACCENT);
        // The title starts 4 px below the panel top, under the one-pixel accent border drawn just
        // above.
        int y = top + padX - 1;
        g.drawString(font, Component.literal(I18n.get("questline.gui.quests_tracker")), left + padX, y, GuiTheme.ACCENT, true);
        y += LINE_H;
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, Component.literal(lines.get(i)), left + padX, y, cols.get(i), true);
            y += LINE_H;
        }
    }

    /**
     * Splits the circle into eight 45° sectors centred on 0, ±45, ±90 and ±135; angles at or
     * beyond ±157.5 fall through to ▼. For example, 30 gives ◥ and -100 gives ◀.
     */
    private static String arrowFor(double relDeg) {
        double r = relDeg;
        if (r >= -22.5 && r < 22.5) return "▲";
        if (r >= 22.5 && r < 67.5) return "◥";
        if (r >= 67.5 && r < 112.5) return "▶";
        if (r >= 112.5 && r < 157.5) return "◢";
        if (r >= -67.5 && r < -22.5) return "◤";
        if (r >= -112.5 && r < -67.5) return "◀";
        if (r >= -157.5 && r < -112.5) return "◣";
        return "▼";
    }

    /**
     * Java's % keeps the dividend's sign, so d lies in (-360, 360) and one correction brings it
     * into [-180, 180). This matters because yaw is not bounded; for example, 270 becomes -90 and
     * -370 becomes -10.
     */
    private static double wrapDegrees(double deg) {
        double d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }
}
