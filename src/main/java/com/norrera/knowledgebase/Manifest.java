/*
 * Declares the name string of the app's cloud-to-device message permission.
 */
package com.norrera.knowledgebase;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norrera.knowledgebase.permission.C2D_MESSAGE";
    }
}
