package mg.araka.araka;

/**
 * Constantes de l'application
 */
public class AppConfig {

    // Serveur utilisé tant que key_host_name est vide (adresse locale)
    public static final String TEST_SERVER = "http://127.0.0.1:8080/track/Track";

    // Délai (ms) entre deux rechargements des positions des véhicules
    public static final int POSITION_DELAY_CHECK = 30000;

    // Délai (ms) entre deux rechargements des alertes
    public static final int ALERT_DELAY_CHECK = 60000;
}
