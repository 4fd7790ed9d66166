package com.cynolor.kgroup;

/**
 * Member row filled by native code. Any field not set stays 0 or null.
 */
public class MemberItem {
    public String name;// 姓名
    public String position;// 职位

    public int sex; // 性别
    public int Level;// 级别
    public int IsOnLine; // 是否在线:1 在线

    public int captain; // 是否队长

    long UID;

    /**
     * Toggled from the row's line icon. 1 shows btn_1595.
     */
    public int isLine = 0;// 连线状态

    public MemberItem(String name, int sex) {
        this.name = name;
        this.sex = sex;
    }

    public MemberItem() {

    }
}
