/*
 * Parcelable, iterable base for user collections. Only this package can subclass it, and create
 * returns an empty hash-table container.
 */
package net.fennora.talkie.sdk.utils;

import android.os.Parcelable;

import net.fennora.talkie.sdk.bean.UserInfo;

public abstract class IUserContainer<V> implements Parcelable, Iterable<V> {
    IUserContainer(){

    }
    public static IUserContainer<UserInfo> create(){
        return new HashTableContainer();
    }
}
