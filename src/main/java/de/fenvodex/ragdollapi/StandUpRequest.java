/*
 * Defines the empty stand-up message sent from client to server: a type id and a codec that writes
 * nothing and builds a fresh request on read, so only the message's arrival carries meaning.
 */
package de.fenvodex.ragdollapi;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

// Client asking to end its own ragdoll (the stand-up key).
public record StandUpRequest() implements CustomPacketPayload {
    public static final Type<StandUpRequest> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("ragdoll_physics_api", "stand_up"));

    public static final StreamCodec<FriendlyByteBuf, StandUpRequest> CODEC =
        StreamCodec.of((buf, request) -> {}, buf -> new StandUpRequest());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
