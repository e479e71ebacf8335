/*
 * Holds the app's custom permission names as string constants in a nested class, so code can refer
 * to them by field.
 */
package jp.minodex.guide;

public final class Manifest {
	public static final class permission {
        public static final String MAPS_RECEIVE = "jp.minodex.guide.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "jp.minodex.guide.permission.C2D_MESSAGE";
    }
}
