// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

/** An entity's saved data as named values; a later write under the same name replaces the earlier. */
public class ValueOutput {
    final Map<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public <T> void store(String key, Codec<T> codec, T value) { values.put(key, codec.encode(value)); }
}
