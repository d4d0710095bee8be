/*
 * Holds the name of a custom C2D_MESSAGE permission as a compile-time string constant.
 */
package torronia.com.agozali;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "torronia.com.agozali.permission.C2D_MESSAGE";
    }
}
