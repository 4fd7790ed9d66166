/*
 * Builds and parses the fixed-size binary records of a message format in which a 16-byte protocol
 * head is followed by an 8-byte data packet head; DataPakHead.setData(byte[]) reads the packet
 * head at offset 16. Each nested class stores every field in its own fixed-length byte array.
 * getData concatenates those arrays in declaration order, and setData copies them back from fixed
 * offsets, so field sizes and offsets must always change together. Numbers pass through
 * CldSerializer's unsigned int and short converters. Text fields hold UTF-16 bytes: the two-byte
 * mark is dropped on write and an FF FE mark is prepended on read. The static helpers fill one
 * record from plain arguments and return its bytes; a caller sending an L-byte payload passes L to
 * both head helpers, which add their own head sizes.
 */
package com.belbetra.cm.misc.hud;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * HUD协议数据结构
 */

public class HudProtocolData {

    // 数据长度包含协议头(16字节)和数据包头(8字节)
    public static byte[] getProtocolHeadData(long dataLen, long checkSum) {
        // For an 80-byte payload the stored length is 80 + 24 = 104. The compression flag and
        // encoding type are both written as 0 and the version as 1. The checksum is stored exactly
        // as passed; nothing in this method computes it from the payload.
        ProtocolHead protocolHead = new ProtocolHead();
        protocolHead.setDataLen(24L + dataLen);
        protocolHead.setisZip(0);
        protocolHead.setEnCodeType(0);
        protocolHead.setCheckSum(checkSum);
        protocolHead.setProtVer((short) 1);
        return protocolHead.getData();
    }

    // 数据长度包含数据包头(8字节)
    public static byte[] getDataPakHeadData(long dataLen, short dataType) {
        // For an 80-byte payload the stored length is 80 + 8 = 88. The packet count is always
        // written as 0 here, and dataType is boxed to Short for setDataType.
        DataPakHead dataPakHead = new DataPakHead();
        dataPakHead.setDataLen(8L + dataLen);
        dataPakHead.setPakCount((short) 0);
        dataPakHead.setDataType(dataType);
        return dataPakHead.getData();
    }

    public static byte[] getKNaviGuideData(int distance, int remDistance, int remTime, String roadName, int speed,
            int time, short direction, short angle, byte roadDesc) {
        // Produces the 80-byte KNaviGuide record. The int arguments widen to long for the 4-byte
        // setters. A null roadName throws NullPointerException from getBytes, unlike the KSAInfo
        // name setters, which skip null.
        KNaviGuide naviGuide = new KNaviGuide();
        naviGuide.setDistance(distance);
        naviGuide.setRemDistance(remDistance);
        naviGuide.setRemTime(remTime);
        naviGuide.setRoadName(roadName);
        naviGuide.setSpeed(speed);
        naviGuide.setTime(time);
        naviGuide.setDirection(direction);
        naviGuide.setAngle(angle);
        naviGuide.setRoadDescType(roadDesc);
        return naviGuide.getData();
    }

    public static byte[] getKCameraInfoData(short type, short speed, int distance, int rangeSpeed, int rangeDistance) {
        // Produces the 16-byte camera record. The short type and speed widen to int and go into
        // 2-byte fields; the other three values go into 4-byte fields.
        KCameraInfo cameraInfo = new KCameraInfo();
        cameraInfo.setType(type);
        cameraInfo.setSpeed(speed);
        cameraInfo.setDistance(distance);
        cameraInfo.setRangeSpeed(rangeSpeed);
        cameraInfo.setRangeDistance(rangeDistance);
        return cameraInfo.getData();
    }

    public static byte[] getKLaneInfoData(int count, byte[] str) {
        // count is stored as given and is not derived from str.length. setLaneList copies every
        // byte of str, so more than 16 bytes throws ArrayIndexOutOfBoundsException, and fewer
        // leave the remaining lane bytes zero.
        KLaneInfo laneInfo = new KLaneInfo();
        laneInfo.setCount(count);
        laneInfo.setLaneList(str);
        return laneInfo.getData();
    }

    public static byte[] getKGPSInfoData(int x, int y, int z, int speed, int course, int time, int satalitenum,
            int date) {
        // Produces the 32-byte GPS record: eight 4-byte fields in the same order as the arguments.
        KGPSInfo gpsInfo = new KGPSInfo();
        gpsInfo.setX(x);
        gpsInfo.setY(y);
        gpsInfo.setZ(z);
        gpsInfo.setSpeed(speed);
        gpsInfo.setCourse(course);
        gpsInfo.setTime(time);
        gpsInfo.setSatalitenum(satalitenum);
        gpsInfo.setDate(date);
        return gpsInfo.getData();
    }

    public static byte[] getKJVInfoData(int id, int index) {
        // Produces an 8-byte record: id, then index.
        KJVInfo jvInfo = new KJVInfo();
        jvInfo.setId(id);
        jvInfo.setIndex(index);
        return jvInfo.getData();
    }

