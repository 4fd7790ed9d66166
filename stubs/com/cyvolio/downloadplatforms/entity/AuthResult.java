/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own answer of the licence server.
 */
package com.cyvolio.downloadplatforms.entity;

public class AuthResult {
    private boolean mAvailable;
    /** Bit 1: resource limit, bit 2: network limit. */
    private long mPermissions;

    public AuthResult(boolean available, long permissions) {
        mAvailable = available;
        mPermissions = permissions;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public long getPermissions() {
        return mPermissions;
    }
}
