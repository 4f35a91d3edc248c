package com.uzmap.pkg.openapi;

import android.os.Environment;

public final class FileSystem {

    /**
     * True while external storage is not mounted.
     */
    public static boolean isLocked() {
        // Any state other than mounted, including read-only, counts as locked.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
