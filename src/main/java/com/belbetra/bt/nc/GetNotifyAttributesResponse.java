/*
 * Reads and writes a notification attribute response laid out as a command byte 0x00, a four-byte
 * notification UID, and then attributes, each made of an id byte, a two-byte length and the value
 * bytes. parse builds a fresh instance from the array without changing the receiver. It yields
 * null on a wrong or missing command byte or a truncated field. build writes notificationUID and
 * the added attributes in the same layout.
 */
package com.belbetra.bt.nc;

import com.belbetra.utils.CldSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取特定通知的属性响应
 **/
public class GetNotifyAttributesResponse{
    /**
     * 命令ID
     * */
    public  static byte         CommandID = (byte) 0x00;

    /**
     * 通知UID
     * */
    public  int                 notificationUID;

    /**
     * 属性集合
     * */
    private List<Attribute>     attributes = new ArrayList<Attribute>();

    public void addAttribute(byte id, byte[] attribute) {
        Attribute obj = new Attribute(id, attribute);
        attributes.add(obj);
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public GetNotifyAttributesResponse parse(byte[] data) {
        GetNotifyAttributesResponse attri = null;
        int                         offset = 0;

        if(data != null && data.length > offset && data[0] == CommandID) {
            attri = new GetNotifyAttributesResponse();
            offset++;

            // A UID needs four bytes, so {0x00,1,2} returns null; exactly five bytes gives an
            // instance with no attributes.
            if(offset + 4 > data.length) {
                return null;
            }
            attri.notificationUID = CldSerializer.byte2int(data, offset);
            offset += 4;

            // Any trailing fragment too short for a header or value makes the whole parse return
            // null rather than a partial result.
            while(offset < data.length) {
                Attribute attr = new Attribute();
                attr.id = data[offset];
                offset++;

                if(offset + 2 > data.length) {
                    return null;
                }
                attr.length     =   CldSerializer.bytesToUshort(data, offset);
                offset += 2;

                if(attr.length < 0 || attr.length > data.length - offset) {
                    return null;
                }
                attr.attribute = new byte[attr.length];
                System.arraycopy(data, offset, attr.attribute, 0, attr.length);
                offset += attr.length;

                attri.attributes.add(attr);
            }
        }

        return attri;
    }

    public byte[] build() {
        // Five fixed bytes: the command byte plus the four-byte UID.
        byte[] data = new byte[5+getAttributesLength()];
        int    offset = 0;

        data[offset] = CommandID;
        offset++;

        CldSerializer.int2byte(notificationUID, data, offset);
        offset += 4;

        for(Attribute attr:attributes) {
            data[offset] = attr.id;
            offset++;

            CldSerializer.ushortToBytes(attr.length, data, offset);
            offset += 2;

            // Copies attr.length bytes, so that field must match the array size, which the
            // Attribute constructor used by addAttribute ensures.
            System.arraycopy(attr.attribute, 0, data, offset, attr.length);
            offset+=attr.length;
        }

        return data;
    }

    /**
     * 获取所有属性长度
     * @return
     * <div>返回所有属性长度</div>
     * */
    private int getAttributesLength() {
        int length= 0;
        for(Attribute attr:attributes) {
            length += 1; //属性ID长度
            length += 2; //属性长度常度位
            length += attr.length; //属性字节总长度
        }

        return length;
    }
}
