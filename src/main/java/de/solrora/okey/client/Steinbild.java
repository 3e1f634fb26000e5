/*
 * Draws a stone from three mesh groups, rim, face and back, using the detailed or the simple mesh.
 * An open face shows the stone's atlas cell from atlasfeld; a hidden face and the back use the
 * back texture.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.spiel.Stein;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/// Zeichnet einen Stein aus Rand, Gesicht und Ruecken. Das Gesicht zeigt offen
/// das passende Feld aus dem Steinatlas, verdeckt die Rueckentextur.
public final class Steinbild {

	public static final class_2960 TEX_RAND = OkeyMod.ort("textures/entity/okey/stein_rand.png");
	public static final class_2960 TEX_GESICHT = OkeyMod.ort("textures/entity/okey/steine.png");
	public static final class_2960 TEX_RUECKEN = OkeyMod.ort("textures/entity/okey/stein_ruecken.png");

	/// Breite einer Zelle im Steinatlas.
	private static final float ZELLE_U = 16.0F / 256.0F;
	/// Hoehe einer Zelle im Steinatlas.
	private static final float ZELLE_V = 48.0F / 256.0F;
	/// Zeile des Atlas fuer falsche Okeys und ungueltige Steine.
	private static final int ZEILE_SONDER = 4;

	private Steinbild() {
	}

	/**
	 * Returns u, v, width and height as atlas fractions: column is number minus one, row is
	 * colour, and false okeys or invalid stones use column 0 of row 4. Example: number 5, colour 2
	 * gives column 4, row 2, so u 0.25, v 0.375, size 0.0625 by 0.1875.
	 */
	public static float[] atlasfeld(int stein) {
		int spalte;
		int zeile;
		if (Stein.falscherOkey(stein) || !Stein.gueltig(stein)) {
			spalte = 0;
			zeile = ZEILE_SONDER;
		} else {
			spalte = Stein.zahl(stein) - 1;
			zeile = Stein.farbe(stein);
		}
		return new float[] { spalte * ZELLE_U, zeile * ZELLE_V, ZELLE_U, ZELLE_V };
	}

	public static void zeichne(class_4587 stapel, class_4597 puffer, int licht, int overlay,
			int stein, boolean offen, boolean fein) {
		// Both meshes must provide the groups stein_rand, stein_gesicht and stein_ruecken.
		String netz = fein ? "stein" : "stein_einfach";
		Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_RAND)),
				Netzlager.gruppe(netz, "stein_rand"), licht, overlay);
		float[] gesicht = Netzlager.gruppe(netz, "stein_gesicht");
		if (offen) {
			float[] feld = atlasfeld(stein);
			Netzlager.zeichneImAtlasfeld(stapel, puffer.getBuffer(class_1921.method_23572(TEX_GESICHT)),
					gesicht, licht, overlay, feld[0], feld[1], feld[2], feld[3]);
		} else {
			Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_RUECKEN)),
					gesicht, licht, overlay);
		}
		Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_RUECKEN)),
				Netzlager.gruppe(netz, "stein_ruecken"), licht, overlay);
	}
}
