// Stand-in for the host (brigadier): a node matched by a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() { return literal; }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String wort = reader.readUnquotedString();
        if (!wort.equals(literal)) {
            reader.setCursor(start);
            // Brigadier reports this as Expected literal with the literal's name; this stub says
            // Unknown command.
            throw new CommandSyntaxException("Unknown command", reader.getString(), start);
        }
        return null;
    }
}
