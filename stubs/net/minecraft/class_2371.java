// Stand-in for the host (Minecraft): a fixed-size list whose empty places hold a default.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> werte;
    private final E vorgabe;

    private class_2371(List<E> werte, E vorgabe) {
        this.werte = werte;
        this.vorgabe = vorgabe;
    }

    public static <E> class_2371<E> method_10213(int groesse, E vorgabe) {
        List<E> werte = new ArrayList<>();
        for (int i = 0; i < groesse; i++) werte.add(vorgabe);
        return new class_2371<>(werte, vorgabe);
    }

    /** A list that grows (for slots). */
    public static <E> class_2371<E> method_10211() {
        return new class_2371<>(new ArrayList<>(), null);
    }

    @Override public E get(int i) { return werte.get(i); }
    @Override public int size() { return werte.size(); }
    /**
     * Null becomes the default here; the game's list throws on null, and on add to method_10213
     * lists.
     */
    @Override public E set(int i, E e) { return werte.set(i, e == null ? vorgabe : e); }
    @Override public void add(int i, E e) { werte.add(i, e); }

    @Override
    public void clear() {
        if (vorgabe == null) werte.clear();
        else for (int i = 0; i < werte.size(); i++) werte.set(i, vorgabe);
    }
}
