// Stand-in for the host (Minecraft): a packet byte buffer over real bytes.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteArrayOutputStream aus = new ByteArrayOutputStream();
    private byte[] ein;
    private int lesestelle;

    /** An empty buffer for writing. */
    public class_2540() {}

    /** A buffer to read the given bytes. */
    public class_2540(byte[] bytes) {
        aus.writeBytes(bytes);
    }

    /** Host side: the bytes written so far. */
    public byte[] bytes() { return aus.toByteArray(); }

    public class_2540 method_52997(int wert) { aus.write(wert); ein = null; return this; }

    public byte readByte() {
        if (ein == null) ein = aus.toByteArray();
        if (lesestelle >= ein.length) throw new IndexOutOfBoundsException("Puffer zu Ende");
        return ein[lesestelle++];
    }

    public class_2540 method_52964(boolean wert) { return method_52997(wert ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public class_2540 method_10804(int wert) {
        while ((wert & ~0x7F) != 0) {
            method_52997((wert & 0x7F) | 0x80);
            wert >>>= 7;
        }
        return method_52997(wert);
    }

    public int method_10816() {
        int wert = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            wert |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return wert;
        }
        throw new IllegalStateException("VarInt zu lang");
    }

    public class_2540 method_10814(String text) { return method_10788(text, 32767); }

    public class_2540 method_10788(String text, int hoechstens) {
        // Throws IllegalArgumentException and checks only the character count; the game throws
        // EncoderException and also caps the encoded byte length.
        if (text.length() > hoechstens) throw new IllegalArgumentException("Text zu lang: " + text.length() + " > " + hoechstens);
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        aus.writeBytes(b);
        ein = null;
        return this;
    }

    public String method_19772() { return method_10800(32767); }

    public String method_10800(int hoechstens) {
        // The game rejects a negative or oversized byte length before reading; here only the
        // decoded text length is checked.
        int n = method_10816();
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = readByte();
        String text = new String(b, StandardCharsets.UTF_8);
        if (text.length() > hoechstens) throw new IllegalStateException("Text zu lang: " + text.length() + " > " + hoechstens);
        return text;
    }

    public class_2540 method_10806(int[] werte) {
        method_10804(werte.length);
        for (int w : werte) method_10804(w);
        return this;
    }

    public int[] method_10787() { return method_10799(Integer.MAX_VALUE); }

    public int[] method_10799(int hoechstens) {
        int n = method_10816();
        if (n > hoechstens) throw new IllegalStateException("Feld zu gross: " + n + " > " + hoechstens);
        int[] werte = new int[n];
        for (int i = 0; i < n; i++) werte[i] = method_10816();
        return werte;
    }

    public class_2540 method_10817(Enum<?> wert) { return method_10804(wert.ordinal()); }

    public <T extends Enum<T>> T method_10818(Class<T> art) { return art.getEnumConstants()[method_10816()]; }

    /**
     * Three VarInts here, whereas the game packs the position into one eight-byte long.
     */
    public class_2540 method_10807(class_2338 ort) {
        method_10804(ort.method_10263());
        method_10804(ort.method_10264());
        return method_10804(ort.method_10260());
    }

    public class_2338 method_10811() {
        return new class_2338(method_10816(), method_10816(), method_10816());
    }
}
