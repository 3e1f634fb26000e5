// Stand-in for the host (brigadier): reads a command line word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    /** The text up to the next space. */
    public String readUnquotedString() {
        // Reads up to the next space, unlike brigadier, which stops at any character other than
        // letters, digits, _, -, . and +.
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String wort = readUnquotedString();
        if (wort.isEmpty()) {
            cursor = start;
            throw new CommandSyntaxException("Expected integer", string, start);
        }
        try {
            return Integer.parseInt(wort);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + wort + "'", string, start);
        }
    }
}
