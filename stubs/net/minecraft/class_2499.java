// Stand-in for the host (Minecraft): an NBT list.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> liste = new ArrayList<>();

    @Override public class_2520 get(int i) { return liste.get(i); }
    @Override public int size() { return liste.size(); }
    @Override public class_2520 set(int i, class_2520 e) { return liste.set(i, e); }
    @Override public void add(int i, class_2520 e) { liste.add(i, e); }
    @Override public class_2520 remove(int i) { return liste.remove(i); }

    /** The compound at i, or an empty one. */
    public class_2487 method_10602(int i) {
        return i >= 0 && i < liste.size() && liste.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    /** The int array at i, or an empty one. */
    public int[] method_36111(int i) {
        return i >= 0 && i < liste.size() && liste.get(i) instanceof class_2495 a ? a.werte : new int[0];
    }

    @Override
    public class_2520 kopie() {
        class_2499 neu = new class_2499();
        for (class_2520 e : liste) neu.add(e.kopie());
        return neu;
    }
}
