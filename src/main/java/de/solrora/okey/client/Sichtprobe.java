/*
 * Drives a scripted client-side check of the Tavla table, one step per call to tick, and writes
 * screenshots plus a text report. tick checks the system property, a loaded world and the
 * countdown warte. weiter then runs the step numbered by schritt and sets how many later calls to
 * skip. World changes go through aufServer onto the integrated server thread, while aiming and
 * clicks happen on the client; the countdowns give the server time to apply them. The sequence
 * repeats for each entry of RICHTUNGEN, and beende ends the run by logging the report and stopping
 * the client.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.TavlaTischBlock;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlalayout;
import de.solrora.okey.spiel.Tavlaspiel;
import de.solrora.okey.spiel.Tavlaziele;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/// Stellt einen Tavla-Tisch in allen vier Richtungen auf, spielt ein Stueck und macht
/// dabei Bilder. Laeuft nur, wenn die Eigenschaft "tars.probe.sicht" gesetzt ist.
public final class Sichtprobe {

	/**
	 * Read once when the class loads; without the property, tick returns at once and nothing else
	 * here runs.
	 */
	private static final boolean AN = System.getProperty("tars.probe.sicht") != null;

	/**
	 * Fixed core position of the table; building, lookups, clearing and the client view all refer
	 * to this one block.
	 */
	private static final class_2338 KERN = new class_2338(64, 80, 64);
	/**
	 * Order of the four table orientations; richtung indexes it and BLICK holds the current entry,
	 * which also goes into every screenshot name.
	 */
	private static final class_2350[] RICHTUNGEN = { class_2350.field_11043, class_2350.field_11034,
			class_2350.field_11035, class_2350.field_11039 };

	private static int richtung;
	private static class_2350 BLICK = RICHTUNGEN[0];
	/// Naechster Schritt in dieser Aufstellung.
	private static int schritt;
	/**
	 * Counts calls made while world, player or integrated server is missing; it is never reset, so
	 * the thresholds below measure total idle calls.
	 */
	private static int leerlauf;
	/**
	 * Calls left to skip before the next step; each step sets it so the server or renderer can
	 * catch up.
	 */
	private static int warte;
	private static boolean fertig;
	/**
	 * Synchronized because melde is also called from tasks that aufServer runs on the server
	 * thread.
	 */
	private static final List<String> BERICHT = Collections.synchronizedList(new ArrayList<>());

	private Sichtprobe() {
	}

	public static void tick() {
		if (!AN || fertig) {
			return;
		}
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1576() == null) {
			// The equality test fires exactly once, on the 200th idle call, and only when a screen
			// is open but no integrated server runs; it then asks the client to open the world
			// TavlaProbe with an empty callback.
			if (++leerlauf == 200 && mc.field_1755 != null && mc.method_1576() == null) {
				melde("Keine Welt geladen - oeffne TavlaProbe selbst");
				mc.method_41735().method_57784("TavlaProbe", () -> {
				});
			}
			// Past 2400 idle calls the run gives up and stops the client; the message calls this
			// two minutes.
			if (leerlauf > 2400) {
				melde("FEHLER: nach zwei Minuten keine Welt - Probe abgebrochen");
				beende(mc);
			}
			return;
		}
		if (warte > 0) {
			warte--;
			return;
		}
		try {
			weiter(mc);
		} catch (RuntimeException fehler) {
			// weiter has already advanced schritt, so the failing step is the one before it.
			OkeyMod.LOG.error("Sichtprobe: Schritt {} ging schief", schritt - 1, fehler);
			melde("FEHLER in Schritt " + (schritt - 1) + ": " + fehler);
			beende(mc);
		}
	}

	private static void weiter(class_310 mc) {
		// schritt is incremented before the case runs, so inside a case it already names the next
		// step; cases that assign schritt override this.
		switch (schritt++) {
		case 0:
			// Welt vorbereiten und den Tisch aufstellen.
			aufServer(mc, (server, welt, spieler) -> {
				befehl(server, "gamemode creative " + spieler.method_7334().getName());
				befehl(server, "time set 6000");
				befehl(server, "weather clear");
				befehl(server, "gamerule doDaylightCycle false");
				baueUnterlage(welt);
				stelleTischAuf(welt);
				setzePlatzdavor(welt, spieler, 2.4);
			});
			// Long pause so the table and its block entity exist before step 1 aims at it.
			warte = 60;
			break;
		case 1:
			schaueAuf(mc, 0.0, Tavlalayout.TISCH_OBEN, 0.0);
			warte = 3;
			break;
		case 2:
			melde("Tisch steht: " + zustandText(mc));
			bild(mc, "tavla_" + BLICK + "_01_tisch");
			// The teleport sets yaw and pitch to zero, so step 3 re-aims at the table top before
			// the side screenshot.
			setzeSpielerUeberServer(mc, -2.6, 1.6, 2.0, 0.0F, 0.0F);
			warte = 15;
			break;
		case 3:
			schaueAuf(mc, 0.0, Tavlalayout.TISCH_OBEN, 0.0);
			warte = 3;
			break;
		case 4:
			bild(mc, "tavla_" + BLICK + "_02_seite");
			aufServer(mc, (server, welt, spieler) -> setzePlatzdavor(welt, spieler, 2.4));
			warte = 15;
			break;
		case 5:
			aufServer(mc, (server, welt, spieler) -> {
				TavlaTischWesen wesen = wesen(welt);
				if (wesen != null) {
					// Opens the table interface for the server-side player; step 6 reports which
					// screen appeared.
					wesen.benutze(spieler, false);
				}
			});
			warte = 30;
			break;
		case 6:
			melde("Fenster offen: " + (mc.field_1755 != null ? mc.field_1755.getClass().getSimpleName() : "keins"));
			bild(mc, "tavla_" + BLICK + "_03_fenster");
			// Closes the screen so later aiming and clicks reach the world.
			mc.method_1507(null);
			warte = 10;
			break;
		case 7:
			aufServer(mc, (server, welt, spieler) -> {
				TavlaTischWesen wesen = wesen(welt);
				if (wesen == null) {
					return;
				}
				Tavlaspiel spiel = wesen.spiel();
				// A fixed seed and no move time limit make each run roll the same dice; seat 1
				// gets a computer opponent before starting.
				spiel.setzeZufall(2026L);
				spiel.einstellungen().setzeZugzeit(0);
				spiel.einstellungen().setzeSatzSiege(3);
				spiel.npcSetzen(spieler.method_5667(), 1, Amca.Staerke.NORMAL);
				// starten returns null on success and an error text otherwise; the error is only
				// reported and the script goes on.
				String fehler = spiel.starten(spieler.method_5667(), welt.method_8510());
				if (fehler != null) {
					melde("FEHLER beim Starten: " + fehler);
				}
			});
			warte = 40;
			break;
		case 8:
			melde("Partie: " + zustandText(mc));
			bild(mc, "tavla_" + BLICK + "_04_partie");
			schaueAuf(mc, Tavlalayout.wuerfelX(0), 0.8035F, Tavlalayout.wuerfelZ(0));
			warte = 5;
			break;
		case 9: {
			melde("Ziel unter dem Fadenkreuz: " + zielText());
			bild(mc, "tavla_" + BLICK + "_05_wuerfel");
			// klickProbe clicks whatever the crosshair targets; after step 8 aimed at the first
			// die, this rolls.
			Tavlasteuerung.klickProbe();
			warte = 25;
			break;
		}
		case 10: {
			Tavlasicht sicht = sicht(mc);
			melde("Gewuerfelt: " + (sicht == null ? "keine Sicht"
					: sicht.wuerfelbild[0] + " und " + sicht.wuerfelbild[1] + ", offen: "
					+ sicht.offeneWuerfel.length));
			bild(mc, "tavla_" + BLICK + "_06_gewuerfelt");
			warte = 3;
			break;
		}
		// Cases 11 to 26 are four rounds of one move each: aim at a source, click to pick up, aim
		// at the first target, click to drop. With no source left, the jump to step 27 also skips
		// the remaining rounds.
		case 11, 15, 19, 23: {
			int von = ersteZungeMitZug(mc);
			if (von < 0) {
				melde("Kein Zug mehr offen - weiter zum Amca");
				schritt = 27;
				return;
			}
			schaueAufZunge(mc, von);
			melde("Schaue auf Zunge " + von);
			warte = 4;
			break;
		}
		case 12, 16, 20, 24: {
			melde("Ziel unter dem Fadenkreuz: " + zielText());
			// Because schritt was already advanced, 13 here means case 12 of the first round, so
			// only the first pick-up is photographed.
			if (schritt == 13) {
				bild(mc, "tavla_" + BLICK + "_07_zunge");
			}
			Tavlasteuerung.klickProbe();
			warte = 4;
			break;
		}
		case 13, 17, 21, 25: {
			int[] ziele = Tavlasteuerung.ziele(KERN);
			melde("Aufgenommen: " + Tavlasteuerung.gewaehlt(KERN)
					+ ", moegliche Ziele: " + ziele.length);
			// Same check one step later: 14 marks case 13 of the first round.
			if (schritt == 14) {
				bild(mc, "tavla_" + BLICK + "_08_auswahl");
			}
			// Only the first offered target is used; with no targets and nothing selected, the
			// earlier click already completed the move.
			if (ziele.length > 0) {
				schaueAufZunge(mc, ziele[0]);
			} else if (Tavlasteuerung.gewaehlt(KERN) == Integer.MIN_VALUE) {
				// Nichts mehr gewaehlt: der Klick hat schon gezogen.
				melde("Der Zug ging schon mit einem Klick durch");
			}
			warte = 4;
			break;
		}
		case 14, 18, 22, 26:
			Tavlasteuerung.klickProbe();
			warte = 12;
			break;
		case 27:
			// Nach den eigenen Zuegen; danach bekommt der Amca Zeit.
			melde("Nach meinem Wurf: " + zustandText(mc));
			bild(mc, "tavla_" + BLICK + "_09_gezogen");
			// Long pause so the computer opponent can take its turn before the next report.
			warte = 160;
			break;
		case 28:
			melde("Nachdem der Amca dran war: " + zustandText(mc));
			bild(mc, "tavla_" + BLICK + "_10_amca");
			// Jetzt von oben, dann sieht man die ganze Verteilung.
			setzeSpielerUeberServer(mc, 0.0, 3.1, 0.9, 180.0F, 78.0F);
			warte = 15;
			break;
		case 29:
			schaueAuf(mc, 0.0, Tavlalayout.TISCH_OBEN, 0.0);
			warte = 3;
			break;
		case 30:
			bild(mc, "tavla_" + BLICK + "_11_oben");
			warte = 5;
			break;
		case 31:
			// Die folgenden Schritte laufen nur in der ersten Aufstellung.
			if (richtung != 0) {
				// In later orientations steps 31 to 35 only pass through: schritt has already
				// advanced, so each costs one call.
				warte = 1;
				return;
			}
			// Zeitraffer: irgendwie weiterziehen, bis eine Seite vier Steine abgetragen hat.
			aufServer(mc, (server, welt, spieler) -> {
				TavlaTischWesen wesen = wesen(welt);
				if (wesen == null) {
					return;
				}
				Tavlaspiel spiel = wesen.spiel();
				int getan = 0;
				// Caps the fast-forward at 6000 actions and stops early when the game is gone or
				// not running, or either side has borne off four stones. Each action uses world
				// time plus the loop index as its timestamp, so timestamps increase.
				for (int i = 0; i < 6000; i++) {
					Tavla partie = spiel.partie();
					if (partie == null || spiel.zustand() != Tavlaspiel.Zustand.LAEUFT
							|| partie.abgetragen(0) >= 4 || partie.abgetragen(1) >= 4) {
						break;
					}
					zieheIrgendwas(spiel, welt.method_8510() + i);
					getan++;
				}
				Tavla partie = spiel.partie();
				melde("Zeitraffer: " + getan + " Schritte, abgetragen "
						+ (partie == null ? "?" : partie.abgetragen(0) + "/" + partie.abgetragen(1)));
			});
			warte = 20;
			break;
		case 32:
			if (richtung != 0) {
				warte = 1;
				return;
			}
			schaueAuf(mc, 0.0, Tavlalayout.TISCH_OBEN, 0.0);
			bild(mc, "tavla_" + BLICK + "_12_abgetragen");
			// Flacherer Blick auf das Brett.
			setzeSpielerUeberServer(mc, 0.0, 1.7, 1.6, 180.0F, 42.0F);
			warte = 10;
			break;
		case 33:
			if (richtung != 0) {
				warte = 1;
				return;
			}
			bild(mc, "tavla_" + BLICK + "_13_abgetragen_flach");
			warte = 5;
			break;
		case 34:
			if (richtung != 0) {
				warte = 1;
				return;
			}
			Klientseite.oeffneOberflaeche(KERN);
			warte = 20;
			break;
		case 35: {
			// Fenster und Fenstertaste waehrend einer laufenden Partie pruefen.
			if (richtung != 0) {
				warte = 1;
				return;
			}
			melde("Fenster waehrend der Partie: "
					+ (mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName())
					+ ", Anleitungszeilen " + TavlaScreen.anleitungGezeigt);
			// Asks the lookup used by the window key which table it would open; null is reported
			// as an error.
			class_2338 fuerTaste = Tischsteuerung.eigenerTischFuerFenster(mc);
			melde("Fenstertaste findet: " + (fuerTaste == null ? "nichts" : fuerTaste));
			if (fuerTaste == null) {
				melde("FEHLER: die Fenstertaste findet den Tavla-Tisch nicht");
			}
			if (TavlaScreen.anleitungGezeigt < 4) {
				melde("FEHLER: die Anleitung ist unten abgeschnitten");
			}
			bild(mc, "tavla_" + BLICK + "_14_fenster_laeuft");
			mc.method_1507(null);
			warte = 5;
			break;
		}
		default:
			// Naechste Richtung: alten Tisch abraeumen und von vorn beginnen.
			if (++richtung < RICHTUNGEN.length) {
				// After the fourth orientation richtung equals the array length and the run ends
				// below.
				BLICK = RICHTUNGEN[richtung];
				melde("--- Naechste Aufstellung: Tisch zeigt nach " + BLICK + " ---");
				aufServer(mc, (server, welt, spieler) -> {
					TavlaTischWesen alt = wesen(welt);
					if (alt != null) {
						// Sends the old game back to the lobby before its blocks are removed.
						alt.spiel().zurueckInDieLobby();
					}
					// Parts stood at positions that depend on the old orientation, so positions
					// for all four directions are set to air.
					for (Tischteil teil : TavlaTischBlock.TEILE) {
						for (class_2350 d : RICHTUNGEN) {
							welt.method_8652(teil.vomKern(KERN, d), class_2246.field_10124.method_9564(), 3);
						}
					}
				});
				// Restarts the step sequence; the 20-call pause lets the clearing finish before
				// step 0 builds again.
				schritt = 0;
				warte = 20;
				return;
			}
			melde("Sichtprobe fertig.");
			beende(mc);
		}
	}

	/// Zieht einen beliebigen Zug, erst wuerfeln, dann irgendein legaler Zug.
	private static void zieheIrgendwas(Tavlaspiel spiel, long jetzt) {
		// A turn takes one call for the roll and one per move, so the fast-forward loop needs
		// several calls per turn; with no legal move the turn is given up through zugAbgeben.
		Tavla partie = spiel.partie();
		if (partie == null || spiel.zustand() != Tavlaspiel.Zustand.LAEUFT) {
			return;
		}
		int platz = spiel.amZug();
		if (partie.phase() == Tavla.Phase.WUERFELN) {
			spiel.wuerfeln(platz, jetzt);
			return;
		}
		List<Tavla.Zug> moeglich = partie.moeglicheZuege();
		if (moeglich.isEmpty()) {
			spiel.zugAbgeben(platz, jetzt);
			return;
		}
		Tavla.Zug zug = moeglich.get(0);
		spiel.ziehe(platz, zug.von(), zug.nach(), jetzt);
	}

	// --- Server --------------------------------------------------------------

	private interface Auftrag {
		/**
		 * Runs on the server thread with the overworld and the server-side player matching the
		 * client's UUID.
		 */
		void tu(MinecraftServer server, class_3218 welt, class_3222 spieler);
	}

	/// Fuehrt eine Aenderung auf dem Server aus, Weltaenderungen gehen nicht vom Client.
	private static void aufServer(class_310 mc, Auftrag auftrag) {
		class_1132 server = mc.method_1576();
		if (server == null || mc.field_1724 == null) {
			return;
		}
		// Only the UUID crosses threads; the player is looked up inside the task, which is dropped
		// if absent. Work runs later, so callers rely on warte.
		UUID wer = mc.field_1724.method_5667();
		server.execute(() -> {
			class_3218 welt = server.method_30002();
			class_3222 spieler = server.method_3760().method_14602(wer);
			if (spieler != null) {
				auftrag.tu(server, welt, spieler);
			}
		});
	}

	private static void befehl(MinecraftServer server, String text) {
		// Runs the text from the server's own command source at permission level 4.
		server.method_3734().method_44252(
				server.method_3739().method_9206(4).method_9217(), text);
	}

	/// Flacher Boden und Luft darueber, damit nichts im Weg ist.
	private static void baueUnterlage(class_3218 welt) {
		// Clears a 13 by 13 area centred on KERN: one floor layer below it and six layers of air
		// from its level up.
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				class_2338 boden = KERN.method_10069(x, -1, z);
				welt.method_8652(boden, class_2246.field_10360.method_9564(), 3);
				for (int y = 0; y <= 5; y++) {
					class_2338 hoch = KERN.method_10069(x, y, z);
					welt.method_8652(hoch, class_2246.field_10124.method_9564(), 3);
				}
			}
		}
	}

	/// Setzt alle Teile des Tisches, ausgerichtet nach BLICK.
	private static void stelleTischAuf(class_3218 welt) {
		// Every part shares FACING from BLICK and differs only in TEIL; vomKern gives each part's
		// position from core and direction.
		class_2680 grund = Bloecke.TAVLA_TISCH.get().method_9564()
				.method_11657(Tischbasis.FACING, BLICK);
		for (Tischteil teil : TavlaTischBlock.TEILE) {
			welt.method_8652(teil.vomKern(KERN, BLICK), grund.method_11657(Tischbasis.TEIL, teil), 3);
		}
	}

	private static TavlaTischWesen wesen(class_3218 welt) {
		// Returns the table's block entity via the state at KERN; callers handle null when no
		// table stands there.
		return TavlaTischBlock.kernWesen(welt, KERN, welt.method_8320(KERN));
	}

	/// Position relativ zur Tischmitte.
	private static void setzeSpieler(class_3218 welt, class_3222 spieler, double dx, double dy,
			double dz, float drehung, float neigung) {
		TavlaTischWesen wesen = wesen(welt);
		// Falls back to the centre of the KERN block when no table block entity exists.
		class_243 mitte = wesen != null ? wesen.tischMitte()
				: class_243.method_24955(KERN);
		spieler.method_14251(welt, mitte.field_1352 + dx, mitte.field_1351 + dy, mitte.field_1350 + dz,
				drehung, neigung);
	}

	/// Setzt den Spieler vor den Tisch, mit Blick zur Tischmitte.
	private static void setzePlatzdavor(class_3218 welt, class_3222 spieler, double abstand) {
		TavlaTischWesen wesen = wesen(welt);
		if (wesen == null) {
			return;
		}
		class_243 wo = wesen.inDieWelt(0.0, 1.5, abstand);
		class_243 mitte = wesen.tischMitte();
		double dx = mitte.field_1352 - wo.field_1352;
		double dz = mitte.field_1350 - wo.field_1350;
		// Turns the horizontal direction into yaw where zero faces +Z: a centre straight along +Z
		// gives dx 0, dz 1, atan2 of 90 degrees and yaw 0. Pitch stays fixed at 25.
		float drehung = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
		spieler.method_14251(welt, wo.field_1352, wo.field_1351, wo.field_1350, drehung, 25.0F);
	}

	// --- Blickrichtung -------------------------------------------------------

	private static void setzeSpielerUeberServer(class_310 mc, double dx, double dy, double dz,
			float drehung, float neigung) {
		aufServer(mc, (server, welt, spieler) ->
				setzeSpieler(welt, spieler, dx, dy, dz, drehung, neigung));
	}

	/// Richtet den Blick auf einen Punkt in Tischkoordinaten.
	private static void schaueAuf(class_310 mc, double lx, double ly, double lz) {
		// Acts only on the client copy of the player, and only when KERN holds the table; tick
		// ensures the client world exists here.
		if (mc.field_1724 == null || !(mc.field_1687.method_8321(KERN) instanceof TavlaTischWesen w)) {
			return;
		}
		class_243 ziel = w.inDieWelt(lx, ly, lz);
		class_243 auge = mc.field_1724.method_5836(1.0F);
		double dx = ziel.field_1352 - auge.field_1352;
		double dy = ziel.field_1351 - auge.field_1351;
		double dz = ziel.field_1350 - auge.field_1350;
		double flach = Math.sqrt(dx * dx + dz * dz);
		// Pitch is the negated elevation angle: a target 1 below the eye and 1 away horizontally
		// gives atan2(-1, 1) of -45 degrees, so pitch 45, looking down. Head yaw is set too so the
		// head follows.
		float drehung = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
		float neigung = (float) -Math.toDegrees(Math.atan2(dy, flach));
		mc.field_1724.method_36456(drehung);
		mc.field_1724.method_36457(neigung);
		mc.field_1724.method_5847(drehung);
	}

	private static void schaueAufZunge(class_310 mc, int zunge) {
		// Aim points: side 0's bearing-off area, a point near the middle for the bar, otherwise
		// the tongue's X at the midpoint of its root and tip Z.
		if (zunge == Tavla.RAUS) {
			schaueAuf(mc, Tavlalayout.rausX(0), Tavlalayout.TISCH_OBEN,
					Tavlalayout.rausZ(0));
		} else if (zunge == Tavla.BALKEN) {
			schaueAuf(mc, 0.0, 0.8035F, 0.1);
		} else {
			schaueAuf(mc, Tavlalayout.zungeX(zunge), 0.8035F,
					(Tavlalayout.zungeWurzelZ(zunge) + Tavlalayout.zungeSpitzeZ(zunge)) / 2.0F);
		}
	}

	// --- Beobachten und melden -----------------------------------------------

	private static Tavlasicht sicht(class_310 mc) {
		return Klientseite.tavlaSicht(KERN);
	}

	private static int ersteZungeMitZug(class_310 mc) {
		Tavlasicht sicht = sicht(mc);
		// Returns -1 without a view, a game or the moving phase; otherwise rebuilds a board from
		// the client view and takes the first legal move whose source is not negative.
		if (sicht == null || !sicht.partieDa || sicht.phase != Tavla.Phase.ZIEHEN) {
			return -1;
		}
		// Nur Zuege von einer Zunge auf dem Brett, nicht vom Balken.
		Tavla brett = sicht.alsPartie();
		for (Tavla.Zug zug : brett.moeglicheZuege()) {
			if (zug.von() >= 0) {
				return zug.von();
			}
		}
		return -1;
	}

	private static String zustandText(class_310 mc) {
		Tavlasicht sicht = sicht(mc);
		if (sicht == null) {
			return "noch keine Sicht vom Tisch";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(sicht.zustand).append(", Platz ").append(sicht.eigenerPlatz);
		if (sicht.partieDa) {
			int steine = 0;
			for (int i = 0; i < Tavla.ZUNGEN; i++) {
				// Absolute values let stones of both signs add to the total.
				steine += Math.abs(sicht.feld[i]);
			}
			sb.append(", am Zug ").append(sicht.amZug).append(", Steine auf dem Brett ").append(steine)
					.append(", am Balken ").append(sicht.balken[0]).append("/").append(sicht.balken[1])
					.append(", draussen ").append(sicht.abgetragen[0]).append("/").append(sicht.abgetragen[1]);
		}
		return sb.toString();
	}

	private static String zielText() {
		Tavlaziele.Kasten ziel = Tavlasteuerung.ziel(KERN);
		return ziel == null ? "nichts" : ziel.art() + " " + ziel.wert();
	}

	private static void bild(class_310 mc, String name) {
		// Saves the main render target as name plus .png in the game directory; the callback only
		// logs the name.
		class_318.method_22690(mc.field_1697, name + ".png", mc.method_1522(),
				text -> OkeyMod.LOG.info("Sichtprobe: Bild {}", name));
	}

	private static void melde(String text) {
		BERICHT.add(text);
		OkeyMod.LOG.info("[Sichtprobe] {}", text);
	}

	private static void beende(class_310 mc) {
		fertig = true;
		OkeyMod.LOG.info("[Sichtprobe] ----- Bericht -----");
		// Iterating a copy avoids holding the list's lock while server tasks may still add lines.
		for (String zeile : List.copyOf(BERICHT)) {
			OkeyMod.LOG.info("[Sichtprobe] {}", zeile);
		}
		// Disconnecting and stopping are queued on the client's executor rather than done inside
		// the current call.
		mc.execute(() -> {
			if (mc.field_1687 != null) {
				mc.field_1687.method_8525();
			}
			mc.method_1592();
		});
	}
}
