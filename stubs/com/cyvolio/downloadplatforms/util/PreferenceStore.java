/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own small preference store.
 */
package com.cyvolio.downloadplatforms.util;

import android.content.Context;

public class PreferenceStore {
    private static final String PREF_NAME = "xl_store";

    /** @return the stored value, 0 if none */
    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    /** Stores the current time under the key. */
    public static void putLong(Context context, String key) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis()).commit();
    }
}
