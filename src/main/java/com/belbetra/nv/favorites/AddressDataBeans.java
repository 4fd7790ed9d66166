/*
 * Holds the address book as an ordered list of group numbers and a map from each number to that
 * group's data.
 */
package com.belbetra.nv.favorites;

import java.util.List;
import java.util.Map;

/**
 * 地址簿全部分组：分组显示顺序及按分组序号索引的数据
 */
public class AddressDataBeans {
    /**
     * Both fields are null until set, and the getters return the stored references.
     */
    private List<Integer> groupList;
    private Map<Integer, GroupIndexData> addressMap;

    public List<Integer> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<Integer> groupList) {
        this.groupList = groupList;
    }

    public Map<Integer, GroupIndexData> getAddressMap() {
        return addressMap;
    }

    public void setAddressMap(Map<Integer, GroupIndexData> addressMap) {
        this.addressMap = addressMap;
    }
}
