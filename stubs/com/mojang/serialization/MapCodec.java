// Stand-in for the host (DataFixerUpper): a codec over a map of fields. Here it only decodes: it
// builds the value from its input (for blocks: a new block from block settings).
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<Object, ? extends A> bauer;

    private MapCodec(Function<Object, ? extends A> bauer) {
        this.bauer = bauer;
    }

    /** Host side: a codec that builds its value from an input of type I. */
    @SuppressWarnings("unchecked")
    public static <I, A> MapCodec<A> aus(Class<I> eingabeTyp, Function<I, ? extends A> bauer) {
        return new MapCodec<>(eingabe -> bauer.apply(eingabeTyp.cast(eingabe)));
    }

    /** Host side: builds a value from the input. */
    public A decode(Object eingabe) {
        return bauer.apply(eingabe);
    }
}
