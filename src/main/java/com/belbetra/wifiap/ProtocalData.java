/*
 * Builds the frame that sends one destination to the head unit over the hotspot link. ApPoiInfo
 * turns into a fixed 228-byte body. getApPoiData wraps that body with the data-packet head (length
 * and type) and the protocol head (length and the body's CRC32), both built by the inherited
 * Bluetooth ProtocalData.
 */
package com.belbetra.wifiap;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * 无线热联的协议数据。帧格式(协议头、数据包头、数据)与蓝牙协议相同,只增加目的地信息。
 */
public class ProtocalData extends com.belbetra.cm.misc.bt.ProtocalData {

    /** 数据类型:发送目的地 */
    public static final short DATA_TYPE_AP_POI = 201;

    /**
     * 发给车机的目的地。数据为 4+32+64+128 = 228 字节,字符串按GB2312编码,超长截断。
     */
    public static class ApPoiInfo {
        /** 目的地类型(1 终点) */
        public int selType;
        /** 目的地K码 */
        public String kcode;
        /** 名称 */
        public String name;
        /** 地址 */
        public String addr;

        public byte[] getData() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] type = new byte[4];
            // selType fills the first 4 bytes, in whatever byte order CldSerializer.uintToBytes
            // uses.
            CldSerializer.uintToBytes(selType, type, 0);
            try {
                bs.write(type);
                bs.write(getField(kcode, 32));
                bs.write(getField(name, 64));
                bs.write(getField(addr, 128));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bs.toByteArray();
        }

        private static byte[] getField(String value, int size) {
            byte[] field = new byte[size];
            if (value != null) {
                try {
                    byte[] temp = value.getBytes("GB2312");
                    // At most size-1 bytes are copied, so the last byte of each field stays 0. For
                    // example, a 40-byte GB2312 name in the 64-byte field keeps all 40 bytes,
                    // while a 70-byte one keeps 63. A null value, or a runtime without GB2312,
                    // leaves the field all zeros.
                    System.arraycopy(temp, 0, field, 0, Math.min(temp.length, size - 1));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return field;
        }
    }

    /**
     * 组成发送目的地的完整帧
     */
    public static byte[] getApPoiData(ApPoiInfo poi) {
        byte[] info = poi.getData();
        byte[] dph = getDataPakHeadData(info.length, DATA_TYPE_AP_POI);
        CRC32 crc = new CRC32();
        crc.update(info);
        byte[] head = getProtocalHeadData(info.length, crc.getValue());
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            bs.write(head);
            bs.write(dph);
            bs.write(info);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bs.toByteArray();
    }
}
