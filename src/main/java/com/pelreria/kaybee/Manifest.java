/*
 * Holds the custom permission name string for cloud-to-device messages.
 */
package com.pelreria.kaybee;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelreria.kaybee.permission.C2D_MESSAGE";
    }
}
