// Stand-in for Fabric API, written from this mod's calls.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
