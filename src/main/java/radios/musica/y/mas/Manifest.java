/*
 * Holds one permission-name constant as a plain string.
 */
package radios.musica.y.mas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sampleapps.station.permission.C2D_MESSAGE";
    }
}
