// Stand-in for the host (Minecraft): a chat text, literal or translated.
package net.minecraft;

public interface class_2561 {
    /** The plain text, translation keys resolved through the loaded language. */
    String getString();

    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 method_43471(String schluessel) {
        return new class_5250(null, schluessel, new Object[0]);
    }

    static class_5250 method_43469(String schluessel, Object... argumente) {
        return new class_5250(null, schluessel, argumente);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }
}
