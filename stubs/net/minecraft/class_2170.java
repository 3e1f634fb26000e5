// Stand-in for the host (Minecraft): the server's commands. Building it lets the mods register
// theirs (CommandRegistrationCallback); method_44252 parses and runs a typed line.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.server.MinecraftServer;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 umgebung) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, class_7157.ALLE, umgebung);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> typ) {
        return RequiredArgumentBuilder.argument(name, typ);
    }

    /** Runs the line (a leading "/" is dropped); errors go to the source as error messages. */
    public void method_44252(class_2168 quelle, String befehl) {
        String zeile = befehl.startsWith("/") ? befehl.substring(1) : befehl;
        try {
            dispatcher.execute(zeile, quelle);
        } catch (CommandSyntaxException e) {
            quelle.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            quelle.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            MinecraftServer.melde("[Fehler] " + e);
        }
    }

    /** Where the commands are registered. */
    public enum class_5364 {
        field_25419, // ALL
        field_25420, // DEDICATED
        field_25421  // INTEGRATED
    }
}
