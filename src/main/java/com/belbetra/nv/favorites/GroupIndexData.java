/*
 * One address-book group: a name defaulting to empty, and an item list with no setter that is
 * filled through the list getAddressList returns.
 */
package com.belbetra.nv.favorites;

import java.util.ArrayList;

/**
 * 地址簿一个分组：组名及其条目
 */
public class GroupIndexData {
    private ArrayList<HPAddressBookItemBean> addressList = new ArrayList<HPAddressBookItemBean>();
    private String groupName = "";

    public ArrayList<HPAddressBookItemBean> getAddressList() {
        return addressList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
