/*
 * Constants holding custom permission name strings under the app package, nested in a permission
 * class.
 */
package mg.araka.araka;

/**
 * Classe de manifest
 *
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mg.araka.araka.permission.C2D_MESSAGE"; // Push
        public static final String MAPS_RECEIVE = "mg.araka.araka.permission.MAPS_RECEIVE"; // GMP
    }
}
