// Stand-in for the host (Minecraft): an NBT compound, a map from key to element.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, Object> werte = new LinkedHashMap<>();

    public class_2520 method_10566(String k, class_2520 e) { werte.put(k, e); return e; }
    public void method_10569(String k, int v) { werte.put(k, v); }
    public void method_10544(String k, long v) { werte.put(k, v); }
    public void method_10556(String k, boolean v) { werte.put(k, v); }
    public void method_10582(String k, String v) { werte.put(k, v); }
    public void method_10539(String k, int[] v) { werte.put(k, new class_2495(v)); }
    public void method_10570(String k, byte[] v) { werte.put(k, v); }
    public void method_25927(String k, UUID v) { werte.put(k, v); }

    public boolean method_10545(String k) { return werte.containsKey(k); }
    public boolean method_25928(String k) { return werte.get(k) instanceof UUID; }

    public int method_10550(String k) { return werte.get(k) instanceof Number n ? n.intValue() : 0; }
    public long method_10537(String k) { return werte.get(k) instanceof Number n ? n.longValue() : 0L; }
    /**
     * Only a stored Boolean counts; the game gives true for any nonzero number.
     */
    public boolean method_10577(String k) { return werte.get(k) instanceof Boolean b && b; }
    public String method_10558(String k) { return werte.get(k) instanceof String s ? s : ""; }
    public int[] method_10561(String k) { return werte.get(k) instanceof class_2495 a ? a.werte : new int[0]; }
    public byte[] method_10547(String k) { return werte.get(k) instanceof byte[] b ? b : new byte[0]; }
    public UUID method_25926(String k) { return (UUID) werte.get(k); }
    public class_2487 method_10562(String k) { return werte.get(k) instanceof class_2487 c ? c : new class_2487(); }

    /** The list under k; empty when missing or when its elements are not of the asked NBT type (10 compound, 11 int array). */
    public class_2499 method_10554(String k, int typ) {
        // Only types 10 and 11 are checked; for other types the list is returned whatever it
        // holds, unlike the game.
        if (!(werte.get(k) instanceof class_2499 l)) return new class_2499();
        for (class_2520 e : l) {
            if (typ == 10 && !(e instanceof class_2487) || typ == 11 && !(e instanceof class_2495)) return new class_2499();
        }
        return l;
    }

    @Override
    public class_2520 kopie() {
        class_2487 neu = new class_2487();
        werte.forEach((k, v) -> neu.werte.put(k, v instanceof class_2520 e ? e.kopie()
            : v instanceof byte[] b ? b.clone() : v));
        return neu;
    }

    @Override
    public boolean equals(Object o) {
        // Compares printed text, so int 1 equals long 1 here, unlike in the game.
        return o instanceof class_2487 c && c.toString().equals(toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        werte.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
            .append(v instanceof class_2495 a ? java.util.Arrays.toString(a.werte)
                : v instanceof byte[] b ? java.util.Arrays.toString(b) : String.valueOf(v)));
        return sb.append('}').toString();
    }
}
