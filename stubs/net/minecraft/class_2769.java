// Stand-in for the host (Minecraft): a block state property with a name and a fixed set of values.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> typ;

    protected class_2769(String name, Class<T> typ) {
        this.name = name;
        this.typ = typ;
    }

    /** Host side: the property's name. */
    public String name() { return name; }

    /** Host side: the value type. */
    public Class<T> typ() { return typ; }

    /** Host side: all values in their order. */
    public abstract List<T> werte();

    /** Host side: the saved name of a value. */
    public abstract String wertName(T wert);

    @Override
    public String toString() { return name; }
}
