/*
 * Holds the settings of a tavla game: wins per set, move time, and a stake given as a template
 * plus an amount. Setters clamp or filter incoming values, and ohneEinsatz resets the stake.
 * speichere and lade convert the settings to and from a tagged compound, and schreibe and lies do
 * the same through a buffer.
 */
package de.solrora.okey.spiel;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.class_9129;

/**
 * Einstellungen einer Tavla-Partie: Siege je Satz, Zugzeit und Einsatz.
 */
public class Tavlaeinstellungen
{
/**
 * SIEGE_MIN and SIEGE_MAX bound setzeSatzSiege, so 0 becomes 1 and 9 becomes 7.
 */
public static final int SIEGE_MIN = 1;
public static final int SIEGE_MAX = 7;

/**
 * Erlaubte Werte für die Zugzeit.
 */
public static final int[] ZUGZEITEN = {0, 30, 60, 120};

/**
 * Upper bound for the stake amount in setzeEinsatz, so 600 becomes 512.
 */
public static final int EINSATZ_MAX = 512;

private int satzSiege = 5;
private int zugzeit = 60;
private class_1799 einsatzVorlage = class_1799.field_8037;
private int einsatzMenge = 0;

/**
 * Siege, mit denen der Satz gewonnen ist.
 */
public int satzSiege() {return satzSiege;}

/**
 * Zeit für einen Zug.
 */
public int zugzeit() {return zugzeit;}

/**
 * Vorlage des Einsatzes mit Anzahl eins. Leer, wenn ohne Einsatz gespielt
 * wird.
 */
public class_1799 einsatzVorlage() {return einsatzVorlage;}

public int einsatzMenge() {return einsatzMenge;}

/**
 * A stake counts only when the template is non-empty and the amount is positive.
 */
public boolean mitEinsatz() {return !einsatzVorlage.method_7960() && einsatzMenge > 0;}

public void setzeSatzSiege(int wert) {satzSiege = Math.max(SIEGE_MIN, Math.min(SIEGE_MAX, wert));}
/**
 * Values missing from ZUGZEITEN are ignored and the previous time stays, so 45 leaves 60
 * unchanged.
 */
public void setzeZugzeit(int wert) {for(int z : ZUGZEITEN) if(z == wert) {zugzeit = wert; return;}}

public void setzeEinsatz(class_1799 vorlage, int menge)
{
	// An empty template or a non-positive amount clears both fields together.
	if(vorlage.method_7960() || menge <= 0) ohneEinsatz();
	else
	{
		class_1799 kopie = vorlage.method_7972();
		kopie.method_7939(1); // die Vorlage zeigt, was es ist, nie wie viel
		einsatzVorlage = kopie;
		// The lower bound of 1 never takes effect here, because menge is already positive on this
		// branch.
		einsatzMenge = Math.max(1, Math.min(EINSATZ_MAX, menge));
	}
}

public void ohneEinsatz()
{
	einsatzVorlage = class_1799.field_8037;
	einsatzMenge = 0;
}

// ---------------------------------------------------------------------------
// Übergaben
// ---------------------------------------------------------------------------

public class_2487 speichere(class_7225.class_7874 register)
{
	class_2487 t = new class_2487();
	t.method_10569("satzSiege", satzSiege);
	t.method_10569("zugzeit", zugzeit);
	t.method_10569("einsatzMenge", einsatzMenge);
	// The stake entry is written only for a non-empty template, and lade falls back to the empty
	// template when it is absent.
	if(!einsatzVorlage.method_7960()) t.method_10566("einsatz", einsatzVorlage.method_57358(register));
	return t;
}

public static Tavlaeinstellungen lade(class_2487 t, class_7225.class_7874 register)
{
	Tavlaeinstellungen e = new Tavlaeinstellungen();
	e.setzeSatzSiege(t.method_10550("satzSiege"));
	e.zugzeit = t.method_10550("zugzeit");
	e.einsatzMenge = t.method_10550("einsatzMenge");
	e.einsatzVorlage = t.method_10545("einsatz")
		? class_1799.method_57359(register, t.method_10562("einsatz"))
		: class_1799.field_8037;
	return e;
}

public void schreibe(class_9129 puffer)
{
	// lies reads the fields back in this same order, so both methods must change together.
	puffer.method_10804(satzSiege);
	puffer.method_10804(zugzeit);
	puffer.method_10804(einsatzMenge);
	class_1799.field_49268.encode(puffer, einsatzVorlage);
}

public static Tavlaeinstellungen lies(class_9129 puffer)
{
	Tavlaeinstellungen e = new Tavlaeinstellungen();
	e.satzSiege = puffer.method_10816();
	e.zugzeit = puffer.method_10816();
	e.einsatzMenge = puffer.method_10816();
	e.einsatzVorlage = class_1799.field_49268.decode(puffer);
	return e;
}
}
