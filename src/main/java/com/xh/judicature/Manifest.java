/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.xh.judicature;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.xh.judicature.permission.C2D_MESSAGE";
    }
}
