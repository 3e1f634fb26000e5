// Stand-in for the host (Minecraft): the base of blocks, with block settings and block states.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_4970 {
    protected final class_2251 einstellungen;

    public class_4970(class_2251 einstellungen) {
        this.einstellungen = einstellungen;
    }

    protected abstract MapCodec<? extends class_4970> method_53969();

    /** The outline: the whole block, nothing for air. */
    protected class_265 method_9530(class_2680 zustand, class_1922 welt, class_2338 pos, class_3726 umstand) {
        return zustand.method_26215() ? class_259.method_1073() : class_259.method_1077();
    }

    /** A right click with nothing special to do. */
    protected class_1269 method_55766(class_2680 zustand, class_1937 welt, class_2338 pos, class_1657 spieler,
                                      class_3965 treffer) {
        return class_1269.field_5811;
    }

    /** The state at pos was replaced by neu; a block entity of the old block goes away. */
    protected void method_9536(class_2680 alt, class_1937 welt, class_2338 pos, class_2680 neu, boolean bewegt) {
        if (alt.method_31709() && !alt.method_27852(neu.method_26204())) {
            welt.method_8544(pos);
        }
    }

    /** Breaking progress per tick: 1 / (hardness * 30); 0 for unbreakable blocks. */
    protected float method_9594(class_2680 zustand, class_1657 spieler, class_1922 welt, class_2338 pos) {
        float haerte = einstellungen.haerte;
        if (haerte < 0) return 0f;
        if (haerte == 0) return 1f;
        return 1f / haerte / 30f;
    }

    /** Whether the block may stand at pos. */
    protected boolean method_9558(class_2680 zustand, class_4538 welt, class_2338 pos) {
        return true;
    }

    /** Block settings. */
    public static class class_2251 {
        class_3620 farbe;
        float haerte;
        float widerstand;
        class_2498 klang;
        boolean undurchsichtig = true;
        boolean luft;
        boolean ersetzbar;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_31710(class_3620 farbe) {
            this.farbe = farbe;
            return this;
        }

        public class_2251 method_9629(float haerte, float widerstand) {
            this.haerte = haerte;
            this.widerstand = widerstand;
            return this;
        }

        public class_2251 method_9626(class_2498 klang) {
            this.klang = klang;
            return this;
        }

        /** Light passes through. */
        public class_2251 method_22488() {
            this.undurchsichtig = false;
            return this;
        }

        /** Host side: air (empty, replaceable). */
        public class_2251 luft() {
            this.luft = true;
            this.ersetzbar = true;
            this.undurchsichtig = false;
            return this;
        }
    }

    /** A block with values for all its properties. */
    public abstract static class class_4971 {
        private final class_2248 block;
        private final Map<class_2769<?>, Comparable<?>> werte;
        private final class_2689<class_2248, class_2680> verwalter;

        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> werte,
                             class_2689<class_2248, class_2680> verwalter) {
            this.block = block;
            this.werte = werte;
            this.verwalter = verwalter;
        }

        public class_2248 method_26204() { return block; }

        public boolean method_27852(class_2248 anderer) { return block == anderer; }

        public boolean method_26164(class_6862<class_2248> tag) { return block.tags().contains(tag); }

        public boolean method_26215() { return block.einstellungen.luft; }

        public boolean method_45474() { return block.einstellungen.ersetzbar; }

        /** Whether the block fills its whole cell with an opaque, full shape. */
        public boolean method_26216(class_1922 welt, class_2338 pos) {
            return block.einstellungen.undurchsichtig && form(welt, pos).vollerBlock();
        }

        public boolean method_26184(class_4538 welt, class_2338 pos) {
            return block.method_9558((class_2680) this, welt, pos);
        }

        /** Whether this state's block keeps a block entity. */
        public boolean method_31709() { return block instanceof class_2343; }

        public boolean method_28498(class_2769<?> eigenschaft) { return werte.containsKey(eigenschaft); }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T method_11654(class_2769<T> eigenschaft) {
            Comparable<?> wert = werte.get(eigenschaft);
            if (wert == null) {
                throw new IllegalArgumentException("Cannot get property " + eigenschaft + " as it does not exist in " + block);
            }
            return (T) wert;
        }

        public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> eigenschaft, V wert) {
            if (!werte.containsKey(eigenschaft)) {
                throw new IllegalArgumentException("Cannot set property " + eigenschaft + " as it does not exist in " + block);
            }
            if (!eigenschaft.werte().contains(wert)) {
                throw new IllegalArgumentException("Cannot set property " + eigenschaft + " to " + wert + " on " + block);
            }
            Map<class_2769<?>, Comparable<?>> neu = new LinkedHashMap<>(werte);
            neu.put(eigenschaft, wert);
            return verwalter.zustand(neu);
        }

        /** Host side: the outline shape of this state at pos. */
        public class_265 form(class_1922 welt, class_2338 pos) {
            return block.method_9530((class_2680) this, welt, pos, class_3726.method_16194());
        }

        /** Host side: a right click on this block. */
        public class_1269 benutze(class_1937 welt, class_1657 spieler, class_3965 treffer) {
            return block.method_55766((class_2680) this, welt, treffer.method_17777(), spieler, treffer);
        }

        /** Host side: this state was replaced by neu (called by the world). */
        public void ersetzt(class_1937 welt, class_2338 pos, class_2680 neu, boolean bewegt) {
            block.method_9536((class_2680) this, welt, pos, neu, bewegt);
        }

        /** Host side: breaking progress per tick for this player. */
        public float abbauFortschritt(class_1657 spieler, class_1922 welt, class_2338 pos) {
            return block.method_9594((class_2680) this, spieler, welt, pos);
        }

        /** Host side: the property values. */
        public Map<class_2769<?>, Comparable<?>> werte() { return werte; }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public String toString() {
            StringBuilder sb = new StringBuilder(String.valueOf(block));
            if (!werte.isEmpty()) {
                sb.append('[');
                boolean erst = true;
                for (Map.Entry<class_2769<?>, Comparable<?>> e : werte.entrySet()) {
                    if (!erst) sb.append(',');
                    erst = false;
                    class_2769 p = e.getKey();
                    sb.append(p.name()).append('=').append(p.wertName(e.getValue()));
                }
                sb.append(']');
            }
            return sb.toString();
        }
    }
}
