package com.obrizo.questline.client;

import com.obrizo.questline.client.gui.GuiTheme;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** HUD : affiche les balises actives avec distance et direction. */
@EventBusSubscriber(modid = "questline", value = Dist.CLIENT)
public class WaypointHud {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        List<WaypointClient.Waypoint> wps = WaypointClient.waypoints;
        // Nothing is drawn without waypoints; unlike QuestMinimap, no level check is made.
        if (wps == null || wps.isEmpty()) return;

        GuiGraphics g = event.getGuiGraphics();
        int sw = g.guiWidth();
        int y = 6;
        Vec3 p = mc.player.position();
        float yaw = mc.player.getYRot();

        for (WaypointClient.Waypoint wp : wps) {
            double dx = wp.x() - p.x;
            double dz = wp.z() - p.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            double absAngle = Math.toDegrees(Math.atan2(-dx, dz));
            double rel = wrapDegrees(absAngle - yaw);
            // Distance is horizontal only and truncated, so 12.9 m shows as 12 m.
            String line = arrowFor(rel) + " " + wp.name() + "  (" + (int) dist + " m)";
            int tw = mc.font.width(line);
            int tx = (sw - tw) / 2;
            // The dark box pads the text by 4 px on each side and spans from 2 px above to 11 px
            // below the line's y.
            g.fill(tx - 4, y - 2, tx + tw + 4, y + 11, 0x90000000);
            g.drawString(mc.font, Component.literal(line).withStyle(ChatFormatting.AQUA), tx, y, GuiTheme.ACCENT, true);
            y += 14;
        }
    }

    /**
     * Uses the same eight 45° sectors as QuestMinimap; for example, a relative angle of 120 gives
     * ◢ and 170 gives ▼.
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
     * Wraps any angle into [-180, 180); for example, 200 becomes -160.
     */
    private static double wrapDegrees(double deg) {
        double d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }
}
