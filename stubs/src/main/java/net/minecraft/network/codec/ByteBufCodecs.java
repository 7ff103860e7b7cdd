// Stand-in for Minecraft's ByteBufCodecs (not the real game): boolean, VarInt and length-capped UTF-8 string codecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/**
 * Only three codecs here, of the many in the game's ByteBufCodecs.
 */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxChars) {
        int maxBytes = maxChars * 3;
        return StreamCodec.of((buf, s) -> {
            // Size errors are plain RuntimeException here; the game throws Netty's
            // EncoderException when writing and DecoderException when reading.
            if (s.length() > maxChars) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxChars + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > maxBytes) throw new RuntimeException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = readVarInt(buf);
            if (length > maxBytes) throw new RuntimeException("Encoded string length " + length + " is longer than maximum allowed " + maxBytes);
            if (length < 0) throw new RuntimeException("Encoded string length " + length + " is negative");
            if (buf.readableBytes() < length) throw new RuntimeException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
            String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
            buf.skipBytes(length);
            if (s.length() > maxChars) throw new RuntimeException("Received string length " + s.length() + " is longer than maximum allowed " + maxChars);
            return s;
        });
    }

    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private static int readVarInt(ByteBuf buf) {
        int result = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            result |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return result;
        }
        throw new RuntimeException("VarInt too big");
    }
}
