// Stand-in for the host (Minecraft): the player on the server.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** Host side: what happens when the server opens a menu for a player (the networking sets it). */
    public interface MenueOeffner {
        void geoeffnet(class_3222 spieler, class_3908 anbieter, class_1703 menue);
    }

    public static MenueOeffner MENUE_OEFFNER = (spieler, anbieter, menue) -> { };

    private final MinecraftServer server;
    public class_3244 field_13987;
    private int naechsteFensterNummer;
    /** Host side: the permission level (4: operator). */
    public int berechtigung = 4;

    public class_3222(MinecraftServer server, class_3218 welt, GameProfile profil) {
        super(welt, profil);
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    /** Moves the player (off any vehicle) to x y z with the look. */
    public void method_14251(class_3218 welt, double x, double y, double z, float drehung, float neigung) {
        method_5848();
        method_5814(x, y, z);
        method_36456(drehung);
        method_5847(drehung);
        method_36457(neigung);
        welt.versetztGemeldet(this);
    }

    /** Builds the menu with the next window number and makes it the open one. */
    @Override
    public OptionalInt method_17355(class_3908 anbieter) {
        if (anbieter == null) return OptionalInt.empty();
        naechsteFensterNummer = naechsteFensterNummer % 100 + 1;
        class_1703 menue = anbieter.createMenu(naechsteFensterNummer, method_31548(), this);
        if (menue == null) return OptionalInt.empty();
        this.field_7512 = menue;
        MinecraftServer.melde("[Fenster] " + anbieter.method_5476().getString() + " geoeffnet");
        MENUE_OEFFNER.geoeffnet(this, anbieter, menue);
        return OptionalInt.of(naechsteFensterNummer);
    }

    /** Host side: this player's command source. */
    public class_2168 befehlsquelle() {
        return new class_2168(server, (class_3218) method_37908(), method_19538(), berechtigung,
                method_7334().getName(), this);
    }
}
