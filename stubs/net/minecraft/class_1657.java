// Stand-in for the host (Minecraft): a player: profile, inventory, abilities, hunger, messages.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.OptionalInt;

import net.minecraft.server.MinecraftServer;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profil;
    private final class_1661 inventar;
    private final class_1656 faehigkeiten = new class_1656();
    private final class_1702 hunger = new class_1702();
    /** The open menu, null when none is open. */
    public class_1703 field_7512;

    protected class_1657(class_1937 welt, GameProfile profil) {
        super(class_1299.field_6097, welt);
        this.profil = profil;
        this.field_6021 = profil.getId();
        this.inventar = new class_1661(this);
    }

    public GameProfile method_7334() { return profil; }

    public class_1661 method_31548() { return inventar; }

    public class_1656 method_31549() { return faehigkeiten; }

    public class_1702 method_7344() { return hunger; }

    @Override
    public class_1799 method_6047() { return inventar.method_7391(); }

    /** A message: above the hotbar (overlay) or in the chat; recorded. */
    public void method_7353(class_2561 text, boolean ueberHotbar) {
        MinecraftServer.melde((ueberHotbar ? "[Aktionsleiste] " : "[Chat] ") + text.getString());
    }

    /** Throws the stack in front of the player. */
    public void method_7328(class_1799 stapel, boolean behalten) {
        if (stapel.method_7960()) return;
        class_243 vor = method_5828(1f).method_1021(0.3);
        method_37908().wirfAb(method_23317() + vor.field_1352, method_23320() - 0.3, method_23321() + vor.field_1350,
                stapel.method_7972());
    }

    /** Opens a menu; players on the client do not. */
    public OptionalInt method_17355(class_3908 anbieter) {
        return OptionalInt.empty();
    }

    /** A seated player's feet hang 0.6 below the point where the seat holds the rider. */
    @Override
    protected class_243 reitVersatz() {
        return new class_243(0.0, 0.6, 0.0);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s %s", profil.getName(), method_19538());
    }
}
