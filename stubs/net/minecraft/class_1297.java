// Stand-in for the host (Minecraft): an entity: id, position, look, riding and passengers, removal.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NAECHSTE_ID = new AtomicInteger();

    private final class_1299<?> typ;
    private class_1937 welt;
    private int id = NAECHSTE_ID.incrementAndGet();
    protected UUID field_6021 = UUID.randomUUID();
    private double x, y, z;
    private float drehung, neigung, kopfDrehung;
    private class_1297 fahrzeug;
    private final List<class_1297> gaeste = new ArrayList<>();
    private class_5529 entfernt;
    private boolean schleicht;
    private boolean ohneSchwerkraft;
    private final class_5819 zufall = new class_5819(id * 31L + 7L);
    protected final class_2945 field_6011;

    /** Passes through blocks. */
    public boolean field_5960;
    /** A flag of the entity that the host keeps but does not use. */
    public boolean field_23807;

    public class_1297(class_1299<?> typ, class_1937 welt) {
        this.typ = typ;
        this.welt = welt;
        class_2945.class_9222 bauer = new class_2945.class_9222(this);
        method_5693(bauer);
        this.field_6011 = bauer.method_56896();
    }

    protected abstract void method_5693(class_2945.class_9222 daten);

    protected abstract void method_5749(class_2487 tag);

    protected abstract void method_5652(class_2487 tag);

    public class_1299<?> method_5864() { return typ; }

    public class_1937 method_37908() { return welt; }

    public int method_5628() { return id; }

    /** Host side: sets the network id (the client copy of an entity takes the server's). */
    public void setzeId(int neu) {
        int alt = id;
        id = neu;
        if (welt != null) welt.neueId(this, alt);
    }

    public UUID method_5667() { return field_6021; }

    public class_5819 method_59922() { return zufall; }

    // ---- position and look ----

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public double method_23320() { return y + typ.method_18386().augenhoehe(); }

    /** The eye position. */
    public class_243 method_5836(float teilTick) { return new class_243(x, method_23320(), z); }

    /** The unit vector the entity looks along (yaw 0 looks to +z, pitch 90 straight down). */
    public class_243 method_5828(float teilTick) {
        double n = Math.toRadians(neigung), d = Math.toRadians(-drehung);
        double h = Math.cos(n);
        return new class_243(Math.sin(d) * h, -Math.sin(n), Math.cos(d) * h);
    }

    public float method_36454() { return drehung; }

    public float method_36455() { return neigung; }

    public void method_36456(float drehung) { this.drehung = drehung; }

    public void method_36457(float neigung) { this.neigung = Math.max(-90f, Math.min(90f, neigung)); }

    public void method_5847(float drehung) { this.kopfDrehung = drehung; }

    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 punkt) {
        return method_5649(punkt.field_1352, punkt.field_1351, punkt.field_1350);
    }

    /** Host side: takes over position and look of the other entity. */
    public void uebernimmLage(class_1297 von) {
        method_5814(von.x, von.y, von.z);
        drehung = von.drehung;
        neigung = von.neigung;
        kopfDrehung = von.kopfDrehung;
    }

    public boolean method_5715() { return schleicht; }

    public void method_5660(boolean schleicht) { this.schleicht = schleicht; }

    public void method_5875(boolean ohne) { this.ohneSchwerkraft = ohne; }

    public void method_5773() {
    }

    public boolean method_5863() { return false; }

    public boolean method_5810() { return false; }

    public boolean method_31746() { return false; }

    public boolean method_30948() { return false; }

    // ---- riding ----

    public boolean method_5765() { return fahrzeug != null; }

    public class_1297 method_5854() { return fahrzeug; }

    /** The riders at this moment (a fixed copy, as the game hands out). */
    public List<class_1297> method_5685() { return List.copyOf(gaeste); }

    /** Gets on the vehicle; force skips nothing here (every entity may ride). */
    public boolean method_5873(class_1297 neu, boolean erzwingen) {
        if (neu == fahrzeug || neu == this || neu.method_31481()) return false;
        for (class_1297 f = neu.fahrzeug; f != null; f = f.fahrzeug) if (f == this) return false;
        if (fahrzeug != null) method_5848();
        fahrzeug = neu;
        neu.gaeste.add(this);
        neu.setzeGast(this);
        if (welt != null) welt.reitenGemeldet(this, neu);
        return true;
    }

    /** Gets off; a living entity lands where the vehicle puts it (method_24829). */
    public void method_5848() {
        if (fahrzeug == null) return;
        class_1297 alt = fahrzeug;
        fahrzeug = null;
        alt.gaeste.remove(this);
        if (this instanceof class_1309 lebend) {
            class_243 ort = alt.method_24829(lebend);
            method_5814(ort.field_1352, ort.field_1351, ort.field_1350);
        }
        if (welt != null) welt.reitenGemeldet(this, null);
    }

    /** Where a rider sits, relative to this entity. */
    protected class_243 method_52533(class_1297 gast, class_4048 masse, float groesse) {
        return new class_243(0.0, masse.hoehe(), 0.0);
    }

    /** Where a living rider gets off. */
    public class_243 method_24829(class_1309 fahrerin) {
        return new class_243(x, y + typ.method_18386().hoehe(), z);
    }

    /** Host side: where this entity's feet are below the point it is attached at when riding. */
    protected class_243 reitVersatz() {
        return class_243.field_1353;
    }

    /** Host side: puts the rider at its place on this vehicle. */
    void setzeGast(class_1297 gast) {
        class_243 an = method_52533(gast, typ.method_18386(), 1.0f);
        class_243 unten = gast.reitVersatz();
        gast.method_5814(x + an.field_1352 - unten.field_1352, y + an.field_1351 - unten.field_1351,
                z + an.field_1350 - unten.field_1350);
    }

    // ---- removal ----

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    /** Removes the entity: riders get off, it gets off, the world forgets it. */
    public void method_5650(class_5529 grund) {
        if (entfernt != null) return;
        entfernt = grund;
        for (class_1297 gast : List.copyOf(gaeste)) gast.method_5848();
        method_5848();
        if (welt != null) welt.wesenEntfernt(this);
    }

    public boolean method_31481() { return entfernt != null; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + " " + method_19538();
    }

    /** Why an entity was removed. */
    public enum class_5529 {
        field_26998, // KILLED
        field_26999  // DISCARDED
    }
}
