// Stand-in for the host (Minecraft): a world: block states, block entities with their tickers,
// entities and players, the time, and what can be seen and heard (recorded in the host log).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_4538 {
    /** Lowest and one above the highest block row. */
    public static final int UNTEN = -64;
    public static final int OBEN = 320;

    public final boolean field_9236;

    private final Map<class_2338, class_2680> bloecke = new HashMap<>();
    private final Map<class_2338, class_2586> blockwesen = new HashMap<>();
    private final Map<class_2338, class_5558<class_2586>> ticker = new LinkedHashMap<>();
    private final Map<Integer, class_1297> wesen = new LinkedHashMap<>();
    protected final List<class_1657> spielerListe = new ArrayList<>();
    private final List<Beobachter> beobachter = new ArrayList<>();
    private final List<Abwurf> abwuerfe = new ArrayList<>();
    private final class_2784 grenze = new class_2784();
    private long zeit;

    /** Host side: what a mirror (the client world) or the launcher wants to hear about. */
    public interface Beobachter {
        default void block(class_2338 pos, class_2680 alt, class_2680 neu, int flags) {}

        default void wesenDazu(class_1297 wesen) {}

        default void wesenWeg(class_1297 wesen) {}

        /** fahrzeug is null when gast got off. */
        default void reiten(class_1297 gast, class_1297 fahrzeug) {}

        /** The entity was moved by force (teleport). */
        default void versetzt(class_1297 wesen) {}
    }

    /** Host side: a stack dropped into the world. */
    public record Abwurf(class_243 ort, class_1799 stapel) {}

    protected class_1937(boolean klient) {
        this.field_9236 = klient;
    }

    // ---- blocks ----

    public boolean innerhalb(class_2338 pos) {
        return pos.method_10264() >= UNTEN && pos.method_10264() < OBEN && grenze.method_11952(pos);
    }

    /** Whether the position is loaded; every position inside the build height is. */
    public boolean method_8477(class_2338 pos) {
        return innerhalb(pos);
    }

    public class_2784 method_8621() {
        return grenze;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 z = bloecke.get(pos);
        return z != null ? z : class_2246.field_10124.method_9564();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2586 w = blockwesen.get(pos);
        return w == null || w.method_11015() ? null : w;
    }

    /**
     * Sets the state. On the server the old state's block hears method_9536 first (its block entity
     * is still there and the world already holds the new state); then the new block gets its block
     * entity (a new one, or the kept one with the new state) and its ticker. Observers hear of the
     * change with the flags (2: send to clients, 64: moved).
     */
    public boolean method_8652(class_2338 pos, class_2680 neu, int flags) {
        if (!innerhalb(pos)) return false;
        pos = pos.method_10062();
        class_2680 alt = method_8320(pos);
        if (alt == neu) return false;
        if (neu.method_26215()) bloecke.remove(pos);
        else bloecke.put(pos, neu);
        if (!field_9236) {
            alt.ersetzt(this, pos, neu, (flags & 64) != 0);
        } else if (!alt.method_27852(neu.method_26204()) && alt.method_31709()) {
            method_8544(pos);
        }
        if (method_8320(pos) != neu) return true; // replaced again meanwhile
        if (neu.method_31709()) {
            class_2586 da = blockwesen.get(pos);
            if (da == null) {
                class_2586 frisch = ((class_2343) neu.method_26204()).method_10123(pos, neu);
                if (frisch != null) setzeBlockwesen(frisch);
            } else {
                da.method_31664(neu);
                nimmTicker(da);
            }
        }
        for (Beobachter b : List.copyOf(beobachter)) b.block(pos, alt, neu, flags);
        return true;
    }

    /** Tells the observers (the clients) about the block at pos again, e.g. after its block entity changed. */
    public void method_8413(class_2338 pos, class_2680 alt, class_2680 neu, int flags) {
        for (Beobachter b : List.copyOf(beobachter)) b.block(pos, alt, neu, flags);
    }

    /** Removes the block (air, flags 3; 64 when moved). */
    public boolean method_8650(class_2338 pos, boolean bewegt) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3 | (bewegt ? 64 : 0));
    }

    public void method_8544(class_2338 pos) {
        class_2586 weg = blockwesen.remove(pos);
        if (weg != null) weg.method_11012();
        ticker.remove(pos);
    }

    /** Host side: adds the block entity at its position and collects its ticker. */
    public void setzeBlockwesen(class_2586 neu) {
        class_2338 pos = neu.method_11016();
        if (!neu.method_11017().method_20526(neu.method_11010())) {
            throw new IllegalStateException("Blockwesen " + neu.method_11017() + " passt nicht zu " + neu.method_11010() + " bei " + pos);
        }
        neu.method_31662(this);
        neu.method_10996();
        class_2586 alt = blockwesen.put(pos, neu);
        if (alt != null && alt != neu) alt.method_11012();
        nimmTicker(neu);
    }

    private void nimmTicker(class_2586 be) {
        class_2680 zustand = be.method_11010();
        class_5558<class_2586> t = zustand.method_26204() instanceof class_2343 anbieter
                ? tickerVon(anbieter, zustand, be.method_11017()) : null;
        if (t != null) ticker.put(be.method_11016(), t);
        else ticker.remove(be.method_11016());
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> class_5558<class_2586> tickerVon(class_2343 anbieter, class_2680 zustand, class_2591<T> typ) {
        return (class_5558<class_2586>) (class_5558<?>) anbieter.method_31645(this, zustand, typ);
    }

    /** Host side: all non-air blocks. */
    public Map<class_2338, class_2680> bloecke() {
        return Collections.unmodifiableMap(bloecke);
    }

    /** Host side: all block entities. */
    public Map<class_2338, class_2586> blockwesen() {
        return Collections.unmodifiableMap(blockwesen);
    }

    // ---- time and ticking ----

    public long method_8510() {
        return zeit;
    }

    /** Host side: one tick: time, entities (riders with their vehicle), then block entity tickers. */
    public void takt() {
        zeit++;
        for (class_1297 w : new ArrayList<>(wesen.values())) {
            if (w.method_31481() || w.method_5765()) continue;
            w.method_5773();
            tickeGaeste(w);
        }
        for (Map.Entry<class_2338, class_5558<class_2586>> e : new ArrayList<>(ticker.entrySet())) {
            class_2586 be = blockwesen.get(e.getKey());
            if (be == null || be.method_11015() || ticker.get(e.getKey()) != e.getValue()) continue;
            e.getValue().tick(this, e.getKey(), be.method_11010(), be);
        }
    }

    private void tickeGaeste(class_1297 fahrzeug) {
        for (class_1297 gast : List.copyOf(fahrzeug.method_5685())) {
            if (gast.method_31481() || gast.method_5854() != fahrzeug) continue;
            gast.method_5773();
            fahrzeug.setzeGast(gast);
            tickeGaeste(gast);
        }
    }

    // ---- entities and players ----

    public boolean method_8649(class_1297 w) {
        if (w.method_31481() || w.method_37908() != this) return false;
        wesen.put(w.method_5628(), w);
        if (w instanceof class_1657 s && !spielerListe.contains(s)) spielerListe.add(s);
        for (Beobachter b : List.copyOf(beobachter)) b.wesenDazu(w);
        return true;
    }

    /** Host side: called by an entity that was removed. */
    void wesenEntfernt(class_1297 w) {
        if (wesen.get(w.method_5628()) == w) wesen.remove(w.method_5628());
        spielerListe.remove(w);
        for (Beobachter b : List.copyOf(beobachter)) b.wesenWeg(w);
    }

    /** Host side: an entity got on (fahrzeug) or off (null). */
    void reitenGemeldet(class_1297 gast, class_1297 fahrzeug) {
        for (Beobachter b : List.copyOf(beobachter)) b.reiten(gast, fahrzeug);
    }

    /** Host side: an entity was moved by force. */
    void versetztGemeldet(class_1297 w) {
        for (Beobachter b : List.copyOf(beobachter)) b.versetzt(w);
    }

    /** Host side: the id of an entity changed (the client player takes the server's id). */
    void neueId(class_1297 w, int alt) {
        if (wesen.get(alt) == w) {
            wesen.remove(alt);
            wesen.put(w.method_5628(), w);
        }
    }

    public class_1297 method_8469(int id) {
        class_1297 w = wesen.get(id);
        return w == null || w.method_31481() ? null : w;
    }

    public List<? extends class_1657> method_18456() {
        return Collections.unmodifiableList(spielerListe);
    }

    public class_1657 method_18470(UUID id) {
        for (class_1657 s : spielerListe) if (s.method_5667().equals(id)) return s;
        return null;
    }

    /** Host side: all entities. */
    public List<class_1297> alleWesen() {
        return List.copyOf(wesen.values());
    }

    /** The server of this world; null on the client. */
    public MinecraftServer method_8503() {
        return null;
    }

    public void beobachte(Beobachter b) {
        beobachter.add(b);
    }

    // ---- ray cast ----

    /** The first block shape the segment from start to end hits, or a miss at the end. */
    public class_3965 method_17742(class_3959 anfrage) {
        class_243 a = anfrage.method_17750(), b = anfrage.method_17747();
        double x0 = Math.min(a.field_1352, b.field_1352) - 1, x1 = Math.max(a.field_1352, b.field_1352) + 1;
        double y0 = Math.min(a.field_1351, b.field_1351) - 1, y1 = Math.max(a.field_1351, b.field_1351) + 1;
        double z0 = Math.min(a.field_1350, b.field_1350) - 1, z1 = Math.max(a.field_1350, b.field_1350) + 1;
        double bester = Double.MAX_VALUE;
        class_2338 besterBlock = null;
        class_2350 besteSeite = null;
        for (Map.Entry<class_2338, class_2680> e : bloecke.entrySet()) {
            class_2338 p = e.getKey();
            if (p.method_10263() < x0 || p.method_10263() > x1 || p.method_10264() < y0 || p.method_10264() > y1
                    || p.method_10260() < z0 || p.method_10260() > z1) continue;
            for (class_238 k : e.getValue().form(this, p).kaesten()) {
                class_238.Treffer t = k.verschoben(p.method_10263(), p.method_10264(), p.method_10260()).treffe(a, b);
                if (t != null && t.anteil() < bester) {
                    bester = t.anteil();
                    besterBlock = p;
                    besteSeite = t.seite();
                }
            }
        }
        class_243 weg = b.method_1020(a);
        class_2350 gegen = hauptRichtung(weg).method_10153();
        if (besterBlock == null) return class_3965.method_17778(b, gegen, class_2338.method_49638(b));
        class_243 ort = a.method_1019(weg.method_1021(bester));
        return new class_3965(ort, besteSeite != null ? besteSeite : gegen, besterBlock, besteSeite == null);
    }

    private static class_2350 hauptRichtung(class_243 v) {
        double ax = Math.abs(v.field_1352), ay = Math.abs(v.field_1351), az = Math.abs(v.field_1350);
        if (ax >= ay && ax >= az) return v.field_1352 >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (ay >= az) return v.field_1351 >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        return v.field_1350 >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    // ---- what is seen and heard ----

    public void method_8396(class_1657 ausser, class_2338 pos, class_3414 ton, class_3419 art, float laut, float hoehe) {
        method_43128(ausser, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, ton, art, laut, hoehe);
    }

    public void method_43128(class_1657 ausser, double x, double y, double z, class_3414 ton, class_3419 art,
                             float laut, float hoehe) {
        klang(x, y, z, ton, laut, hoehe);
    }

    /** A sound played on the client at x y z. */
    public void method_8486(double x, double y, double z, class_3414 ton, class_3419 art, float laut, float hoehe,
                            boolean mitAbstand) {
        klang(x, y, z, ton, laut, hoehe);
    }

    private void klang(double x, double y, double z, class_3414 ton, float laut, float hoehe) {
        MinecraftServer.melde(String.format(Locale.ROOT, "[Klang] %s bei %.1f %.1f %.1f (Lautstaerke %.2f, Hoehe %.2f)",
                ton, x, y, z, laut, hoehe));
    }

    /** Host side: drops a stack into the world (server only) and records it. */
    public void wirfAb(double x, double y, double z, class_1799 stapel) {
        if (field_9236 || stapel.method_7960()) return;
        abwuerfe.add(new Abwurf(new class_243(x, y, z), stapel));
        MinecraftServer.melde(String.format(Locale.ROOT, "[Abwurf] %s bei %.1f %.1f %.1f", stapel, x, y, z));
    }

    /** Host side: all stacks dropped so far. */
    public List<Abwurf> abwuerfe() {
        return Collections.unmodifiableList(abwuerfe);
    }
}
