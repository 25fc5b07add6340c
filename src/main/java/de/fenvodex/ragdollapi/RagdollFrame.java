/*
 * Carries one server-to-client ragdoll update for an entity and defines its network encoding. The
 * writer sends entity id and age as var ints, then three doubles per point only when age is zero
 * or more. The reader always expects Body.COUNT points in that case, so the points array must hold
 * exactly that many or the two sides fall out of step.
 */
package de.fenvodex.ragdollapi;

import de.fenvodex.ragdollapi.physics.Body;
import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

// One ragdoll frame for an entity: its nine points, sent to tracking clients.
public record RagdollFrame(int entityId, int age, V3[] points) implements CustomPacketPayload {
    // A negative age marks the end of a ragdoll and carries no points.
    public static final Type<RagdollFrame> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ragdoll_physics_api", "frame"));

    public static final StreamCodec<FriendlyByteBuf, RagdollFrame> CODEC = StreamCodec.of(
        (buf, frame) -> {
            buf.writeVarInt(frame.entityId);
            buf.writeVarInt(frame.age);
            // Each point takes 24 bytes, written x, y, z in the same order the reader uses.
            if (frame.age >= 0) for (V3 v : frame.points) {
                buf.writeDouble(v.x()); buf.writeDouble(v.y()); buf.writeDouble(v.z());
            }
        },
        buf -> {
            int id = buf.readVarInt();
            int age = buf.readVarInt();
            // A negative age yields an empty array, so nothing more is read for an end frame.
            V3[] points = new V3[age < 0 ? 0 : Body.COUNT];
            for (int i = 0; i < points.length; i++)
                points[i] = new V3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            return new RagdollFrame(id, age, points);
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
