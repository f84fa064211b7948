/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.welmetix.pigeons;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welmetix.pigeons.permission.C2D_MESSAGE";
    }
}
