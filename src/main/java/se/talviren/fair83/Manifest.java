/*
 * Exposes the package-qualified MAPS_RECEIVE permission name as a compile-time string constant.
 */
package se.talviren.fair83;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="se.talviren.fair83.permission.MAPS_RECEIVE";
    }
}
