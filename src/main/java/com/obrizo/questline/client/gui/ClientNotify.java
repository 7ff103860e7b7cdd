/*
 * Shows a system toast with a title coloured by mode and a white message, after passing both
 * strings through I18nNames.resolve.
 */
package com.obrizo.questline.client.gui;

import com.obrizo.questline.client.I18nNames;
import com.obrizo.questline.network.Notifier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Toast client : type 1 = succes (vert), 2 = erreur (rouge), autre = info (cyan). */
public class ClientNotify {

    public static void show(String title, String message, int mode) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        // Notifier.SUCCESS gives green, Notifier.WARN gives red, and any other value gives aqua.
        ChatFormatting color = switch (mode) {
            case Notifier.SUCCESS -> ChatFormatting.GREEN;
            case Notifier.WARN -> ChatFormatting.RED;
            default -> ChatFormatting.AQUA;
        };
        // Resout les textes via I18nNames.
        String t = I18nNames.resolve(title == null ? "" : title);
        String m = I18nNames.resolve(message == null ? "" : message);
        // Multiline lets a long message wrap across several lines.
        SystemToast toast = SystemToast.multiline(mc, new SystemToast.SystemToastId(5000L),
                Component.literal(t).withStyle(color),
                Component.literal(m).withStyle(ChatFormatting.WHITE));
        mc.getToasts().addToast(toast);
    }
}
