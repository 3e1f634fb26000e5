// Stand-in for the host (Minecraft): the states of a block, one per combination of property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S> {
    /** Host side: makes one state from its owner, its values and this manager. */
    public interface Fabrik<O, S> {
        S erzeuge(O besitzer, Map<class_2769<?>, Comparable<?>> werte, class_2689<O, S> verwalter);
    }

    private final O besitzer;
    private final List<class_2769<?>> eigenschaften;
    private final Map<Map<class_2769<?>, Comparable<?>>, S> nachWerten = new HashMap<>();
    private final List<S> zustaende = new ArrayList<>();

    private class_2689(O besitzer, List<class_2769<?>> eigenschaften, Fabrik<O, S> fabrik) {
        this.besitzer = besitzer;
        this.eigenschaften = List.copyOf(eigenschaften);
        List<Map<class_2769<?>, Comparable<?>>> alle = new ArrayList<>();
        alle.add(new LinkedHashMap<>());
        for (class_2769<?> e : this.eigenschaften) {
            List<Map<class_2769<?>, Comparable<?>>> weiter = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> teil : alle) {
                for (Comparable<?> wert : e.werte()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(teil);
                    m.put(e, wert);
                    weiter.add(m);
                }
            }
            alle = weiter;
        }
        for (Map<class_2769<?>, Comparable<?>> werte : alle) {
            Map<class_2769<?>, Comparable<?>> fest = Collections.unmodifiableMap(werte);
            S zustand = fabrik.erzeuge(besitzer, fest, this);
            nachWerten.put(fest, zustand);
            zustaende.add(zustand);
        }
    }

    /** The first state: every property at its first value. */
    public S method_11664() {
        return zustaende.get(0);
    }

    /** Host side: all states. */
    public List<S> zustaende() {
        return Collections.unmodifiableList(zustaende);
    }

    /** Host side: the properties of this block. */
    public List<class_2769<?>> eigenschaften() {
        return eigenschaften;
    }

    /** Host side: the state with exactly these values, or null. */
    public S zustand(Map<class_2769<?>, Comparable<?>> werte) {
        return nachWerten.get(werte);
    }

    /** Collects the properties of a block. */
    public static class class_2690<O, S> {
        private final O besitzer;
        private final List<class_2769<?>> eigenschaften = new ArrayList<>();

        public class_2690(O besitzer) {
            this.besitzer = besitzer;
        }

        public class_2690<O, S> method_11667(class_2769<?>... neu) {
            for (class_2769<?> e : neu) {
                for (class_2769<?> da : eigenschaften) {
                    if (da.name().equals(e.name())) throw new IllegalArgumentException("Eigenschaft doppelt: " + e.name());
                }
                eigenschaften.add(e);
            }
            return this;
        }

        /** Host side: builds the manager with all states. */
        public class_2689<O, S> baue(Fabrik<O, S> fabrik) {
            return new class_2689<>(besitzer, eigenschaften, fabrik);
        }
    }
}
