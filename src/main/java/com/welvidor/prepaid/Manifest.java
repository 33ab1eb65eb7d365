/*
 * Declares the package's custom permission name as a constant string.
 */
package com.welvidor.prepaid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welvidor.prepaid.permission.C2D_MESSAGE";
    }
}