    public static byte[] getKJVVersionData(int version, int jvDataCount, int dataFileSize) {
        // Produces a 12-byte record: version, data count, then file size.
        KJVVersion jvVersion = new KJVVersion();
        jvVersion.setJVVersion(version);
        jvVersion.setJVDataCount(jvDataCount);
        jvVersion.setDataFileSize(dataFileSize);
        return jvVersion.getData();
    }

    public static byte[] getKTTSInfoData(int type, String text) {
        // Produces a 132-byte record: a 4-byte type and 128 bytes of text. The text holds at most
        // 64 UTF-16 code units, and longer text is cut off.
        KTTSInfo ttsInfo = new KTTSInfo();
        ttsInfo.setType(type);
        ttsInfo.setText(text);
        return ttsInfo.getData();
    }

    public static byte[] getKGuideType(int guideType) {
        // Produces a single 4-byte field.
        KGuideType type = new KGuideType();
        type.setType(guideType);
        return type.getData();
    }

    public static byte[] getKSAInfoData(int count, String name1, int distance1, String name2, int distance2) {
        // Produces the 140-byte record. A null name leaves its 64-byte slot all zero because the
        // object is new.
        KSAInfo sa = new KSAInfo();
        sa.setCount(count);
        sa.setName1(name1);
        sa.setDistance1(distance1);
        sa.setName2(name2);
        sa.setDistance2(distance2);
        return sa.getData();
    }

// 协议头
    public static class ProtocolHead {
        /**
         * Four-byte marker. The constructor sets the first three bytes and leaves the fourth zero.
         */
        byte[] ulDataFlag;

        /**
         * Total message length including both heads, as the helper above computes it.
         */
        byte[] ulDataLen;

        /**
         * One byte; getIsZip reports true only when it holds 1.
         */
        byte[] ucZip;

        byte[] ucEnCodeType;

        byte[] unProtVer;

        /**
         * Checksum bytes, written from whatever value the caller supplies.
         */
        byte[] ulCheckSum;

        /**
         * Field sizes 4+4+1+1+2+4 add up to 16. That total matches the offsets in setData(byte[]),
         * so resizing a field means updating those offsets too.
         */
        public ProtocolHead() {
            ulDataFlag = new byte[4];

            ulDataLen = new byte[4];

            ucZip = new byte[1];

            ucEnCodeType = new byte[1];

            unProtVer = new byte[2];

            ulCheckSum = new byte[4];
            ulDataFlag[0] = (byte) 'K';
            ulDataFlag[1] = (byte) 'B';
            ulDataFlag[2] = (byte) 'T';
        }

