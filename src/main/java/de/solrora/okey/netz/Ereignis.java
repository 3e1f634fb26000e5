package de.solrora.okey.netz;

/** Meldung an einen Platz (Server → Client). */
public enum Ereignis {
    /**
     * Decoded from PaketEreignis on the client, so the constants and their order must match on
     * both sides.
     */
    WUERFELN,
    MISCHEN,
    AUSTEILEN,
    ZIEHEN,
    ABLEGEN,
    GEWONNEN,
    UNENTSCHIEDEN,
    EINSATZ,
    FEHLER
}
