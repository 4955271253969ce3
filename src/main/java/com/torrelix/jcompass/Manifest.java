/*
 * Holds one permission name string as a public constant for other code to reference.
 */
package com.torrelix.jcompass;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.jcompass.permission.C2D_MESSAGE";
    }
}
