// Stand-in for the host (brigadier): a command line that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }

    /** The message with the position: "Unknown command at position 5: okey <--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return super.getMessage();
        int von = Math.max(0, cursor - 10);
        String davor = (von > 0 ? "..." : "") + input.substring(von, Math.min(cursor, input.length()));
        return super.getMessage() + " at position " + cursor + ": " + davor + "<--[HERE]";
    }
}
