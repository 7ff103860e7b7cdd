// Stand-in for NeoForge's PacketDistributor (not the real NeoForge): sends payloads through the host's connection queue.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Network;

/**
 * Only single-player and server sends exist here; NeoForge has more targets.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        Network.send(player, payload, true);
        for (CustomPacketPayload p : more) Network.send(player, p, true);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Network.send(null, payload, false);
        for (CustomPacketPayload p : more) Network.send(null, p, false);
    }
}
