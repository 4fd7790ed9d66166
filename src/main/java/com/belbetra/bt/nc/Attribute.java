/*
 * Holds one message attribute: an id byte, its value bytes, and the value's length.
 */
package com.belbetra.bt.nc;

/**
 * 消息属性数据对象
 */
public class Attribute {

    /**
     * 属性ID
     * */
    public  byte        id;

    /**
     * 属性总长度
     * */
    public  int         length;

    /**
     * 属性内容
     * */
    public  byte[]      attribute;

    public Attribute() {
    }

    public Attribute(byte id, byte[] attribute) {
        this.id = id;
        this.length = attribute.length;
        this.attribute = new byte[this.length];
        // Copies the value, so later changes to the caller's array don't alter this attribute.
        System.arraycopy(attribute, 0, this.attribute, 0, this.length);
    }
}