        /**
         * Writes the six fields back to back into 16 bytes. The catch exists because
         * OutputStream.write(byte[]) declares IOException. Only if that is thrown is the result
         * null.
         */
        public byte[] getData() {
            byte[] result = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

            try {
                byteOutputStream.write(ulDataFlag);
                byteOutputStream.write(ulDataLen);
                byteOutputStream.write(ucZip);
                byteOutputStream.write(ucEnCodeType);
                byteOutputStream.write(unProtVer);
                byteOutputStream.write(ulCheckSum);
                result = byteOutputStream.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Fields are filled in the order getData writes them. A short or failed read is printed
         * and rethrown as IllegalStateException.
         */
        public void setData(InputStream inputDataStream) {
            try {
                DataInputStream dis = new DataInputStream(inputDataStream);
                // Fields that were filled before a failure keep their new bytes, so after an
                // exception this head holds a mix of old and new data.
                dis.readFully(ulDataFlag);
                dis.readFully(ulDataLen);
                dis.readFully(ucZip);
                dis.readFully(ucEnCodeType);
                dis.readFully(unProtVer);
                dis.readFully(ulCheckSum);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }

        public void setData(byte[] in_byteData) {
            // Reads bytes 0 to 15 of the buffer without checking the marker. A buffer shorter than
            // 16 bytes throws IndexOutOfBoundsException.
            System.arraycopy(in_byteData, 0, ulDataFlag, 0, 4);
            System.arraycopy(in_byteData, 4, ulDataLen, 0, 4);
            System.arraycopy(in_byteData, 8, ucZip, 0, 1);
            System.arraycopy(in_byteData, 9, ucEnCodeType, 0, 1);
            System.arraycopy(in_byteData, 10, unProtVer, 0, 2);
            System.arraycopy(in_byteData, 12, ulCheckSum, 0, 4);
        }

        public String getDataFlag() {
            // Decodes with the platform default charset. trim removes the zero fourth byte, since
            // trim strips chars up to U+0020, so a head built here reads back as KBT.
            return (new String(ulDataFlag)).trim();

        }

        public void setDataLen(long indatalen) {
            // Only the first four bytes of the converter's result are copied into the field.
            System.arraycopy(CldSerializer.uintToBytes(indatalen), 0, ulDataLen, 0, 4);
        }

        public int getDataLen() {
            // The unsigned value is cast to int, so stored lengths above 2147483647 come back
            // negative.
            return (int) CldSerializer.bytesToUint(ulDataLen);
        }

        public void setisZip(int in_isZip) {
            ucZip[0] = (byte) in_isZip;
        }

        public boolean getIsZip() {
            // ucZip is a single byte. Any value other than 1, including 0, reads as false.
            int intZip = CldSerializer.bytesToUshort(ucZip);
            return 1 == intZip;
        }

        public void setEnCodeType(int in_enCodeType) {
            ucEnCodeType[0] = (byte) in_enCodeType;

        }

        public int getCodeType() {
            return CldSerializer.bytesToUshort(ucEnCodeType);
        }

        public void setProtVer(Short in_protVer) {
            // The parameter is a boxed Short, so a null argument throws NullPointerException at
            // shortValue.
            System.arraycopy(CldSerializer.ushortToBytes(in_protVer.shortValue()), 0, unProtVer, 0, 2);
        }

        public int getProtVer() {
            return CldSerializer.bytesToUshort(unProtVer);
        }

        public void setCheckSum(long in_checkSum) {
            System.arraycopy(CldSerializer.uintToBytes(in_checkSum), 0, ulCheckSum, 0, 4);
        }

        public long getCheckSum() {
            return CldSerializer.bytesToUint(ulCheckSum);
        }

    }

    // 数据包头
    public static class DataPakHead {
        /**
         * Length of the packet head plus its payload; the helper adds 8.
         */
        byte[] ulDataLen;

        /**
         * Two-byte type code, stored as given by the caller.
         */
        byte[] unDataType;

        /**
         * Packet count; the static helper always writes 0.
         */
        byte[] unPakCount;

        /**
         * Sizes 4+2+2 make the 8-byte packet head.
         */
        public DataPakHead() {
            ulDataLen = new byte[4];

            unDataType = new byte[2];

            unPakCount = new byte[2];
        }

        /**
         * Writes the length, type and count fields in that order, 8 bytes in all. The result is
         * null only if the stream write throws IOException.
         */
        public byte[] getData() {
            byte[] result = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            try {
                byteOutputStream.write(ulDataLen);
                byteOutputStream.write(unDataType);
                byteOutputStream.write(unPakCount);
                result = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void setData(InputStream inputDataStream) {
            try {
                DataInputStream dis = new DataInputStream(inputDataStream);
                // Reads from the stream's current position. The byte[] overload instead starts at
                // offset 16 of the whole message.
                dis.readFully(ulDataLen);
                dis.readFully(unDataType);
                dis.readFully(unPakCount);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }

        public void setData(byte[] in_byteData) {
            // Expects the complete message buffer, with the 16-byte protocol head first. It takes
            // the packet head from bytes 16 to 23, so the buffer needs at least 24 bytes.
            System.arraycopy(in_byteData, 16, ulDataLen, 0, 4);
            System.arraycopy(in_byteData, 20, unDataType, 0, 2);
            System.arraycopy(in_byteData, 22, unPakCount, 0, 2);
        }

        public void setDataLen(long in_dataLen) {
            System.arraycopy(CldSerializer.uintToBytes(in_dataLen), 0, ulDataLen, 0, 4);
        }

        public int getDataLen() {
            return (int) CldSerializer.bytesToUint(ulDataLen);
        }

        public void setDataType(Short in_dataType) {
            // The parameter is a boxed Short, so null throws NullPointerException at shortValue.
            System.arraycopy(CldSerializer.ushortToBytes(in_dataType.shortValue()), 0, unDataType, 0, 2);
        }

        public int getDataType() {
            // Returns the unsigned 2-byte value as an int, so it is never negative.
            return CldSerializer.bytesToUshort(unDataType);
        }

        public void setPakCount(Short in_pakCount) {
            System.arraycopy(CldSerializer.ushortToBytes(in_pakCount.shortValue()), 0, unPakCount, 0, 2);
        }

        public int getPakCount() {
            return CldSerializer.bytesToUshort(unPakCount);
        }
    }

    public static class KGuideType {
        /**
         * One 4-byte field; the whole record is 4 bytes.
         */
        byte[] type;

        public KGuideType() {
            type = new byte[4];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(type);
                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return data;
        }

        public void setData(byte[] in_data, int shift) {
            // shift is where this record starts inside in_data, and the buffer must reach shift +
            // 4.
            System.arraycopy(in_data, shift + 0, type, 0, 4);
        }

        public void setType(long in_type) {
            System.arraycopy(CldSerializer.uintToBytes(in_type), 0, type, 0, 4);
        }

        public int getType() {
            // The unsigned value is cast to int, so values above 2147483647 come back negative.
            return (int) CldSerializer.bytesToUint(type);
        }

    }

    /**
     * Decode-only 44-byte record: a 4-byte type, 8 bytes of version text and 32 bytes of name.
     * With no setters, getData returns zeros unless setData ran first.
     */
    public static class KDeviceInfo {
        byte[] hudType;

        byte[] JVVersion;

        byte[] szName;

        public KDeviceInfo() {
            hudType = new byte[4];

            JVVersion = new byte[8];

            szName = new byte[32];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(hudType);
                outputStream.write(JVVersion);
                outputStream.write(szName);
                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return data;
        }

        public void setData(byte[] in_data, int shift) {
            // Offsets 0, 4 and 12 from shift, so in_data must reach shift + 44.
            System.arraycopy(in_data, shift + 0, hudType, 0, 4);
            System.arraycopy(in_data, shift + 4, JVVersion, 0, 8);
            System.arraycopy(in_data, shift + 12, szName, 0, 32);
        }

        public int getHudType() {
            return (int) CldSerializer.bytesToUint(hudType);
        }

        public String getJVVersion() {
            // Decodes the 8 bytes with the platform default charset, and trim removes the zero
            // padding at the end.
            return new String(JVVersion).trim();
        }

        public String getSzName() {
            // Same decoding as the version: default charset, then trim drops the trailing zero
            // bytes.
            return new String(szName).trim();
        }
    }

    /**
     * 8-byte record: id, then index, each 4 bytes.
     */
    public static class KJVInfo {
        byte[] id;

        byte[] index;

        public KJVInfo() {
            id = new byte[4];

            index = new byte[4];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            try {
                byteOutputStream.write(id);
                byteOutputStream.write(index);
                data = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;

        }

        public void setData(byte[] in_data, int shift) {
            // Needs in_data to reach shift + 8.
            System.arraycopy(in_data, shift + 0, id, 0, 4);
            System.arraycopy(in_data, shift + 4, index, 0, 4);
        }

        public void setId(long in_id) {
            System.arraycopy(CldSerializer.uintToBytes(in_id), 0, id, 0, 4);
        }

        public int getId() {
            // Cast to int: an unsigned id above 2147483647 comes back negative.
            return (int) CldSerializer.bytesToUint(id);
        }

        public void setIndex(long in_index) {
            System.arraycopy(CldSerializer.uintToBytes(in_index), 0, index, 0, 4);
        }

        public int getIndex() {
            return (int) CldSerializer.bytesToUint(index);

        }
    }

    /**
     * Encode-only 4-byte record with a single value.
     */
    public static class KJVSendStatus {
        byte[] isEnd;

        public KJVSendStatus() {
            isEnd = new byte[4];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(isEnd);
                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return data;
        }

        public void setIsEnd(int in_isEnd) {
            // The int widens to long before CldSerializer.uintToBytes.
            System.arraycopy(CldSerializer.uintToBytes(in_isEnd), 0, isEnd, 0, 4);
        }

    }

    /**
     * 132-byte record: a 4-byte type, then 128 bytes of UTF-16 text without a mark.
     */
    public static class KTTSInfo {
        byte[] type;

        byte[] text;

        public KTTSInfo() {

            type = new byte[4];

            // 128 bytes, which is room for 64 UTF-16 code units.
            text = new byte[128];

        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

            try {
                byteOutputStream.write(type);
                byteOutputStream.write(text);
                data = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        public void setData(byte[] in_data, int shift) {
            System.arraycopy(in_data, shift + 0, type, 0, 4);
            // Copies the 4-byte type and then 128 text bytes, so in_data must reach shift + 132.
            System.arraycopy(in_data, shift + 4, text, 0, 128);
        }

        public void setType(long in_type) {
            System.arraycopy(CldSerializer.uintToBytes(in_type), 0, type, 0, 4);
        }

        public int getType() {
            return (int) CldSerializer.bytesToUint(type);
        }

        public void setText(String in_text) {
            byte[] data = null;
            try {
                data = in_text.getBytes("UNICODE"); // 带BOM 字节顺序标记
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Skips the first two bytes, the mark, and copies at most 128 bytes. For "Hi" getBytes
            // gives 6 bytes, and 4 of them land in text[0..3]. Bytes past the copied length keep
            // their earlier contents, so a shorter text on a reused object leaves the old tail.
            // Text of 2 bytes or fewer zeroes the whole field.
            if (data.length > 2) {
                System.arraycopy(data, 2, text, 0, Math.min(data.length - 2, text.length));
            } else {
                Arrays.fill(text, (byte) 0);
            }
        }

        public String getText() {
            // Prepends FF FE, the UTF-16 little-endian mark, so the decoder reads the stored bytes
            // as little-endian. trim then drops the trailing NUL characters, along with any
            // leading or trailing spaces in the text.
            byte[] BOM = {(byte) 0xff, (byte) 0xfe};
            byte[] temp = new byte[text.length + BOM.length];
            System.arraycopy(BOM, 0, temp, 0, BOM.length);
            System.arraycopy(text, 0, temp, BOM.length, text.length);
            String str = null;
            try {
                str = new String(temp, "UNICODE").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return str;
        }
    }

    /**
     * 140-byte record: a count, two 64-byte UTF-16 names and two 4-byte distances, interleaved.
     */
    public static class KSAInfo {
        byte[] count;

        byte[] name1;

        byte[] distance1;

        byte[] name2;

        byte[] distance2;

        public KSAInfo() {
            count = new byte[4];

            name1 = new byte[64];

            distance1 = new byte[4];

            name2 = new byte[64];

            distance2 = new byte[4];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(count);
                outputStream.write(name1);
                outputStream.write(distance1);
                outputStream.write(name2);
                outputStream.write(distance2);
                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return data;
        }

        public void setData(byte[] in_data, int shift) {
            // Offsets 0, 4, 68, 72 and 136, so in_data must reach shift + 140.
            System.arraycopy(in_data, shift + 0, count, 0, 4);
            System.arraycopy(in_data, shift + 4, name1, 0, 64);
            System.arraycopy(in_data, shift + 68, distance1, 0, 4);

            System.arraycopy(in_data, shift + 72, name2, 0, 64);
            System.arraycopy(in_data, shift + 136, distance2, 0, 4);
        }

        public void setCount(int in_count) {
            System.arraycopy(CldSerializer.uintToBytes(in_count), 0, count, 0, 4);
        }

        public int getCount() {
            return (int) CldSerializer.bytesToUint(count);
        }

        public void setName1(String in_name1) {
            // A null name leaves the current bytes untouched. Otherwise the mark is stripped and
            // at most 64 bytes (32 UTF-16 units) are copied, as in KTTSInfo.setText. Bytes past
            // the new name keep their old contents.
            if (null != in_name1) {
                byte[] data = null;
                try {
                    data = in_name1.getBytes("UNICODE"); // 带BOM 字节顺序标记
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (data.length > 2) {
                    System.arraycopy(data, 2, name1, 0, Math.min(data.length - 2, name1.length));
                } else {
                    Arrays.fill(name1, (byte) 0);
                }

            }
        }

        public int getDistance1() {
            // Cast to int: an unsigned distance above 2147483647 comes back negative.
            return (int) CldSerializer.bytesToUint(distance1);
        }

        public int getDistance2() {
            return (int) CldSerializer.bytesToUint(distance2);
        }

        public void setDistance1(int in_distance1) {
            System.arraycopy(CldSerializer.uintToBytes(in_distance1), 0, distance1, 0, 4);
        }

        public void setName2(String in_name2) {
            // Handles the second name the same way as setName1, including leaving the slot
            // untouched on null.
            if (null != in_name2) {
                byte[] data = null;
                try {
                    data = in_name2.getBytes("UNICODE"); // 带BOM 字节顺序标记
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (data.length > 2) {
                    System.arraycopy(data, 2, name2, 0, Math.min(data.length - 2, name2.length));
                } else {
                    Arrays.fill(name2, (byte) 0);
                }

            }
        }

        public void setDistance2(int in_distance2) {
            System.arraycopy(CldSerializer.uintToBytes(in_distance2), 0, distance2, 0, 4);
        }

        public String getName1() {
            // Decodes with an FF FE prefix and trims trailing NUL characters, the same way as
            // KTTSInfo.getText.
            byte[] BOM = {(byte) 0xff, (byte) 0xfe};
            byte[] tmpArray = new byte[BOM.length + name1.length];
            System.arraycopy(BOM, 0, tmpArray, 0, BOM.length);
            System.arraycopy(name1, 0, tmpArray, BOM.length, name1.length);
            String str = null;
            try {
                str = new String(tmpArray, "UNICODE").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return str;
        }

        public String getName2() {
            // Decodes the second name the same way as getName1.
            byte[] BOM = {(byte) 0xff, (byte) 0xfe};
            byte[] tmpArray = new byte[BOM.length + name2.length];
            System.arraycopy(BOM, 0, tmpArray, 0, BOM.length);
            System.arraycopy(name2, 0, tmpArray, BOM.length, name2.length);
            String str = null;
            try {
                str = new String(tmpArray, "UNICODE").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return str;
        }

    }

    /**
     * Decode-only 92-byte record: a status, a 32-byte account, a 32-byte password, a 16-byte ip
     * and an 8-byte port.
     */
    public static class KDevWifiInfo {
        byte[] status;

        byte[] account;

        byte[] password;

        byte[] ip;

        byte[] port;

        public KDevWifiInfo() {
            status = new byte[4];

            account = new byte[32];

            password = new byte[32];

            ip = new byte[16];

            port = new byte[8];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(status);
                outputStream.write(account);
                outputStream.write(password);
                outputStream.write(ip);
                outputStream.write(port);
                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return data;
        }

        public void setData(byte[] in_data, int shift) {
            // Offsets 0, 4, 36, 68 and 84, so in_data must reach shift + 92.
            System.arraycopy(in_data, shift + 0, status, 0, 4);

            System.arraycopy(in_data, shift + 4, account, 0, 32);
            System.arraycopy(in_data, shift + 36, password, 0, 32);
            System.arraycopy(in_data, shift + 68, ip, 0, 16);
            System.arraycopy(in_data, shift + 84, port, 0, 8);
        }

        public int getStatus() {
            return (int) CldSerializer.bytesToUint(status);
        }

        public String getAccount() {
            // The account is read as UTF-16 behind an FF FE mark, so its 32 bytes hold at most 16
            // characters. trim drops the zero padding.
            byte[] BOM = {(byte) 0xff, (byte) 0xfe};
            byte[] temp = new byte[account.length + BOM.length];
            System.arraycopy(BOM, 0, temp, 0, BOM.length);
            System.arraycopy(account, 0, temp, BOM.length, account.length);
            String str = null;
            try {
                str = new String(temp, "UNICODE").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return str;
        }

        public String getPassword() {
            // Decoded the same way as the account: an FF FE prefix, then trim.
            byte[] BOM = {(byte) 0xff, (byte) 0xfe};
            byte[] temp = new byte[password.length + BOM.length];
            System.arraycopy(BOM, 0, temp, 0, BOM.length);
            System.arraycopy(password, 0, temp, BOM.length, password.length);

            String str = null;
            try {
                str = new String(temp, "UNICODE").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return str;
        }

        public String getIp() {
            // ip and port are not UTF-16. They are decoded one byte per character with the
            // platform default charset, and the zero padding is trimmed.
            return (new String(ip)).trim();
        }

        public String getPort() {
            return (new String(port)).trim();
        }
    }

    /**
     * Encode-only record holding one 4-byte action value.
     */
    public static class KDevWifiCtrl {
        byte[] action;

        public KDevWifiCtrl() {
            action = new byte[4];

        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(action);
                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        public void setAction(int in_action) {
            System.arraycopy(CldSerializer.uintToBytes(in_action), 0, action, 0, 4);
        }

    }

    /**
     * Encode-only 12-byte record; getData writes the version, the data count and then the file
     * size.
     */
    public static class KJVVersion {
        byte[] JVVersion;

        byte[] JVDataCount;

        byte[] dataFileSize;

        public KJVVersion() {
            JVVersion = new byte[4];

            JVDataCount = new byte[4];
            dataFileSize = new byte[4];

        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            try {
                byteOutputStream.write(JVVersion);
                byteOutputStream.write(JVDataCount);
                byteOutputStream.write(dataFileSize);
                data = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        public void setJVVersion(long in_JVVersion) {
            System.arraycopy(CldSerializer.uintToBytes(in_JVVersion), 0, JVVersion, 0, 4);
        }

        public void setJVDataCount(long in_JVDataCount) {
            System.arraycopy(CldSerializer.uintToBytes(in_JVDataCount), 0, JVDataCount, 0, 4);
        }

        public void setDataFileSize(long in_dataFileSize) {
            System.arraycopy(CldSerializer.uintToBytes(in_dataFileSize), 0, dataFileSize, 0, 4);
        }
    }

    /**
     * 20-byte record: a 4-byte count followed by 16 raw lane bytes.
     */
    public static class KLaneInfo {
        byte[] count;

        byte[] laneList;

        public KLaneInfo() {
            count = new byte[4];

            laneList = new byte[16];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            try {
                byteOutputStream.write(count);
                byteOutputStream.write(laneList);

                data = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return data;
        }

        public void setData(byte[] in_data, int shift) {
            System.arraycopy(in_data, shift + 0, count, 0, 4);
            // Needs in_data to reach shift + 20; the lane bytes are copied as they are.
            System.arraycopy(in_data, shift + 4, laneList, 0, 16);
        }

        public void setCount(int in_count) {
            System.arraycopy(CldSerializer.uintToBytes(in_count), 0, count, 0, 4);
        }

        public int getCount() {
            return (int) CldSerializer.bytesToUint(count);
        }

        public void setLaneList(byte[] in_laneList) {
            // The loop length comes from the argument, not the field. Input longer than 16 bytes
            // throws ArrayIndexOutOfBoundsException, and shorter input leaves the later lane bytes
            // unchanged.
            for (int i = 0; i < in_laneList.length; ++i) {
                laneList[i] = in_laneList[i];
            }
        }

        public byte[] getLaneList() {
            // Returns the field array itself, not a copy, so writes through it change the next
            // getData output.
            return laneList;
        }
    }

    /**
     * Encode-only 32-byte record made of eight 4-byte fields.
     */
    public static class KGPSInfo {
        byte[] x;

        byte[] y;

        byte[] z;

        byte[] speed;

        byte[] course;

        byte[] time;

        byte[] satalitenum;

        byte[] date;

        public KGPSInfo() {
            x = new byte[4];

            y = new byte[4];

            z = new byte[4];

            speed = new byte[4];

            course = new byte[4];

            time = new byte[4];

            satalitenum = new byte[4];

            date = new byte[4];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            try {
                byteOutputStream.write(x);
                byteOutputStream.write(y);
                byteOutputStream.write(z);
                byteOutputStream.write(speed);
                byteOutputStream.write(course);
                byteOutputStream.write(time);
                byteOutputStream.write(satalitenum);
                byteOutputStream.write(date);
                data = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        public void setX(long in_x) {
            System.arraycopy(CldSerializer.uintToBytes(in_x), 0, x, 0, 4);
        }

        public void setY(long in_y) {
            System.arraycopy(CldSerializer.uintToBytes(in_y), 0, y, 0, 4);
        }

        public void setZ(long in_z) {
            System.arraycopy(CldSerializer.uintToBytes(in_z), 0, z, 0, 4);
        }

        public void setSpeed(long in_speed) {
            System.arraycopy(CldSerializer.uintToBytes(in_speed), 0, speed, 0, 4);
        }

        public void setCourse(long in_course) {
            System.arraycopy(CldSerializer.uintToBytes(in_course), 0, course, 0, 4);
        }

        public void setTime(long in_time) {
            System.arraycopy(CldSerializer.uintToBytes(in_time), 0, time, 0, 4);
        }

        public void setSatalitenum(long in_satalitenum) {
            System.arraycopy(CldSerializer.uintToBytes(in_satalitenum), 0, satalitenum, 0, 4);
        }

        public void setDate(long in_date) {
            System.arraycopy(CldSerializer.uintToBytes(in_date), 0, date, 0, 4);
        }
    }

    /**
     * 80-byte guidance record. The 40-byte road name sits at offset 12, and the fixed-width fields
     * follow it.
     */
    public static class KNaviGuide {
        byte[] distance;

        byte[] remDistance;

        byte[] remTime;

        byte[] roadName; // UTF-16LE, 不带BOM

        byte[] speed;

        byte[] time;

        byte[] direction;

        byte[] angle;

        byte[] roadDescType;

        byte[] reserver; // 保留字段15byte

        /**
         * Sizes 4+4+4+40+4+4+2+2+1+15 add up to 80. No setter fills reserver, so it goes out as
         * zeros.
         */
        public KNaviGuide() {
            distance = new byte[4];

            remDistance = new byte[4];

            remTime = new byte[4];

            roadName = new byte[40];

            speed = new byte[4];

            time = new byte[4];

            direction = new byte[2];

            angle = new byte[2];

            roadDescType = new byte[1];

            reserver = new byte[15];

        }

        public byte[] getData() {
            byte[] result = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

            try {
                byteOutputStream.write(distance);
                byteOutputStream.write(remDistance);
                byteOutputStream.write(remTime);
                byteOutputStream.write(roadName);
                byteOutputStream.write(speed);
                byteOutputStream.write(time);
                byteOutputStream.write(direction);
                byteOutputStream.write(angle);
                byteOutputStream.write(roadDescType);
                byteOutputStream.write(reserver);
                result = byteOutputStream.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void setData(byte[] in_data, int shift) {
            // Offsets 0, 4, 8, 12, 52, 56, 60, 62, 64 and 65, so in_data must reach shift + 80.
            System.arraycopy(in_data, shift + 0, distance, 0, 4);
            System.arraycopy(in_data, shift + 4, remDistance, 0, 4);
            System.arraycopy(in_data, shift + 8, remTime, 0, 4);
            System.arraycopy(in_data, shift + 12, roadName, 0, 40);

            System.arraycopy(in_data, shift + 52, speed, 0, 4);
            System.arraycopy(in_data, shift + 56, time, 0, 4);
            System.arraycopy(in_data, shift + 60, direction, 0, 2);
            System.arraycopy(in_data, shift + 62, angle, 0, 2);
            System.arraycopy(in_data, shift + 64, roadDescType, 0, 1);
            System.arraycopy(in_data, shift + 65, reserver, 0, 15);

        }

        public void setDistance(long in_distance) {
            System.arraycopy(CldSerializer.uintToBytes(in_distance), 0, distance, 0, 4);
        }

        public int getDistance() {
            return (int) CldSerializer.bytesToUint(distance);
        }

        public void setRemDistance(long in_remDistance) {
            System.arraycopy(CldSerializer.uintToBytes(in_remDistance), 0, remDistance, 0, 4);
        }

        public int getRemDistance() {
            return (int) CldSerializer.bytesToUint(remDistance);
        }

        public void setRemTime(long in_time) {
            System.arraycopy(CldSerializer.uintToBytes(in_time), 0, remTime, 0, 4);
        }

        public int getRemTime() {
            return (int) CldSerializer.bytesToUint(remTime);
        }

        public void setRoadName(String in_roadName) {
            byte[] data = null;
            try {
                data = in_roadName.getBytes("UNICODE"); // 带BOM 字节顺序标记
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The 40-byte field holds 20 UTF-16 units, and longer names are cut off. Bytes past a
            // shorter new name keep their earlier contents, and a null name throws
            // NullPointerException at getBytes.
            if (data.length > 2) { // 不包含去除 2字节 BOM 符 的长度不是0
                System.arraycopy(data, 2, roadName, 0, Math.min(data.length - 2, roadName.length));
            } else {
                Arrays.fill(roadName, (byte) 0);
            }
        }

        public String getRoadName() {
            String name = null;
            // Prepends FF FE so the stored bytes decode as little-endian UTF-16. trim removes the
            // trailing NUL characters left by zero padding.
            byte[] BOM = {(byte) 0xff, (byte) 0xfe};
            byte[] tmpArray = new byte[BOM.length + roadName.length];
            System.arraycopy(BOM, 0, tmpArray, 0, BOM.length);
            System.arraycopy(roadName, 0, tmpArray, BOM.length, roadName.length);

            try {
                name = new String(tmpArray, "UNICODE").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return name;
        }

        public void setSpeed(long in_speed) {
            System.arraycopy(CldSerializer.uintToBytes(in_speed), 0, speed, 0, 4);
        }

        public int getSpeed() {
            return (int) CldSerializer.bytesToUint(speed);
        }

        public void setTime(long in_time) {
            System.arraycopy(CldSerializer.uintToBytes(in_time), 0, time, 0, 4);
        }

        public int getTime() {
            return (int) CldSerializer.bytesToUint(time);
        }

        public void setDirection(short in_direction) {
            // The short goes through the 2-byte unsigned converter. getDirection casts back to
            // short, so a stored 40000 reads as -25536.
            System.arraycopy(CldSerializer.ushortToBytes(in_direction), 0, direction, 0, 2);
        }

        public short getDirection() {
            return (short) CldSerializer.bytesToUshort(direction);
        }

        public void setAngle(short in_angle) {
            // Angle is handled the same way as direction: 2 bytes in, cast to short on read.
            System.arraycopy(CldSerializer.ushortToBytes(in_angle), 0, angle, 0, 2);
        }

        public short getAngle() {
            return (short) CldSerializer.bytesToUshort(angle);
        }

        public void setRoadDescType(byte in_roadDescType) {
            // Stored as the raw byte, without CldSerializer.
            roadDescType[0] = in_roadDescType;
        }

    }

    /**
     * 16-byte record: a 2-byte type, a 2-byte speed and three 4-byte values.
     */
    public static class KCameraInfo {
        byte[] type;

        byte[] speed;

        byte[] distance;

        byte[] rangeSpeed;

        byte[] rangeDistance;

        public KCameraInfo() {
            type = new byte[2];

            speed = new byte[2];

            distance = new byte[4];

            rangeSpeed = new byte[4];

            rangeDistance = new byte[4];
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

            try {
                byteOutputStream.write(type);
                byteOutputStream.write(speed);
                byteOutputStream.write(distance);
                byteOutputStream.write(rangeSpeed);
                byteOutputStream.write(rangeDistance);

                data = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return data;

        }

        public void setData(byte[] in_data, int shift) {
            // Offsets 0, 2, 4, 8 and 12, so in_data must reach shift + 16.
            System.arraycopy(in_data, shift + 0, type, 0, 2);
            System.arraycopy(in_data, shift + 2, speed, 0, 2);
            System.arraycopy(in_data, shift + 4, distance, 0, 4);

            System.arraycopy(in_data, shift + 8, rangeSpeed, 0, 4);
            System.arraycopy(in_data, shift + 12, rangeDistance, 0, 4);

        }

        public void setType(int in_type) {
            // The int is packed into 2 bytes. getType casts the unsigned result to short, so
            // values above 32767 come back negative.
            System.arraycopy(CldSerializer.ushortToBytes(in_type), 0, type, 0, 2);
        }

        public short getType() {
            return (short) CldSerializer.bytesToUshort(type);
        }

        public void setSpeed(int in_speed) {
            // speed behaves the same way: a 2-byte field, and its getter casts to short.
            System.arraycopy(CldSerializer.ushortToBytes(in_speed), 0, speed, 0, 2);
        }

        public short getSpeed() {
            return (short) CldSerializer.bytesToUshort(speed);
        }

        public void setDistance(long in_distance) {
            System.arraycopy(CldSerializer.uintToBytes(in_distance), 0, distance, 0, 4);
        }

        public int getDistance() {
            return (int) CldSerializer.bytesToUint(distance);
        }

        public void setRangeSpeed(long in_rangeSpeed) {
            System.arraycopy(CldSerializer.uintToBytes(in_rangeSpeed), 0, rangeSpeed, 0, 4);
        }

        public int getRangeSpeed() {
            return (int) CldSerializer.bytesToUint(rangeSpeed);
        }

        public void setRangeDistance(long in_rangeDistance) {
            System.arraycopy(CldSerializer.uintToBytes(in_rangeDistance), 0, rangeDistance, 0, 4);
        }

        public int getRangeDistance() {
            return (int) CldSerializer.bytesToUint(rangeDistance);
        }

    }

    /**
     * 8-byte record: a 1-byte status followed by 7 reserved bytes.
     */
    public static class KDeviceJVUpStatus {
        byte[] upStatus;
        byte[] reserver;

        public KDeviceJVUpStatus() {
            upStatus = new byte[1];
            reserver = new byte[7]; // 保留字段7字节
        }

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                outputStream.write(upStatus);
                outputStream.write(reserver);

                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        public void setData(byte[] in_data, int shift) {
            // Needs in_data to reach shift + 8.
            System.arraycopy(in_data, shift + 0, upStatus, 0, 1);
            System.arraycopy(in_data, shift + 1, reserver, 0, 7);

        }

        public int getUpStatus() {
            return (int) CldSerializer.bytesToUint(upStatus);
        }

        public byte[] getReserver() {
            // Returns the field array itself, so changes through it show up in later getData
            // output.
            return reserver;
        }
    }

}
