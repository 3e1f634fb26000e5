package de.solrora.okey.spiel;

/**
 * Mathematik und Farbstufe der Zugzeit-Leiste.
 */
public final class Zugzeit {

    /** Ab so vielen Restsekunden gilt die Zeit als dringend. */
    public static final int DRINGEND_SEKUNDEN = 10;

    /** In den letzten so vielen Sekunden tickt die Anzeige jede Sekunde. */
    public static final int TICK_SEKUNDEN = 5;

    /** Farbstufe der Zugzeit-Leiste. */
    public enum Stufe { RUHIG, KNAPP, DRINGEND }

    private Zugzeit() {}

    /**
     * Restliche Ticks der Frist, gemessen ab dem Empfang; nie negativ.
     *
     * `teilTick` rechnet den Bruchteil des laufenden Ticks mit.
     */
    public static float rest(int fristRest, long empfangen, long jetzt, float teilTick) {
        // A clock reading earlier than empfangen counts as no time passed.
        long vergangen = Math.max(0L, jetzt - empfangen);
        return Math.max(0f, fristRest - vergangen - teilTick);
    }

    /**
     * Die angezeigte Ganzzahl. Aufgerundet: ein angebrochener Rest bleibt als volle
     * Sekunde stehen.
     */
    public static int sekunden(float restTicks) {
        // There are 20 ticks per second. The small offset keeps exact multiples from rounding up
        // through float error: 40 ticks give 2, 41 give 3.
        return (int) Math.ceil(Math.max(0f, restTicks) / 20f - 1.0E-4f);
    }

    /**
     * Die angezeigte Zahl im Klartext als m:ss.
     *
     * Das Minutenfeld bleibt ungepolstert, das Sekundenfeld ist zweistellig.
     */
    public static String text(int sekunden) {
        int s = Math.max(0, sekunden);
        // 65 gives 1:05, 600 gives 10:00, and negative input shows 0:00.
        return (s / 60) + ":" + ((s % 60) < 10 ? "0" : "") + (s % 60);
    }

    /**
     * Anteil der noch verbleibenden Zugzeit.
     *
     * 1 heißt: die Leiste ist voll. 0: sie ist leer.
     */
    public static float anteil(float restTicks, int zugzeitSekunden) {
        // A non-positive turn time gives 0 instead of dividing by zero. Example: 300 ticks of a 30
        // s turn give 0.5.
        if (zugzeitSekunden <= 0) return 0f;
        return Math.max(0f, Math.min(1f, restTicks / (zugzeitSekunden * 20f)));
    }

    /** Farbstufe nach Restsekunden und verbleibendem Anteil. */
    public static Stufe stufe(int sekunden, float anteil) {
        // Urgency takes precedence over the share: 10 s left is DRINGEND even with a full bar.
        if (sekunden <= DRINGEND_SEKUNDEN) return Stufe.DRINGEND;
        // Ab höchstens der Hälfte verbleibender Zeit knapp.
        return anteil <= 0.5f ? Stufe.KNAPP : Stufe.RUHIG;
    }

    /**
     * Tickt diese volle Sekunde? Nur in den letzten {@link #TICK_SEKUNDEN} Sekunden und
     * einmal je neuer Sekunde.
     */
    public static boolean tickt(int sekunden, int vorher) {
        // 0 never ticks, and the same second never ticks twice.
        return sekunden >= 1 && sekunden <= TICK_SEKUNDEN && sekunden != vorher;
    }
}
