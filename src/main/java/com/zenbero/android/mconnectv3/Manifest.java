package com.zenbero.android.mconnectv3;

/**
 * Holds the C2D_MESSAGE permission name as a constant. Its prefix is not this class's package.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenbero.android.fcsconnectv4.permission.C2D_MESSAGE";
        /** Held by the app's broadcasts to its own screens; a signature permission, so no other app sends them. */
        public static final String APP_BROADCAST = "com.zenbero.android.mconnectv3.permission.APP_BROADCAST";
    }
}
