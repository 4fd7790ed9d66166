/*
 * Decodes the navidistconfig layout: a 20-byte header carrying a file count, followed by 72-byte
 * file records, each holding a used flag, a mask and a name. It reuses DataListProtocal's copyIn
 * and toStr, so short input leaves trailing bytes as they were and names stop at the first zero
 * byte.
 */
package com.belbetra.nv.mapmgr;

import com.belbetra.utils.CldSerializer;

/**
 * data/navidistconfig.dll协议：协议头记录文件数，其后为定长文件记录，整数为小端
 */
public class NaviDistConfigProtocal {

    /** 协议头 */
    public static class ProtocalHead {
        public byte[] szMarker = new byte[16];
        public byte[] lFileCount = new byte[4];

        public static int getLength() {
            // 16 + 4 = 20.
            return 20;
        }

        public void setData(byte[] data) {
            int offset = DataListProtocal.copyIn(data, 0, szMarker);
            DataListProtocal.copyIn(data, offset, lFileCount);
        }

        public int getFileCount() {
            return CldSerializer.bytesToInt(lFileCount);
        }
    }

    /** 文件记录：是否使用、掩码、文件名(可含*通配数字) */
    public static class Data {
        public byte[] ulUsed = new byte[4];
        public byte[] ulMask = new byte[4];
        public byte[] szName = new byte[64];

        public static int getLength() {
            // 4 + 4 + 64 = 72.
            return 72;
        }

        public void setData(byte[] data, int offset) {
            // The offset advances through the fields in order, so ulUsed occupies offset to
            // offset+3, ulMask the next 4 bytes and szName the remaining 64.
            offset = DataListProtocal.copyIn(data, offset, ulUsed);
            offset = DataListProtocal.copyIn(data, offset, ulMask);
            DataListProtocal.copyIn(data, offset, szName);
        }

        public int getUlUsed() {
            return CldSerializer.bytesToInt(ulUsed);
        }

        public int getUlMask() {
            return CldSerializer.bytesToInt(ulMask);
        }

        public String getSzName() {
            return DataListProtocal.toStr(szName);
        }
    }
}
