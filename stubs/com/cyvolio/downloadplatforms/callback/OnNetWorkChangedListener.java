/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own network listener; netType 0 none, 1 mobile, 2 wifi.
 */
package com.cyvolio.downloadplatforms.callback;

public interface OnNetWorkChangedListener {
    void onChange(int netType);
}
