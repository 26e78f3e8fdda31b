/*
 * Declares an empty nested permission class; it holds no permission constants.
 */
package com.selsadex.ruby;

public final class Manifest {
    public static final class permission {
    }
}
