// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;

public class ValueInput {
    private final Map<String, Object> values;

    /** Reads what was written to the output, as a save and a later load do. */
    public ValueInput(ValueOutput saved) { values = Map.copyOf(saved.values); }

    public <T> Optional<T> read(String key, Codec<T> codec) { return Optional.ofNullable(values.get(key)).map(codec::decode); }
    public boolean getBooleanOr(String key, boolean fallback) { return (Boolean) values.getOrDefault(key, fallback); }
}
