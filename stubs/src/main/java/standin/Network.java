// Stand-in host (not the real game): the connection between the server and the local client, as an ordered packet queue.
package standin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Holds one registry of payload codecs and handlers and one packet queue. send encodes a payload
 * to bytes and queues it, and Host.tick calls deliver, which decodes each packet and runs its
 * handler, with the local client's player as context for a server-bound packet and the target
 * player for a client-bound one.
 */
public final class Network {
    private record Registration(StreamCodec<? super ByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toClient) {}

    private record Packet(ServerPlayer target, ResourceLocation id, byte[] bytes, boolean toClient) {}

    private static final Map<ResourceLocation, Registration> REGISTERED = new HashMap<>();
    private static final Deque<Packet> QUEUE = new ArrayDeque<>();

    private Network() {}

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec,
                                                               IPayloadHandler<T> handler, boolean toClient) {
        if (REGISTERED.putIfAbsent(type.id(), new Registration(codec, handler, toClient)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    public static boolean isRegistered(ResourceLocation id) { return REGISTERED.containsKey(id); }
    public static int registeredCount() { return REGISTERED.size(); }

    /** Encodes with the registered codec and queues; target is null for a packet to the server from the local client. */
    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer target, CustomPacketPayload payload, boolean toClient) {
        ResourceLocation id = payload.type().id();
        Registration reg = REGISTERED.get(id);
        if (reg == null || reg.toClient() != toClient)
            throw new IllegalStateException("Payload " + id + " is not registered for " + (toClient ? "the client" : "the server"));
        if (!toClient && Minecraft.getInstance().player == null) return;
        ByteBuf buf = Unpooled.buffer();
        ((StreamCodec<ByteBuf, CustomPacketPayload>) reg.codec()).encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        QUEUE.add(new Packet(target, id, bytes, toClient));
    }

    /** Decodes and handles every queued packet in send order, including replies sent while handling. */
    @SuppressWarnings("unchecked")
    static void deliver() {
        for (int guard = 0; !QUEUE.isEmpty() && guard < 10_000; guard++) {
            Packet p = QUEUE.poll();
            Registration reg = REGISTERED.get(p.id());
            ByteBuf buf = Unpooled.wrappedBuffer(p.bytes());
            CustomPacketPayload payload = (CustomPacketPayload) reg.codec().decode(buf);
            if (buf.isReadable()) throw new IllegalStateException("Packet " + p.id() + " was larger than its codec read");
            Player receiver;
            if (p.toClient()) {
                if (!p.target().server.getPlayerList().getPlayers().contains(p.target())) continue;
                p.target().received.add(payload);
                // Only the local player has a client here; other players just keep what they were sent.
                if (p.target() != Minecraft.getInstance().player) continue;
                receiver = p.target();
            } else {
                receiver = Minecraft.getInstance().player;
                if (receiver == null) continue;
            }
            Player ctxPlayer = receiver;
            IPayloadContext ctx = new IPayloadContext() {
                @Override public Player player() { return ctxPlayer; }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            };
            ((IPayloadHandler<CustomPacketPayload>) reg.handler()).handle(payload, ctx);
        }
    }

    static void clear() { QUEUE.clear(); }
}
