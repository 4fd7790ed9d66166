/*
 * Keeps UserInfo objects in a Hashtable keyed by open id and moves them through an Android Parcel
 * as a flat typed list. Writing copies the table's values into a list. Reading rebuilds the table
 * by keying each user on getOpenId, so a later user with the same id replaces an earlier one.
 */
package net.fennora.talkie.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fennora.talkie.sdk.bean.UserInfo;

/**
 * A parcelable container of users, keyed by their open id.
 *
 */

public class HashTableContainer extends IUserContainer<UserInfo> {

    @Override
    public Iterator<UserInfo> iterator() {
        // Hashtable values come back in no defined order.
        return users.values().iterator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<UserInfo> container = new ArrayList<>();
        for (Map.Entry<String, UserInfo> entry : users.entrySet()) {
            UserInfo value = entry.getValue();
            container.add(value);
        }
        // The list layout must match what createTypedArrayList reads in the Parcel constructor.
        dest.writeTypedList(container);
    }

    private Hashtable<String, UserInfo> users;


    protected HashTableContainer() {
        users = new Hashtable<>();
    }

    protected HashTableContainer(Parcel in) {
        List<UserInfo> container = in.createTypedArrayList(UserInfo.CREATOR);
        // The table is sized to the incoming count. Hashtable rejects null keys, so a user with a
        // null open id makes put throw NullPointerException.
        users = new Hashtable<>(container.size());
        for (UserInfo user : container) {
            users.put(user.getOpenId(), user);
        }
    }

    public static final Parcelable.Creator<HashTableContainer> CREATOR = new Parcelable.Creator<HashTableContainer>() {
        @Override
        public HashTableContainer createFromParcel(Parcel in) {
            return new HashTableContainer(in);
        }

        @Override
        public HashTableContainer[] newArray(int size) {
            return new HashTableContainer[size];
        }
    };
}
