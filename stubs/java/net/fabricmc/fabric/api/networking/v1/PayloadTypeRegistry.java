// Stand-in for Fabric API, written from this mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<FriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    /**
     * Fabric API types the play registries with RegistryFriendlyByteBuf; here both take plain
     * FriendlyByteBuf.
     */
    public static PayloadTypeRegistry<FriendlyByteBuf> serverboundPlay() { return SERVERBOUND; }
    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundPlay() { return CLIENTBOUND; }

    /**
     * Returns nothing, where Fabric API returns the type paired with its codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Payload already registered: " + type.id());
    }

    /** Writes the payload with its codec and reads it back, as the other side of a connection receives it. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T carry(T payload) {
        StreamCodec<FriendlyByteBuf, T> codec = (StreamCodec<FriendlyByteBuf, T>) (StreamCodec<?, ?>) codecs.get(payload.type());
        if (codec == null) throw new IllegalStateException("Payload not registered: " + payload.type().id());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encode(buffer, payload);
        T received = codec.decode(buffer);
        if (buffer.readableBytes() != 0) throw new IllegalStateException("Payload left " + buffer.readableBytes() + " bytes unread: " + payload.type().id());
        return received;
    }
}
