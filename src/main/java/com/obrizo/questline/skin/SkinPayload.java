/*
 * Carries the skin URL and the slim flag for an entity, identified by its UUID, to clients. It
 * also defines the wire codec and two server-side helpers that send it.
 */
package com.obrizo.questline.skin;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

public record SkinPayload(UUID entityId, String url, boolean slim) implements CustomPacketPayload {

    public static final Type<SkinPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("questline", "npc_skin"));

    /**
     * Fields are written and read in this order: UUID, UTF-8 URL, then slim flag. Changing the
     * order on one side only breaks decoding on the other.
     */
    public static final StreamCodec<ByteBuf, SkinPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SkinPayload::entityId,
            ByteBufCodecs.STRING_UTF8, SkinPayload::url,
            ByteBufCodecs.BOOL, SkinPayload::slim,
            SkinPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Broadcast to all players in the entity's level. */
    public static void broadcast(Entity entity, String url, boolean slim) {
        SkinPayload payload = new SkinPayload(entity.getUUID(), url, slim);
        // The cast needs a server-side entity and throws ClassCastException for a client level.
        // Only players in the entity's own level receive the payload.
        ServerLevel level = (ServerLevel) entity.level();
        for (ServerPlayer p : level.players()) {
            PacketDistributor.sendToPlayer(p, payload);
        }
    }

    /** Send to a single player. */
    public static void sendTo(ServerPlayer player, Entity entity, String url, boolean slim) {
        PacketDistributor.sendToPlayer(player, new SkinPayload(entity.getUUID(), url, slim));
    }
}
