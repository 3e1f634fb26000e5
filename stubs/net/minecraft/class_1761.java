// Stand-in for the host (Minecraft): a creative tab with its name, icon and entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class class_1761 {
    private final class_2561 name;
    private final Supplier<class_1799> symbol;
    private final class_7914 inhalt;

    private class_1761(class_2561 name, Supplier<class_1799> symbol, class_7914 inhalt) {
        this.name = name;
        this.symbol = symbol;
        this.inhalt = inhalt;
    }

    public class_2561 method_7737() { return name; }

    /**
     * Asks the supplier each time; Minecraft caches the first icon.
     */
    public class_1799 method_7747() { return symbol.get(); }

    /** Host side: the entries, in the order the tab adds them. */
    public List<class_1799> eintraege() {
        List<class_1799> raus = new ArrayList<>();
        // Duplicates are kept here; Minecraft throws when a tab adds the same stack twice.
        inhalt.accept(new class_8128(), gegenstand -> raus.add(new class_1799(gegenstand)));
        return raus;
    }

    /** The parameters of filling a tab. */
    public static final class class_8128 {}

    public interface class_7704 {
        void method_45421(class_1935 gegenstand);
    }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 parameter, class_7704 ausgabe);
    }

    public static final class class_7913 {
        private class_2561 name = class_2561.method_43473();
        private Supplier<class_1799> symbol = () -> class_1799.field_8037;
        private class_7914 inhalt = (p, a) -> {};

        public class_7913 method_47321(class_2561 name) { this.name = name; return this; }
        public class_7913 method_47320(Supplier<class_1799> symbol) { this.symbol = symbol; return this; }
        public class_7913 method_47317(class_7914 inhalt) { this.inhalt = inhalt; return this; }
        public class_1761 method_47324() { return new class_1761(name, symbol, inhalt); }
    }
}
