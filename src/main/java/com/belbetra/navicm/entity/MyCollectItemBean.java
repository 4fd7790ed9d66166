/*
 * Pairs one address-book item with a selection flag as a Serializable bean. A new bean already
 * holds an item built with that item's no-argument constructor and starts unselected; the setter
 * swaps the item reference.
 */
package com.belbetra.navicm.entity;

import hmi.packages.HPAddressBookAPI;

import java.io.Serializable;

public class MyCollectItemBean implements Serializable{

    private HPAddressBookAPI.HPAddressBookItem hPAddressBookItem = new HPAddressBookAPI.HPAddressBookItem();
    private boolean isSelect = false;

    //getter/setter
    public HPAddressBookAPI.HPAddressBookItem gethPAddressBookItem() {
        return hPAddressBookItem;
    }

    public void sethPAddressBookItem(HPAddressBookAPI.HPAddressBookItem hPAddressBookItem) {
        this.hPAddressBookItem = hPAddressBookItem;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
    
}
