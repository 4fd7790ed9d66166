/*
 * Reads and writes the fixed-size byte records of a data list file: a 32-byte header, 36-byte app
 * headers and 64-byte data records. Each record keeps raw byte arrays that are filled either from
 * a byte array at an offset through copyIn or sequentially from a stream through read, and written
 * back with copyOut. Integers are decoded through CldSerializer.bytesToInt and strings through
 * toStr. The field order in setData and getData defines the layout, so both must change together
 * with getLength.
 */
package com.belbetra.nv.mapmgr;

import com.belbetra.utils.CldSerializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * DATALST.CLD协议：协议头，然后每个应用一个应用头及其定长数据记录（版本号和授权码），整数为小端
 */
public class DataListProtocal {

    /** 读取定长字段，不足时剩余字节保持为0 */
    static void read(InputStream is, byte[] field) {
        // InputStream.read may return fewer bytes than requested, so the loop repeats; -1 ends it
        // early. An IOException stops reading silently, and any bytes not read keep whatever the
        // array already held.
        try {
            int off = 0;
            while (off < field.length) {
                int n = is.read(field, off, field.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: src of length 10, offset 8 and a 4-byte field copy 2 bytes and return 12. A null
     * src or an out-of-range offset copies nothing, yet the offset still advances by the field
     * length.
     */
    static int copyIn(byte[] src, int offset, byte[] field) {
        if (src != null && offset >= 0 && offset < src.length) {
            System.arraycopy(src, offset, field, 0, Math.min(field.length, src.length - offset));
        }
        return offset + field.length;
    }

    static int copyOut(byte[] field, byte[] dst, int offset) {
        // There is no bounds check: dst must have room from offset, or
        // ArrayIndexOutOfBoundsException is thrown.
        System.arraycopy(field, 0, dst, offset, field.length);
        return offset + field.length;
    }

    /** 以0结尾的字符串 */
    static String toStr(byte[] field) {
        // Example: the bytes 'A', 'B', 0, 'C' give "AB". Decoding uses the platform default
        // charset.
        int len = 0;
        while (len < field.length && field[len] != 0) {
            len++;
        }
        return new String(field, 0, len).trim();
    }

    /** 协议头 */
    public static class DataListProtocalHead {
        public byte[] szMarker = new byte[16];
        public byte[] lMajorVersion = new byte[4];
        public byte[] lMinorVersion = new byte[4];
        public byte[] lPatchVersion = new byte[4];
        public byte[] lAppCount = new byte[4];

        public static int getLength() {
            // 16 + 4 * 4 = 32, matching the five fields.
            return 32;
        }

        public void setData(byte[] data) {
            int offset = copyIn(data, 0, szMarker);
            offset = copyIn(data, offset, lMajorVersion);
            offset = copyIn(data, offset, lMinorVersion);
            offset = copyIn(data, offset, lPatchVersion);
            copyIn(data, offset, lAppCount);
        }

        public void setData(InputStream is) {
            read(is, szMarker);
            read(is, lMajorVersion);
            read(is, lMinorVersion);
            read(is, lPatchVersion);
            read(is, lAppCount);
        }

        public void getData(byte[] data, int offset) {
            // Writes 32 bytes starting at offset into data.
            offset = copyOut(szMarker, data, offset);
            offset = copyOut(lMajorVersion, data, offset);
            offset = copyOut(lMinorVersion, data, offset);
            offset = copyOut(lPatchVersion, data, offset);
            copyOut(lAppCount, data, offset);
        }

        public String getSZMarker() {
            return toStr(szMarker);
        }

        public int getAppCount() {
            return CldSerializer.bytesToInt(lAppCount);
        }
    }

    /** 应用头：应用(工程)标识及其数据记录数 */
    public static class DataListAppHead {
        public byte[] szVersion = new byte[32];
        public byte[] lDataCount = new byte[4];

        public static int getLength() {
            // 32 + 4 = 36.
            return 36;
        }

        public void setData(byte[] data, int offset) {
            offset = copyIn(data, offset, szVersion);
            copyIn(data, offset, lDataCount);
        }

        public void setData(InputStream is) {
            read(is, szVersion);
            read(is, lDataCount);
        }

        public void getData(byte[] data, int offset) {
            offset = copyOut(szVersion, data, offset);
            copyOut(lDataCount, data, offset);
        }

        public String getSZMarker() {
            return toStr(szVersion);
        }

        public int getDataCount() {
            return CldSerializer.bytesToInt(lDataCount);
        }
    }

    /** 数据记录：兼容的地图数据版本及授权码 */
    public static class DataListData {
        public byte[] szVersion = new byte[16];
        public byte[] szLicense = new byte[48];

        public static int getLength() {
            // 16 + 48 = 64.
            return 64;
        }

        public void setData(byte[] data, int offset) {
            offset = copyIn(data, offset, szVersion);
            copyIn(data, offset, szLicense);
        }

        public void setData(InputStream is) {
            read(is, szVersion);
            read(is, szLicense);
        }

        public void getData(byte[] data, int offset) {
            offset = copyOut(szVersion, data, offset);
            copyOut(szLicense, data, offset);
        }

        public String getVersion() {
            return toStr(szVersion);
        }

        public String getLicense() {
            return toStr(szLicense);
        }
    }
}
