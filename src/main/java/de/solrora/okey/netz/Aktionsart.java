package de.solrora.okey.netz;

/** Was der Spieler mit einem Tisch machen will (Client → Server). */
public enum Aktionsart {
    /**
     * The receiving side decodes this enum from the packet, so client and server must declare the
     * same constants in the same order.
     */
    PLATZ_NEHMEN,
    AUFSTEHEN,
    BEREIT,
    PUNKTE_SETZEN,
    ZUGZEIT_SETZEN,
    EINSATZ_SETZEN,
    EINSATZ_AUS,
    ONKEL_SETZEN,
    ONKEL_ENTFERNEN,
    ONKEL_STAERKE,
    STARTEN,
    EINZAHLEN,
    EINSATZ_ABLEHNEN,
    ZIEHEN_TALON,
    ZIEHEN_ABLAGE,
    ABLEGEN,
    BEENDEN,
    HAND_ORDNEN,
    WEITER,
    ZURUECK_LOBBY,
    ABHOLEN,
    EINSATZ_OEFFNEN,
    CAY_STELLEN,
    CAY_TRINKEN,
    TAVLA_WUERFELN,
    TAVLA_ZIEHEN,
    TAVLA_ABGEBEN,
    SIEGE_SETZEN,
    YUZBIR_OEFFNEN,
    YUZBIR_OEFFNEN_PAARE,
    YUZBIR_ANLEGEN,
    YUZBIR_WERFEN,
    HAENDE_SETZEN,
    CIFT_SETZEN;

    /** Trennwert zwischen Gruppen in den Aktionsdaten. */
    public static final int TRENNER = -1;
}
