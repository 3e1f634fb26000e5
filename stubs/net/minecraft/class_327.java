// Stand-in for the host (Minecraft): TextRenderer, measures and wraps text and draws it into a context.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Line height in pixels. */
    public static final int ZEILENHOEHE = 9;

    /** Advance of one character: the default font's narrow glyphs, 6 for the rest. */
    public int breite(int zeichen) {
        switch (zeichen) {
            case 'i': case '!': case '.': case ',': case ':': case ';': case '|': case '\'':
                return 2;
            case 'l': case '`':
                return 3;
            case 'I': case 't': case ' ': case '[': case ']': case '"': case '(': case ')': case '*':
                return 4;
            case 'f': case 'k': case '<': case '>': case '{': case '}':
                return 5;
            default:
                return zeichen == '\n' ? 0 : 6;
        }
    }

    public int method_1727(String text) {
        if (text == null) return 0;
        int b = 0;
        for (int i = 0; i < text.length(); ) {
            int z = text.codePointAt(i);
            b += breite(z);
            i += Character.charCount(z);
        }
        return b;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** Height of the text wrapped to the width. */
    public int method_44378(class_2561 text, int breite) {
        return umbrechen(text.getString(), breite).size() * ZEILENHOEHE;
    }

    /** Host side: word wrap; a word wider than the line is broken between characters. */
    public List<String> umbrechen(String text, int breite) {
        List<String> zeilen = new ArrayList<>();
        for (String absatz : text.split("\n", -1)) {
            StringBuilder zeile = new StringBuilder();
            for (String wort : absatz.split(" ", -1)) {
                String probe = zeile.length() == 0 ? wort : zeile + " " + wort;
                if (method_1727(probe) <= breite) {
                    zeile.setLength(0);
                    zeile.append(probe);
                    continue;
                }
                if (zeile.length() > 0) {
                    zeilen.add(zeile.toString());
                    zeile.setLength(0);
                }
                while (method_1727(wort) > breite && wort.length() > 1) {
                    int n = 1;
                    while (n < wort.length() && method_1727(wort.substring(0, n + 1)) <= breite) n++;
                    zeilen.add(wort.substring(0, n));
                    wort = wort.substring(n);
                }
                zeile.append(wort);
            }
            zeilen.add(zeile.toString());
        }
        return zeilen;
    }

    /** Host side: draws the text at x, y into the context; returns the x after the text. */
    public int zeichne(class_332 ziel, String text, float x, float y, int farbe, boolean schatten) {
        ziel.vermerkeText(text, x, y, farbe, schatten);
        return (int) x + method_1727(text) + (schatten ? 1 : 0);
    }
}
