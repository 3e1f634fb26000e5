// Stand-in for the host (Minecraft): a text that can still be styled and appended to.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String schluessel;
    private final Object[] argumente;
    private final List<class_2561> anhang = new ArrayList<>();
    private class_124 format;

    class_5250(String literal, String schluessel, Object[] argumente) {
        this.literal = literal;
        this.schluessel = schluessel;
        this.argumente = argumente;
    }

    public class_5250 method_27692(class_124 format) {
        // Only the last format is kept in this stub. The game merges each format into the text's
        // style, so bold and then red gives both.
        this.format = format;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        anhang.add(text);
        return this;
    }

    /** Host side: the key, or null for a literal. */
    public String schluessel() { return schluessel; }

    public class_124 format() { return format; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (literal != null) {
            sb.append(literal);
        } else {
            Object[] werte = new Object[argumente.length];
            for (int i = 0; i < werte.length; i++) {
                werte[i] = argumente[i] instanceof class_2561 t ? t.getString() : argumente[i];
            }
            sb.append(class_2477.uebersetze(schluessel, werte));
        }
        for (class_2561 t : anhang) sb.append(t.getString());
        return sb.toString();
    }

    @Override
    public String toString() { return getString(); }
}
