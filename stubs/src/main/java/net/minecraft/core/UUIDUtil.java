// Stand-in for Minecraft's UUIDUtil (not the real game): UUID stream codec as two longs (most, then least significant bits).
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
        (buf, uuid) -> {
            buf.writeLong(uuid.getMostSignificantBits());
            buf.writeLong(uuid.getLeastSignificantBits());
        },
        buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}
}
