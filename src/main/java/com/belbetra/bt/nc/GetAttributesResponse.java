/*
 * Reads and writes a response frame laid out as a command byte 0x01, a zero-terminated app
 * identifier, and then any number of attributes, each written as an id byte, a two-byte length and
 * that many value bytes. parse reads a byte array into a fresh instance and leaves the receiver
 * untouched; it returns null when the command byte differs or the frame is cut short. build does
 * the reverse from appIdentifier and the attributes added through addAttribute, and sizes its
 * array with getAttributesLength so both follow the same layout.
 */
package com.belbetra.bt.nc;

import com.belbetra.utils.CldSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 用于从通知客户端请求APP属性信息的响应
 * */
public class GetAttributesResponse{
    /**
     * 命令ID
     * */
    public  static byte         CommandID = (byte) 0x01;

    /**
     * APP标识
     * */
    public  String              appIdentifier;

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

    public GetAttributesResponse parse(byte[] data) {
        GetAttributesResponse attri  = null;
        int        offset = 0;

        if(data != null && data.length > offset && data[0] == CommandID) {
            int        tmpTemp = 0;

            attri  = new GetAttributesResponse();
            offset++;

            /*<----为了获取到appIdentifier的最大长度---->*/
            for(int i=offset; i < data.length && data[i] != 0;i++,tmpTemp++){}
            /*<----为了获取到appIdentifier的最大长度---->*/

            if(offset + tmpTemp >= data.length) {
                // No terminator was found; for example {0x01,'a','b'} gives tmpTemp 2, and 1+2 >=
                // 3.
                return null;
            }

            byte[]  appIdentifier = new byte[tmpTemp];
            System.arraycopy(data, offset, appIdentifier, 0, tmpTemp);
            attri.appIdentifier = new String(appIdentifier);
            // Skips past the identifier and its zero terminator.
            offset = tmpTemp+1+offset;
            while(offset < data.length) {
                Attribute attr  = new Attribute();

                attr.id     = data[offset];
                offset++;

                if(offset + 2 > data.length) {
                    return null;
                }
                attr.length = CldSerializer.bytesToUshort(data, offset);
                offset += 2;
                // Rejects a declared length that would read past the end of data.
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
        // appIdentifier must be set; for example "ab" with one 3-byte attribute gives
        // 1+2+1+(1+2+3) = 10 bytes.
        byte[] data         = new byte[1+appIdentifier.length()+1+getAttributesLength()];
        int         offset=0;

        data[offset] = CommandID;
        offset++;

        System.arraycopy(appIdentifier.getBytes(), 0, data, offset, appIdentifier.length());
        // Position just after the command byte and the identifier, where the terminator goes.
        offset = appIdentifier.length()+1;
        data[offset] = '\0';
        offset++;

        for(Attribute attr:attributes) {
            data[offset] = attr.id;
            offset++;

            CldSerializer.ushortToBytes(attr.length, data, offset);
            offset += 2;

            System.arraycopy(attr.attribute, 0, data, offset, attr.length);

            offset+=attr.length;
        }

        return data;
    }

    /**
     * 获取所有属性字节总长度
     * @return
     * <div>返回所有属性字节总长度</div>
     * */
    private int getAttributesLength() {
        int length= 0;
        for(Attribute attr:attributes) {
            length += 1;
            length += 2;
            length += attr.length;
        }

        return length;
    }
}
