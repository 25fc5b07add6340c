// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.util;

import java.util.function.LongSupplier;

public final class Util {
    /** The clock behind getMillis; a test may set its own. */
    public static LongSupplier timeSource = () -> System.nanoTime() / 1_000_000L;

    private Util() {}

    public static long getMillis() { return timeSource.getAsLong(); }
}
