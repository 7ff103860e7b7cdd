/*
 * Sends a titled notification to one client, with convenience methods that each fix the severity.
 */
package com.obrizo.questline.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Helper pour envoyer des notifications au client.
 *
 * <pre>
 * Notifier.success(player, "Quête complétée", "Force — La Carrière");
 * Notifier.warn(player, "PNJ supprimé", "Vendeur (#42)");
 * </pre>
 */
public class Notifier {
    /**
     * Severity codes carried in the Notify payload: 0 for info, 1 for success, 2 for warn.
     */
    public static final int INFO = 0;
    public static final int SUCCESS = 1;
    public static final int WARN = 2;

    public static void info(ServerPlayer p, String title, String msg) {
        send(p, title, msg, INFO);
    }

    public static void success(ServerPlayer p, String title, String msg) {
        send(p, title, msg, SUCCESS);
    }

    public static void warn(ServerPlayer p, String title, String msg) {
        send(p, title, msg, WARN);
    }

    public static void send(ServerPlayer p, String title, String msg, int type) {
        // A null title or message is sent as an empty string, so callers may pass null for either
        // one.
        var payload = new Payloads.Notify(title == null ? "" : title, msg == null ? "" : msg, type);
        PacketDistributor.sendToPlayer(p, payload);
    }
}
