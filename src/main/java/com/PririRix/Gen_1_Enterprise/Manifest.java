/*
 * Holds the permission name C2D_MESSAGE as a string constant.
 */
package com.PririRix.Gen_1_Enterprise;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.PririRix.Gen_1_Enterprise.permission.C2D_MESSAGE";
    }
}
