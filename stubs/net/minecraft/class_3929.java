// Stand-in for the host (Minecraft): HandledScreens, which screen opens for which menu type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    /** Provider: builds the screen for a menu. */
    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U erzeuge(T menue, class_1661 inventar, class_2561 titel);
    }

    private static final Map<class_3917<?>, class_3930<?, ?>> ANBIETER = new HashMap<>();

    private class_3929() {}

    static {
        method_17542(class_3917.field_18664, class_476::new);
    }

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> typ,
                                                                              class_3930<M, U> anbieter) {
        if (ANBIETER.putIfAbsent(typ, anbieter) != null) {
            throw new IllegalStateException("Duplicate registration for " + typ);
        }
    }

    /**
     * Host side: builds the screen for the client's copy of a menu and shows it; false when no
     * screen is registered for the menu's type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean oeffne(class_3917<?> typ, class_1703 menue, class_2561 titel) {
        class_3930 anbieter = ANBIETER.get(typ);
        class_310 mc = class_310.method_1551();
        if (anbieter == null || mc.field_1724 == null) return false;
        class_437 schirm = (class_437) anbieter.erzeuge(menue, mc.field_1724.method_31548(), titel);
        mc.menueOeffnen(menue);
        mc.method_1507(schirm);
        return true;
    }
}
