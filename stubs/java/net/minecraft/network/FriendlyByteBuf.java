// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Bytes written in order and read back in the same order. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    /** Seven bits a byte, low bits first; the top bit says another byte follows. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too long");
            byte b = reader().get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeDouble(double value) { written.writeBytes(ByteBuffer.allocate(8).putDouble(value).array()); }
    public double readDouble() { return reader().getDouble(); }
    public int readableBytes() { return reader().remaining(); }

    private ByteBuffer reader() {
        if (reading == null) reading = ByteBuffer.wrap(written.toByteArray());
        return reading;
    }
}
