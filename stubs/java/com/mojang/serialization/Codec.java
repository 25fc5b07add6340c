// Stand-in for DataFixerUpper, written from this mod's calls.
package com.mojang.serialization;

/** Turns a value into plain saved data and back. */
public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);
}
