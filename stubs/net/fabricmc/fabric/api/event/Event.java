// Stand-in for the host (Fabric API): an event is a list of callbacks; invoker() calls them all.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> typ;
    private final Function<T[], T> verbinder;
    private final List<T> rueckrufe = new ArrayList<>();

    private Event(Class<T> typ, Function<T[], T> verbinder) {
        this.typ = typ;
        this.verbinder = verbinder;
    }

    /** Host side: an event of type typ whose invoker joins the callbacks with verbinder. */
    public static <T> Event<T> create(Class<T> typ, Function<T[], T> verbinder) {
        return new Event<>(typ, verbinder);
    }

    public void register(T rueckruf) {
        rueckrufe.add(rueckruf);
    }

    @SuppressWarnings("unchecked")
    public T invoker() {
        T[] alle = rueckrufe.toArray((T[]) Array.newInstance(typ, 0));
        return verbinder.apply(alle);
    }
}
