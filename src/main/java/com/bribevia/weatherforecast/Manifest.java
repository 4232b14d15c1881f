/*
 * Declares the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.bribevia.weatherforecast;

public final class Manifest {
    public final static class permission {
        public final static java.lang.String C2D_MESSAGE = "com.bribevia.weatherforecast.permission.C2D_MESSAGE";
    }
}
