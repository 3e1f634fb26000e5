// Stand-in for the host (Minecraft): a property whose values are the constants of an enum.
package net.minecraft;

import java.util.List;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> werte;

    protected class_2754(String name, Class<T> typ, List<T> werte) {
        super(name, typ);
        if (werte.isEmpty()) throw new IllegalArgumentException("Eigenschaft " + name + " ohne Werte");
        this.werte = List.copyOf(werte);
    }

    /** All constants of the enum. */
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> typ) {
        return new class_2754<>(name, typ, List.of(typ.getEnumConstants()));
    }

    @Override
    public List<T> werte() { return werte; }

    @Override
    public String wertName(T wert) { return wert.method_15434(); }
}
