/*
 * Turns fixed-size binary records into plain Java objects, with one nested static class per record
 * layout; column annotations let several of them also serve as database rows. Each record class
 * declares lenOfClass, its record size in bytes, and a parse method (setData, or SetData in
 * ProtUmsaHeader). That method copies each field out of a caller-supplied byte array starting at
 * in_offset and converts it through CldDataUtils according to its width. For every class except
 * ProtSwCity, the last field read ends exactly at lenOfClass. No method checks bounds: any
 * exception is printed and swallowed, so a short array leaves an object partly updated. The parse
 * methods share no state, so records can be parsed in any order and on separate objects.
 */
package com.belbetra.ols.sap.parse;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.log.CldLog;
import com.belbetra.ols.tools.CldSapParser.CldDataUtils;

/**
 * Acts only as a namespace for the record classes; TAG is read solely by
 * CldMetorFileVersion.setDatecount when it logs.
 */
public class CldKRpsParse {
    private final static String TAG = "SubWay";

    /**
     * 公交版本信息
     * 
     */
    public static class CldMetorFileVersion {
        @Id
        @NoAutoIncrement
        @Column(column = "id")
        private long id; // 主键
        /**
         * type and datetime are plain ints that change only through their setters; nothing in this
         * class reads or checks them.
         */
        @Column(column = "type")
        private int type;
        @Column(column = "datetime")
        private int datetime;
        @Column(column = "datecount")
        private int datecount; // 文件个数

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getDatetime() {
            return datetime;
        }

        public void setDatetime(int datetime) {
            this.datetime = datetime;
        }

        public int getDatecount() {
            return datecount;
        }

        /**
         * Logs the incoming count as a decimal string at debug level under TAG on every call,
         * including repeated calls with the same value, before storing it.
         */
        public void setDatecount(int datecount) {
            CldLog.d(TAG, datecount + "");
            this.datecount = datecount;
        }
    }

    /*
     * 标准公交定义
     */
    public static class ProtPtsStation {
        /**
         * A station record of 32 bytes: four 4-byte values, two 2-byte values, then three 4-byte
         * values, all read without a key. The last field ends at 28 + 4 = 32, so stations packed
         * back to back start 32 bytes apart.
         */
        public static final int lenOfClass = 32; // 类长度
        private long blockSize;
        private long x;
        private long y;
        private long ID;
        private int type;
        private int lenOfName;
        /**
         * nameOffset and passPathOffset hold the raw 4-byte values from the record; nothing in
         * this class follows them or checks them against the array length.
         */
        private long nameOffset;
        private long numOfPassPath;
        private long passPathOffset;

        /**
         * Fills every field from the 32 bytes at in_offset. For example, with in_offset = 64,
         * blockSize comes from bytes 64–67, ID from 76–79, type from 80–81, lenOfName from 82–83
         * and passPathOffset from 92–95. The array must hold at least in_offset + 32 bytes, or
         * System.arraycopy throws at the first field that overruns.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                // One scratch buffer is reused for the consecutive 4-byte fields. Each arraycopy
                // overwrites all four bytes, so no byte from the previous field reaches the next
                // conversion.
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                blockSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                x = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                y = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                ID = CldDataUtils.bytes2Long(byteArray);
                // The buffer is replaced by a 2-byte array so that bytes2Int receives exactly the
                // two bytes of type, and then of lenOfName, and no stale bytes from a 4-byte
                // field.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 2);
                type = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 18, byteArray, 0, 2);
                lenOfName = CldDataUtils.bytes2Int(byteArray);
                // A fresh 4-byte buffer is needed again for the three remaining 4-byte fields that
                // start at byte 20.
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 4);
                nameOffset = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0, 4);
                numOfPassPath = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 28, byteArray, 0, 4);
                passPathOffset = CldDataUtils.bytes2Long(byteArray);

            } catch (Exception e) {
                // A failure such as an out-of-range offset or a null array is printed and dropped,
                // and the method returns normally. Fields before the failing copy already hold new
                // values, the rest keep their old ones, and the caller gets no signal that parsing
                // stopped.
                e.printStackTrace();
            }
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public long getX() {
            return x;
        }

        public void setX(long x) {
            this.x = x;
        }

        public long getY() {
            return y;
        }

        public void setY(long y) {
            this.y = y;
        }

        public long getID() {
            return ID;
        }

        public void setID(long iD) {
            ID = iD;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLenOfName() {
            return lenOfName;
        }

        public void setLenOfName(int lenOfName) {
            this.lenOfName = lenOfName;
        }

        public long getNameOffset() {
            return nameOffset;
        }

        public void setNameOffset(long nameOffset) {
            this.nameOffset = nameOffset;
        }

        public long getNumOfPassPath() {
            return numOfPassPath;
        }

        public void setNumOfPassPath(long numOfPassPath) {
            this.numOfPassPath = numOfPassPath;
        }

        public long getPassPathOffset() {
            return passPathOffset;
        }

        public void setPassPathOffset(long passPathOffset) {
            this.passPathOffset = passPathOffset;
        }
    }

    public static class ProtPtsSegPath {
        /**
         * A segment path record of 20 bytes. It has two single-byte fields, type and price,
         * between a 2-byte name length and two 2-byte times, and it ends at 18 + 2 = 20.
         */
        public static final int lenOfClass = 20; // 类长度
        private long blockSize;
        private long pathID;
        private long pathNameOffset;
        private int lenOfName;
        private int type;
        private int price;
        private int sTime;
        private int eTime;

        /**
         * With in_offset = 0, blockSize comes from bytes 0–3, pathID from 4–7, pathNameOffset from
         * 8–11, lenOfName from 12–13, type from byte 14, price from byte 15, sTime from 16–17 and
         * eTime from 18–19. The array needs in_offset + 20 bytes.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                blockSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                pathID = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                pathNameOffset = CldDataUtils.bytes2Long(byteArray);
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 2);
                lenOfName = CldDataUtils.bytes2Int(byteArray);
                // Single-byte fields go through byte2Int on the lone byte instead of bytes2Int, so
                // type and price each come from exactly one byte of the record.
                byteArray = new byte[1];
                System.arraycopy(in_byteData, in_offset + 14, byteArray, 0, 1);
                type = CldDataUtils.byte2Int(byteArray[0]);
                System.arraycopy(in_byteData, in_offset + 15, byteArray, 0, 1);
                price = CldDataUtils.byte2Int(byteArray[0]);
                // The buffer goes back to two bytes for sTime and eTime, the last four bytes of
                // the record.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 2);
                sTime = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 18, byteArray, 0, 2);
                eTime = CldDataUtils.bytes2Int(byteArray);

            } catch (Exception e) {
                // As in the other parsers, an error is printed and swallowed, and fields after the
                // failing copy stay unchanged.
                e.printStackTrace();
            }
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public long getPathID() {
            return pathID;
        }

        public void setPathID(long pathID) {
            this.pathID = pathID;
        }

        public long getPathNameOffset() {
            return pathNameOffset;
        }

        public void setPathNameOffset(long pathNameOffset) {
            this.pathNameOffset = pathNameOffset;
        }

        public int getLenOfName() {
            return lenOfName;
        }

        public void setLenOfName(int lenOfName) {
            this.lenOfName = lenOfName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * This overload widens its byte argument with Java's sign extension, so (byte) 200 is
         * stored as -56. setData does not call it; it converts the type byte through
         * CldDataUtils.byte2Int instead.
         */
        public void setType(byte type) {
            this.type = type;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getsTime() {
            return sTime;
        }

        public void setsTime(int sTime) {
            this.sTime = sTime;
        }

        public int geteTime() {
            return eTime;
        }

        public void seteTime(int eTime) {
            this.eTime = eTime;
        }

    }

    public static class ProtPtsWalkSegment {
        /**
         * A walking segment record of 16 bytes: three 4-byte values, then two 2-byte values,
         * ending at 14 + 2 = 16.
         */
        public static final int lenOfClass = 16; // 类长度
        private long blockSize;
        private long distance;
        private long shapeCoordsOffset;
        private int numOfShapeCoords;
        private int time;

        /**
         * Reads blockSize, distance and shapeCoordsOffset from the first 12 bytes, then
         * numOfShapeCoords and time from bytes 12–15. With in_offset = 100, the last byte read is
         * 115.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                blockSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                distance = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                shapeCoordsOffset = CldDataUtils.bytes2Long(byteArray);
                // A 2-byte buffer serves the two trailing fields, so each conversion sees only its
                // own two bytes.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 2);
                numOfShapeCoords = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 14, byteArray, 0, 2);
                time = CldDataUtils.bytes2Int(byteArray);

            } catch (Exception e) {
                // Errors are printed and swallowed. A reused object can end up with its first
                // fields from this record and its later fields from an earlier one.
                e.printStackTrace();
            }
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public long getDistance() {
            return distance;
        }

        public void setDistance(long distance) {
            this.distance = distance;
        }

        public long getShapeCoordsOffset() {
            return shapeCoordsOffset;
        }

        public void setShapeCoordsOffset(long shapeCoordsOffset) {
            this.shapeCoordsOffset = shapeCoordsOffset;
        }

        public int getNumOfShapeCoords() {
            return numOfShapeCoords;
        }

        public void setNumOfShapeCoords(int numOfShapeCoords) {
            this.numOfShapeCoords = numOfShapeCoords;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

    }

    public static class ProtPtsPassPath {

        /**
         * A pass path record of 24 bytes: three 4-byte values at 0–11, four 2-byte values at 12–19
         * and a 4-byte distance at 20–23.
         */
        public static final int lenOfClass = 24; // 类长度
        private long blockSize;
        private long pathID;
        private long pathNameOffset;
        private int lenOfName;
        private int sTime;
        private int eTime;
        private int numOfStation;
        private long distance;

        /**
         * With in_offset = 48, pathID comes from bytes 52–55, sTime from 62–63, numOfStation from
         * 66–67 and distance from 68–71. The whole record must lie inside the array.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                blockSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                pathID = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                pathNameOffset = CldDataUtils.bytes2Long(byteArray);
                // One 2-byte buffer serves all four consecutive 2-byte fields, lenOfName through
                // numOfStation, and each copy overwrites both bytes.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 2);
                lenOfName = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 14, byteArray, 0, 2);
                sTime = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 2);
                eTime = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 18, byteArray, 0, 2);
                numOfStation = CldDataUtils.bytes2Int(byteArray);
                // The buffer switches back to four bytes for distance, the only 4-byte field after
                // the run of 2-byte fields.
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 4);
                distance = CldDataUtils.bytes2Long(byteArray);

            } catch (Exception e) {
                // A failed copy is printed and ignored, and distance and any other unread fields
                // keep their previous values.
                e.printStackTrace();
            }
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public long getPathID() {
            return pathID;
        }

        public void setPathID(long pathID) {
            this.pathID = pathID;
        }

        public long getPathNameOffset() {
            return pathNameOffset;
        }

        public void setPathNameOffset(long pathNameOffset) {
            this.pathNameOffset = pathNameOffset;
        }

        public int getLenOfName() {
            return lenOfName;
        }

        public void setLenOfName(int lenOfName) {
            this.lenOfName = lenOfName;
        }

        public int getsTime() {
            return sTime;
        }

        public void setsTime(int sTime) {
            this.sTime = sTime;
        }

        public int geteTime() {
            return eTime;
        }

        public void seteTime(int eTime) {
            this.eTime = eTime;
        }

        public int getNumOfStation() {
            return numOfStation;
        }

        public void setNumOfStation(int numOfStation) {
            this.numOfStation = numOfStation;
        }

        public long getDistance() {
            return distance;
        }

        public void setDistance(long distance) {
            this.distance = distance;
        }

    }

    public static class ProtPtsSchemeSegment {
        /**
         * A scheme segment record of 32 bytes in which widths alternate. Bytes 0–15 hold four
         * 4-byte values, 16–19 two 2-byte counts, 20–27 two 4-byte offsets and 28–31 two 2-byte
         * values.
         */
        public static final int lenOfClass = 32; // 类长度
        private long blockSize;
        private long distance;
        private long numOfPath;
        private long pathListOffset;
        private int numOfPassStation;
        private int numOfShapeCoords;
        private long stationListOffset;
        private long shapeCoordsOffset;
        private int time;
        private int reverse;

        /**
         * The buffer is reallocated at each width change. Reading a 2-byte field through a 4-byte
         * buffer would also hand bytes2Int two bytes of the next field. With in_offset = 32,
         * numOfPassStation comes from bytes 48–49, stationListOffset from 52–55 and reverse from
         * 62–63.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                blockSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                distance = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                numOfPath = CldDataUtils.bytes2Long(byteArray);
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                pathListOffset = CldDataUtils.bytes2Long(byteArray);
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 2);
                numOfPassStation = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 18, byteArray, 0, 2);
                numOfShapeCoords = CldDataUtils.bytes2Int(byteArray);
                // A 4-byte buffer is used for stationListOffset and shapeCoordsOffset at bytes
                // 20–27.
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 4);
                stationListOffset = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0, 4);
                shapeCoordsOffset = CldDataUtils.bytes2Long(byteArray);
                // A 2-byte buffer is used for time and reverse, which close the record at byte 31.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 28, byteArray, 0, 2);
                time = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 30, byteArray, 0, 2);
                reverse = CldDataUtils.bytes2Int(byteArray);

            } catch (Exception e) {
                // Errors are printed and swallowed like elsewhere; the method never reports
                // whether all ten fields were read.
                e.printStackTrace();
            }
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public long getDistance() {
            return distance;
        }

        public void setDistance(long distance) {
            this.distance = distance;
        }

        public long getNumOfPath() {
            return numOfPath;
        }

        public void setNumOfPath(long numOfPath) {
            this.numOfPath = numOfPath;
        }

        public long getPathListOffset() {
            return pathListOffset;
        }

        public void setPathListOffset(long pathListOffset) {
            this.pathListOffset = pathListOffset;
        }

        public int getNumOfPassStation() {
            return numOfPassStation;
        }

        public void setNumOfPassStation(int numOfPassStation) {
            this.numOfPassStation = numOfPassStation;
        }

        public int getNumOfShapeCoords() {
            return numOfShapeCoords;
        }

        public void setNumOfShapeCoords(int numOfShapeCoords) {
            this.numOfShapeCoords = numOfShapeCoords;
        }

        public long getStationListOffset() {
            return stationListOffset;
        }

        public void setStationListOffset(long stationListOffset) {
            this.stationListOffset = stationListOffset;
        }

        public long getShapeCoordsOffset() {
            return shapeCoordsOffset;
        }

        public void setShapeCoordsOffset(long shapeCoordsOffset) {
            this.shapeCoordsOffset = shapeCoordsOffset;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getReverse() {
            return reverse;
        }

        public void setReverse(int reverse) {
            this.reverse = reverse;
        }

    }

    public static class ProtPtsChangeScheme {
        /**
         * A change scheme record of 32 bytes: blockSize, startX, startY, destX and destY as 4-byte
         * values at 0–19, two single-byte counts at 20 and 21, a 2-byte value at 22–23 and two
         * 4-byte offsets at 24–31.
         */
        public static final int lenOfClass = 32; // 类长度
        private long blockSize;
        private long startX;
        private long startY;
        private long destX;
        private long destY;
        private int numOfScheme;
        private int numOfWalkScheme;
        private int shapeCoordsCompress;
        private long walkSegmentOffset;
        private long schemeSegmentOffset;

        /**
         * numOfScheme and numOfWalkScheme are each taken from one byte, and walkSegmentOffset and
         * schemeSegmentOffset are stored as read, without being resolved. With in_offset = 0,
         * numOfScheme is byte 20, numOfWalkScheme byte 21, shapeCoordsCompress bytes 22–23 and
         * schemeSegmentOffset bytes 28–31.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                blockSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                startX = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                startY = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                destX = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 4);
                destY = CldDataUtils.bytes2Long(byteArray);
                // A 1-byte buffer is used for the two count bytes, each converted with byte2Int.
                byteArray = new byte[1];
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 1);
                numOfScheme = CldDataUtils.byte2Int(byteArray[0]);
                System.arraycopy(in_byteData, in_offset + 21, byteArray, 0, 1);
                numOfWalkScheme = CldDataUtils.byte2Int(byteArray[0]);
                // A 2-byte buffer is used for shapeCoordsCompress; the buffer then returns to four
                // bytes for the two trailing offsets.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 22, byteArray, 0, 2);
                shapeCoordsCompress = CldDataUtils.bytes2Int(byteArray);
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0, 4);
                walkSegmentOffset = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 28, byteArray, 0, 4);
                schemeSegmentOffset = CldDataUtils.bytes2Long(byteArray);

            } catch (Exception e) {
                // Any exception is printed and dropped, and no failure flag is set.
                e.printStackTrace();
            }
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public long getStartX() {
            return startX;
        }

        public void setStartX(long startX) {
            this.startX = startX;
        }

        public long getStartY() {
            return startY;
        }

        public void setStartY(long startY) {
            this.startY = startY;
        }

        public long getDestX() {
            return destX;
        }

        public void setDestX(long destX) {
            this.destX = destX;
        }

        public long getDestY() {
            return destY;
        }

        public void setDestY(long destY) {
            this.destY = destY;
        }

        public int getNumOfScheme() {
            return numOfScheme;
        }

        public void setNumOfScheme(int numOfScheme) {
            this.numOfScheme = numOfScheme;
        }

        public int getNumOfWalkScheme() {
            return numOfWalkScheme;
        }

        public void setNumOfWalkScheme(int numOfWalkScheme) {
            this.numOfWalkScheme = numOfWalkScheme;
        }

        public int getShapeCoordsCompress() {
            return shapeCoordsCompress;
        }

        public void setShapeCoordsCompress(int shapeCoordsCompress) {
            this.shapeCoordsCompress = shapeCoordsCompress;
        }

        public long getWalkSegmentOffset() {
            return walkSegmentOffset;
        }

        public void setWalkSegmentOffset(long walkSegmentOffset) {
            this.walkSegmentOffset = walkSegmentOffset;
        }

        public long getSchemeSegmentOffset() {
            return schemeSegmentOffset;
        }

        public void setSchemeSegmentOffset(long schemeSegmentOffset) {
            this.schemeSegmentOffset = schemeSegmentOffset;
        }

    }

    public static class ProtShapeCoord {
        /**
         * A coordinate pair record of 8 bytes: lx from the first four bytes and ly from the next
         * four. In a run of coordinates laid back to back from base b, coordinate i starts at b +
         * 8 * i, so the fourth one (i = 3) starts at b + 24.
         */
        public static final int lenOfClass = 8; // 类长度
        private long lx;
        private long ly;

        /**
         * Needs in_offset + 8 bytes. If only four remain, lx is updated, the copy for ly throws,
         * and ly keeps its earlier value.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                lx = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                ly = CldDataUtils.bytes2Long(byteArray);

            } catch (Exception e) {
                // The error is printed and swallowed, so a reused coordinate object can silently
                // mix two records.
                e.printStackTrace();
            }
        }

        public long getLx() {
            return lx;
        }

        public void setLx(long lx) {
            this.lx = lx;
        }

        public long getLy() {
            return ly;
        }

        public void setLy(long ly) {
            this.ly = ly;
        }
    }

    public static class ProtPathInfo {
        /**
         * A path info record of 40 bytes: three 4-byte values, four single-byte values at 12–15, a
         * 4-byte distance at 16–19, four 2-byte values at 20–27, two 4-byte offsets at 28–35 and
         * two 2-byte values at 36–39.
         */
        public static final int lenOfClass = 40; // 类长度
        private long blockSize;
        private long pathID;
        private long pathNameOffset;
        private int lenOfName;
        private int type;
        private int internalTime;
        private int price;
        private long distance;
        private int sTime;
        private int eTime;
        private int numOfStation;
        private int numOfShapeCoords;
        private long stationsOffset;
        private long shapeCoordsOffset;
        private int shapeCoordsCompress;
        /**
         * resverse is read from the last two bytes of the record like any other field and is
         * exposed through its getter and setter.
         */
        private int resverse;

        /**
         * Here lenOfName is a single byte (byte 12), while in ProtPtsSegPath and ProtPtsPassPath
         * the field of that name is two bytes, so code that copies these layouts must not assume
         * one width. With in_offset = 80, price is byte 95, distance bytes 96–99, stationsOffset
         * 108–111 and resverse 118–119.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                blockSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                pathID = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                pathNameOffset = CldDataUtils.bytes2Long(byteArray);
                // Four consecutive 1-byte fields, lenOfName, type, internalTime and price, share
                // one 1-byte buffer.
                byteArray = new byte[1];
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 1);
                lenOfName = CldDataUtils.byte2Int(byteArray[0]);
                System.arraycopy(in_byteData, in_offset + 13, byteArray, 0, 1);
                type = CldDataUtils.byte2Int(byteArray[0]);
                System.arraycopy(in_byteData, in_offset + 14, byteArray, 0, 1);
                internalTime = CldDataUtils.byte2Int(byteArray[0]);
                System.arraycopy(in_byteData, in_offset + 15, byteArray, 0, 1);
                price = CldDataUtils.byte2Int(byteArray[0]);
                // A 4-byte buffer is used for distance alone, between the single-byte run and the
                // 2-byte run.
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 4);
                distance = CldDataUtils.bytes2Long(byteArray);
                // A 2-byte buffer is used for sTime, eTime, numOfStation and numOfShapeCoords at
                // bytes 20–27.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 2);
                sTime = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 22, byteArray, 0, 2);
                eTime = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0, 2);
                numOfStation = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 26, byteArray, 0, 2);
                numOfShapeCoords = CldDataUtils.bytes2Int(byteArray);
                // A 4-byte buffer is used for stationsOffset and shapeCoordsOffset at bytes 28–35.
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 28, byteArray, 0, 4);
                stationsOffset = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 32, byteArray, 0, 4);
                shapeCoordsOffset = CldDataUtils.bytes2Long(byteArray);
                // A 2-byte buffer is used for shapeCoordsCompress and resverse, whose copy ends at
                // in_offset + 40.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 36, byteArray, 0, 2);
                shapeCoordsCompress = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 38, byteArray, 0, 2);
                resverse = CldDataUtils.bytes2Int(byteArray);

            } catch (Exception e) {
                // Errors are printed and swallowed; with seventeen fields, a short array can leave
                // most of them from an earlier parse.
                e.printStackTrace();
            }
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public long getPathID() {
            return pathID;
        }

        public void setPathID(long pathID) {
            this.pathID = pathID;
        }

        public long getPathNameOffset() {
            return pathNameOffset;
        }

        public void setPathNameOffset(long pathNameOffset) {
            this.pathNameOffset = pathNameOffset;
        }

        public int getLenOfName() {
            return lenOfName;
        }

        public void setLenOfName(int lenOfName) {
            this.lenOfName = lenOfName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getInternalTime() {
            return internalTime;
        }

        public void setInternalTime(int internalTime) {
            this.internalTime = internalTime;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public long getDistance() {
            return distance;
        }

        public void setDistance(long distance) {
            this.distance = distance;
        }

        public int getsTime() {
            return sTime;
        }

        public void setsTime(int sTime) {
            this.sTime = sTime;
        }

        public int geteTime() {
            return eTime;
        }

        public void seteTime(int eTime) {
            this.eTime = eTime;
        }

        public int getNumOfStation() {
            return numOfStation;
        }

        public void setNumOfStation(int numOfStation) {
            this.numOfStation = numOfStation;
        }

        public int getNumOfShapeCoords() {
            return numOfShapeCoords;
        }

        public void setNumOfShapeCoords(int numOfShapeCoords) {
            this.numOfShapeCoords = numOfShapeCoords;
        }

        public long getStationsOffset() {
            return stationsOffset;
        }

        public void setStationsOffset(long stationsOffset) {
            this.stationsOffset = stationsOffset;
        }

        public long getShapeCoordsOffset() {
            return shapeCoordsOffset;
        }

        public void setShapeCoordsOffset(long shapeCoordsOffset) {
            this.shapeCoordsOffset = shapeCoordsOffset;
        }

        public int getShapeCoordsCompress() {
            return shapeCoordsCompress;
        }

        public void setShapeCoordsCompress(int shapeCoordsCompress) {
            this.shapeCoordsCompress = shapeCoordsCompress;
        }

        public int getResverse() {
            return resverse;
        }

        public void setResverse(int resverse) {
            this.resverse = resverse;
        }

    }

    public static class ProtUmsaHeader {
        /**
         * A 64-byte header: a 4-byte flag, a 4-byte size, two 2-byte values, five 4-byte values at
         * 12–31 and 32 reserved bytes at 32–63. Its parse method is named SetData with a capital
         * S, unlike every other class here, so callers must use that exact name.
         */
        public static final int lenOfClass = 64; // 类长度
        /**
         * ucFlag and ucReserved are filled in place by SetData. A ucFlag shorter than four bytes
         * set through setUcFlag makes the fixed 4-byte copy throw. A ucReserved of another length
         * changes how many bytes are read after offset 32, because that copy uses the array's
         * length.
         */
        private byte[] ucFlag = new byte[4]; // 头标志
        private long ulSize; // 加密,压缩后文件个数大小
        private int uiCompress; // 是压缩标志,解密压缩
        private int iRetStatus; // 数据返回状态
        private long ulCRC32; // crc32
        private long ulRawSize; // 源文件的大小
        private long ulTotalSize; // 客户端总的大小
        private long ulCompletedSize; // 成功下载的大小
        private long ulPacketCRC32; // 该包0-ulPacketCRC32的校验码,下载时检查使用
        private byte[] ucReserved = new byte[32]; // 保留
        private String strUcFlag;
        private String strUcReserved;

        /**
         * Fills the header from in_offset onward, then builds strUcFlag and strUcReserved with new
         * String. That constructor decodes with the platform default charset, so bytes outside
         * ASCII can give different text on different platforms. With in_offset = 0, uiCompress
         * comes from bytes 8–9, iRetStatus from 10–11, ulCRC32 from 12–15 and ulPacketCRC32 from
         * 28–31.
         */
        public void SetData(byte[] in_byteData, int in_offset) {
            try {
                System.arraycopy(in_byteData, in_offset, ucFlag, 0, 4);
                // strUcFlag is computed only here. setUcFlag does not refresh it, so after that
                // setter the byte and string forms can differ.
                strUcFlag = new String(ucFlag);
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0,
                        byteArray.length);
                ulSize = CldDataUtils.bytes2Long(byteArray);
                // uiCompress and iRetStatus are the header's only 2-byte fields and share this
                // buffer.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0,
                        byteArray.length);
                uiCompress = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 10, byteArray, 0,
                        byteArray.length);
                iRetStatus = CldDataUtils.bytes2Int(byteArray);
                // A 4-byte buffer serves the five consecutive 4-byte values at bytes 12–31.
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0,
                        byteArray.length);
                ulCRC32 = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0,
                        byteArray.length);
                ulRawSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0,
                        byteArray.length);
                ulTotalSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0,
                        byteArray.length);
                ulCompletedSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 28, byteArray, 0,
                        byteArray.length);
                ulPacketCRC32 = CldDataUtils.bytes2Long(byteArray);
                // Copies ucReserved.length bytes. With the array allocated alongside the object
                // that is 32, so the copy ends at in_offset + 64, matching lenOfClass.
                System.arraycopy(in_byteData, in_offset + 32, ucReserved, 0,
                        ucReserved.length);
                strUcReserved = new String(ucReserved);
            } catch (Exception e) {
                // A failure is printed and swallowed, and strUcReserved may stay from an earlier
                // parse even when ucFlag was updated.
                e.printStackTrace();
            }
        }

        /**
         * Returns the field array itself rather than a copy, so a caller's changes alter this
         * header's stored bytes until the next SetData overwrites them.
         */
        public byte[] getUcFlag() {
            return ucFlag;
        }

        public void setUcFlag(byte[] ucFlag) {
            this.ucFlag = ucFlag;
        }

        public long getUlSize() {
            return ulSize;
        }

        public void setUlSize(long ulSize) {
            this.ulSize = ulSize;
        }

        public int getUiCompress() {
            return uiCompress;
        }

        public void setUiCompress(int uiCompress) {
            this.uiCompress = uiCompress;
        }

        public int getiRetStatus() {
            return iRetStatus;
        }

        public void setiRetStatus(int iRetStatus) {
            this.iRetStatus = iRetStatus;
        }

        public long getUlCRC32() {
            return ulCRC32;
        }

        public void setUlCRC32(long ulCRC32) {
            this.ulCRC32 = ulCRC32;
        }

        public long getUlRawSize() {
            return ulRawSize;
        }

        public void setUlRawSize(long ulRawSize) {
            this.ulRawSize = ulRawSize;
        }

        public long getUlTotalSize() {
            return ulTotalSize;
        }

        public void setUlTotalSize(long ulTotalSize) {
            this.ulTotalSize = ulTotalSize;
        }

        public long getUlCompletedSize() {
            return ulCompletedSize;
        }

        public void setUlCompletedSize(long ulCompletedSize) {
            this.ulCompletedSize = ulCompletedSize;
        }

        public long getUlPacketCRC32() {
            return ulPacketCRC32;
        }

        public void setUlPacketCRC32(long ulPacketCRC32) {
            this.ulPacketCRC32 = ulPacketCRC32;
        }

        public byte[] getUcReserved() {
            return ucReserved;
        }

        public void setUcReserved(byte[] ucReserved) {
            this.ucReserved = ucReserved;
        }

        public String getStrUcFlag() {
            return strUcFlag;
        }

        public void setStrUcFlag(String strUcFlag) {
            this.strUcFlag = strUcFlag;
        }

        public String getStrUcReserved() {
            return strUcReserved;
        }

        public void setStrUcReserved(String strUcReserved) {
            this.strUcReserved = strUcReserved;
        }

    }

    public static class ProtBussDataHeader {
        /**
         * A 12-byte header: two 2-byte values followed by two 4-byte sizes, read without a key.
         */
        public static final int lenOfClass = 12; // 类长度
        private int uiCompress;
        private int resverse;
        private long ulSize;
        private long ulRawSize;

        /**
         * With in_offset = 64, uiCompress comes from bytes 64–65, resverse from 66–67, ulSize from
         * 68–71 and ulRawSize from 72–75. The array must reach in_offset + 12.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 2);
                uiCompress = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 2, byteArray, 0, 2);
                resverse = CldDataUtils.bytes2Int(byteArray);
                // The buffer widens to four bytes for ulSize and ulRawSize, the second half of the
                // header.
                byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                ulSize = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                ulRawSize = CldDataUtils.bytes2Long(byteArray);
            } catch (Exception e) {
                // An exception is printed and dropped, so a truncated header quietly keeps stale
                // sizes.
                e.printStackTrace();
            }
        }

        public int getUiCompress() {
            return uiCompress;
        }

        public void setUiCompress(int uiCompress) {
            this.uiCompress = uiCompress;
        }

        public int getResverse() {
            return resverse;
        }

        public void setResverse(int resverse) {
            this.resverse = resverse;
        }

        public long getUlSize() {
            return ulSize;
        }

        public void setUlSize(long ulSize) {
            this.ulSize = ulSize;
        }

        public long getUlRawSize() {
            return ulRawSize;
        }

        public void setUlRawSize(long ulRawSize) {
            this.ulRawSize = ulRawSize;
        }

    }

    public static class ProtUmsaDataHeader {
        /**
         * A 16-byte header: two 4-byte values at 0–7, a 2-byte count at 8–9 and six reserved bytes
         * at 10–15.
         */
        public static final int lenOfClass = 16;
        private long ulLen;
        private long uiCode;
        private int uiCount;
        private byte[] ucReserved = new byte[6];

        /**
         * The reserved bytes are copied into the field array in place and get no string form. The
         * copy length follows ucReserved.length, so replacing the array through setUcReserved
         * changes how many bytes are read from offset 10. With the default 6-byte array the copy
         * ends at in_offset + 16.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0,
                        byteArray.length);
                ulLen = CldDataUtils.bytes2Long(byteArray);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0,
                        byteArray.length);
                uiCode = CldDataUtils.bytes2Long(byteArray);
                // A 2-byte buffer is used for uiCount, the only 2-byte field in this header.
                byteArray = new byte[2];
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0,
                        byteArray.length);
                uiCount = CldDataUtils.bytes2Int(byteArray);
                System.arraycopy(in_byteData, in_offset + 10, ucReserved, 0,
                        ucReserved.length);
            } catch (Exception e) {
                // Errors are printed and swallowed; uiCount and ucReserved may keep earlier
                // contents.
                e.printStackTrace();
            }
        }

        public long getUlLen() {
            return ulLen;
        }

        public void setUlLen(long ulLen) {
            this.ulLen = ulLen;
        }

        public long getUiCode() {
            return uiCode;
        }

        public void setUiCode(long uiCode) {
            this.uiCode = uiCode;
        }

        public int getUiCount() {
            return uiCount;
        }

        public void setUiCount(int uiCount) {
            this.uiCount = uiCount;
        }

        /**
         * Returns the live array that setData copies into, so edits by a caller are overwritten on
         * the next parse.
         */
        public byte[] getUcReserved() {
            return ucReserved;
        }

        public void setUcReserved(byte[] ucReserved) {
            this.ucReserved = ucReserved;
        }

    }

    public static class ProtSwCity {

        /**
         * A city record in which every numeric and text field is converted with a caller-supplied
         * key. The parse covers bytes 0–99: five 4-byte integers, then four 20-byte text fields at
         * 20, 40, 60 and 80. lenOfClass is 120, so stepping through cities by lenOfClass leaves 20
         * bytes per record that setData does not read.
         */
        public static final int lenOfClass = 120; // 类长度
        private int scSeekLine;
        private int scSeekStop;
        /**
         * Only scLineCount, scStopCount, strSeekPls (column name), strSeekPlb (column lName) and
         * the key scCity carry column annotations; scSeekLine, scSeekStop, strSeekPrs, strSeekPrb
         * and the raw arrays have none.
         */
        @Column(column = "scLineCount")
        private int scLineCount;
        @Column(column = "scStopCount")
        private int scStopCount;
        private byte[] scSeekPls = new byte[20];
        private byte[] scSeekPlb = new byte[20];
        private byte[] scSeekPrs = new byte[20];
        private byte[] scSeekPrb = new byte[20];
        @Column(column = "name")
        private String strSeekPls;
        @Column(column = "lName")
        private String strSeekPlb;
        private String strSeekPrs;
        private String strSeekPrb;
        /**
         * scCity is the row key and is taken from the record's first four bytes, so two city
         * records with the same leading value map to the same key.
         */
        @Id
        @NoAutoIncrement
        @Column(column = "scCity")
        private int scCity; // 主键

        /**
         * key is passed unchanged to every bytes2Int and bytes2GBK call, so all nine values of one
         * record are converted the same way; what the key does is decided inside CldDataUtils.
         * With in_offset = 240, scCity comes from bytes 240–243, scStopCount from 256–259,
         * strSeekPls from 260–279 and strSeekPrb from 320–339.
         */
        public void setData(byte[] in_byteData, int in_offset, int key) {
            try {
                // One 4-byte buffer serves all five integers, and each copy fully replaces its
                // contents.
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                scCity = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                scSeekLine = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                scSeekStop = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                scLineCount = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 4);
                scStopCount = CldDataUtils.bytes2Int(byteArray, key);
                // Each text field is copied into its own field array and decoded from there. The
                // copy length is that array's length, 20 by default, so an array replaced through
                // a setter changes how many bytes are read.
                System.arraycopy(in_byteData, in_offset + 20, scSeekPls, 0,
                        scSeekPls.length);
                strSeekPls = CldDataUtils.bytes2GBK(scSeekPls, key);
                System.arraycopy(in_byteData, in_offset + 40, scSeekPlb, 0,
                        scSeekPlb.length);
                strSeekPlb = CldDataUtils.bytes2GBK(scSeekPlb, key);
                System.arraycopy(in_byteData, in_offset + 60, scSeekPrs, 0,
                        scSeekPrs.length);
                strSeekPrs = CldDataUtils.bytes2GBK(scSeekPrs, key);
                System.arraycopy(in_byteData, in_offset + 80, scSeekPrb, 0,
                        scSeekPrb.length);
                strSeekPrb = CldDataUtils.bytes2GBK(scSeekPrb, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the internal array that setData fills, not a copy.
         */
        public byte[] getScSeekPls() {
            return scSeekPls;
        }

        public void setScSeekPls(byte[] scSeekPls) {
            this.scSeekPls = scSeekPls;
        }

        public String getStrSeekPls() {
            return strSeekPls;
        }

        public void setStrSeekPls(String strSeekPls) {
            this.strSeekPls = strSeekPls;
        }

        public byte[] getScSeekPlb() {
            return scSeekPlb;
        }

        public void setScSeekPlb(byte[] scSeekPlb) {
            this.scSeekPlb = scSeekPlb;
        }

        public String getStrSeekPlb() {
            return strSeekPlb;
        }

        public void setStrSeekPlb(String strSeekPlb) {
            this.strSeekPlb = strSeekPlb;
        }

        public byte[] getScSeekPrs() {
            return scSeekPrs;
        }

        public void setScSeekPrs(byte[] scSeekPrs) {
            this.scSeekPrs = scSeekPrs;
        }

        public String getStrSeekPrs() {
            return strSeekPrs;
        }

        public void setStrSeekPrs(String strSeekPrs) {
            this.strSeekPrs = strSeekPrs;
        }

        public byte[] getScSeekPrb() {
            return scSeekPrb;
        }

        public void setScSeekPrb(byte[] scSeekPrb) {
            this.scSeekPrb = scSeekPrb;
        }

        public String getStrSeekPrb() {
            return strSeekPrb;
        }

        public void setStrSeekPrb(String strSeekPrb) {
            this.strSeekPrb = strSeekPrb;
        }

        public int getScCity() {
            return scCity;
        }

        public void setScCity(int scCity) {
            this.scCity = scCity;
        }

        public int getScSeekLine() {
            return scSeekLine;
        }

        public void setScSeekLine(int scSeekLine) {
            this.scSeekLine = scSeekLine;
        }

        public int getScSeekStop() {
            return scSeekStop;
        }

        public void setScSeekStop(int scSeekStop) {
            this.scSeekStop = scSeekStop;
        }

        public int getScLineCount() {
            return scLineCount;
        }

        public void setScLineCount(int scLineCount) {
            this.scLineCount = scLineCount;
        }

        public int getScStopCount() {
            return scStopCount;
        }

        public void setScStopCount(int scStopCount) {
            this.scStopCount = scStopCount;
        }

    }

    public static class ProtSwCommon {

        /**
         * A 108-byte common header: six 4-byte integers, then a 20-byte file name at 24–43 and a
         * 64-byte company field at 44–107, ending exactly at lenOfClass.
         */
        public static final int lenOfClass = 108; // 类长度
        private int shKey; // 索引的主键
        private int shFileNum;
        private int shVersion;
        private int shDateTime;
        private int shCurCount; // 当前个数
        private int shMaxUid; // 最大索引
        private byte[] shFileName = new byte[20]; // 存储的文件名
        private byte[] shCompany = new byte[64]; // 公司名
        private String strFileName;
        private String strCompany;

        /**
         * Unlike the other ProtSw parsers, this method takes no key argument and passes a fixed 0
         * to every bytes2Int and bytes2GBK call. With in_offset = 0, shVersion comes from bytes
         * 8–11, shMaxUid from 20–23, strFileName from 24–43 and strCompany from 44–107.
         */
        public void setData(byte[] in_byteData, int in_offset) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                shKey = CldDataUtils.bytes2Int(byteArray, 0);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                shFileNum = CldDataUtils.bytes2Int(byteArray, 0);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                shVersion = CldDataUtils.bytes2Int(byteArray, 0);
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                shDateTime = CldDataUtils.bytes2Int(byteArray, 0);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 4);
                shCurCount = CldDataUtils.bytes2Int(byteArray, 0);
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 4);
                shMaxUid = CldDataUtils.bytes2Int(byteArray, 0);
                // The file name and company bytes are copied into the field arrays in place, and
                // each copy's length is that array's current length.
                System.arraycopy(in_byteData, in_offset + 24, shFileName, 0,
                        shFileName.length);
                strFileName = CldDataUtils.bytes2GBK(shFileName, 0);
                System.arraycopy(in_byteData, in_offset + 44, shCompany, 0,
                        shCompany.length);
                strCompany = CldDataUtils.bytes2GBK(shCompany, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getShKey() {
            return shKey;
        }

        public void setShKey(int shKey) {
            this.shKey = shKey;
        }

        public int getShFileNum() {
            return shFileNum;
        }

        public void setShFileNum(int shFileNum) {
            this.shFileNum = shFileNum;
        }

        public int getShVersion() {
            return shVersion;
        }

        public void setShVersion(int shVersion) {
            this.shVersion = shVersion;
        }

        public int getShDateTime() {
            return shDateTime;
        }

        public void setShDateTime(int shDateTime) {
            this.shDateTime = shDateTime;
        }

        public int getShCurCount() {
            return shCurCount;
        }

        public void setShCurCount(int shCurCount) {
            this.shCurCount = shCurCount;
        }

        public int getShMaxUid() {
            return shMaxUid;
        }

        public void setShMaxUid(int shMaxUid) {
            this.shMaxUid = shMaxUid;
        }

        public String getStrFileName() {
            return strFileName;
        }

        public void setStrFileName(String strFileName) {
            this.strFileName = strFileName;
        }

        public String getStrCompany() {
            return strCompany;
        }

        public void setStrCompany(String strCompany) {
            this.strCompany = strCompany;
        }

        /**
         * No getter exists for the raw arrays. These setters replace the arrays that setData
         * copies into, so an array of another size makes the next parse read a different number of
         * bytes from offset 24, or 44 for the company, than the 20 or 64 the layout uses.
         */
        public void setShFileName(byte[] shFileName) {
            this.shFileName = shFileName;
        }

        public void setShCompany(byte[] shCompany) {
            this.shCompany = shCompany;
        }
    }

    public static class ProtSwLine {
        /**
         * A line record of 132 bytes converted with a caller key: nine 4-byte integers at 0–35 and
         * three 32-byte text fields at 36, 68 and 100, the last ending at 132.
         */
        public static final int lenOfClass = 132; // 类长度
        /**
         * slUid is the row key and is filled from the record's first four bytes by setData.
         */
        @Id
        @NoAutoIncrement
        @Column(column = "slUid")
        private int slUid; // 主键
        private int slSeekStop; // 对应站的索引
        @Column(column = "slStopCount")
        private int slStopCount; // 总站数
        @Column(column = "slCityId")
        private int slCityId; // 对应的城市ID
        @Column(column = "slBolfTime")
        private int slBolfTime;
        @Column(column = "slBollTime")
        private int slBollTime;
        @Column(column = "slEndfTime")
        private int slEndfTime;
        @Column(column = "slEndlTime")
        private int slEndlTime;
        /**
         * slColor, like slSeekStop, carries no column annotation, while the other integers of this
         * record do.
         */
        private int slColor; // 线路颜色
        private byte[] clCname = new byte[32]; // 线路中文名
        private byte[] clBolname = new byte[32]; // 首站名
        private byte[] clEndname = new byte[32]; // 终点站名
        @Column(column = "strCname")
        private String strCname;
        @Column(column = "strBOLname")
        private String strBOLname;
        @Column(column = "strEndname")
        private String strEndname;

        /**
         * With in_offset = 132, the second record in a back-to-back run, slCityId comes from bytes
         * 144–147, slColor from 164–167, strCname from 168–199 and strEndname from 232–263. Each
         * text array is copied with its own length and decoded with the same key as the integers.
         */
        public void setData(byte[] in_byteData, int in_offset, int key) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                slUid = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                slSeekStop = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                slStopCount = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                slCityId = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 4);
                slBolfTime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 4);
                slBollTime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0, 4);
                slEndfTime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 28, byteArray, 0, 4);
                slEndlTime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 32, byteArray, 0, 4);
                slColor = CldDataUtils.bytes2Int(byteArray, key);
                // The name copies use each array's length, so the fixed positions 36, 68 and 100
                // hold only while all three arrays keep their 32-byte size.
                System.arraycopy(in_byteData, in_offset + 36, clCname, 0,
                        clCname.length);
                strCname = CldDataUtils.bytes2GBK(clCname, key);
                System.arraycopy(in_byteData, in_offset + 68, clBolname, 0,
                        clBolname.length);
                strBOLname = CldDataUtils.bytes2GBK(clBolname, key);
                System.arraycopy(in_byteData, in_offset + 100, clEndname, 0,
                        clEndname.length);
                strEndname = CldDataUtils.bytes2GBK(clEndname, key);
            } catch (Exception e) {
                // An exception is printed and swallowed; later names keep their earlier strings.
                e.printStackTrace();
            }
        }

        public byte[] getClCname() {
            return clCname;
        }

        public void setClCname(byte[] clCname) {
            this.clCname = clCname;
        }

        public String getStrCname() {
            return strCname;
        }

        public void setStrCname(String strCname) {
            this.strCname = strCname;
        }

        public byte[] getClBolname() {
            return clBolname;
        }

        public void setClBolname(byte[] clBolname) {
            this.clBolname = clBolname;
        }

        public String getStrBOLname() {
            return strBOLname;
        }

        public void setStrBOLname(String strBOLname) {
            this.strBOLname = strBOLname;
        }

        public byte[] getClEndname() {
            return clEndname;
        }

        public void setClEndname(byte[] clEndname) {
            this.clEndname = clEndname;
        }

        public String getStrEndname() {
            return strEndname;
        }

        public void setStrEndname(String strEndname) {
            this.strEndname = strEndname;
        }

        public int getSlUid() {
            return slUid;
        }

        public void setSlUid(int slUid) {
            this.slUid = slUid;
        }

        public int getSlSeekStop() {
            return slSeekStop;
        }

        public void setSlSeekStop(int slSeekStop) {
            this.slSeekStop = slSeekStop;
        }

        public int getSlStopCount() {
            return slStopCount;
        }

        public void setSlStopCount(int slStopCount) {
            this.slStopCount = slStopCount;
        }

        public int getSlCityId() {
            return slCityId;
        }

        public void setSlCityId(int slCityId) {
            this.slCityId = slCityId;
        }

        public int getSlBolfTime() {
            return slBolfTime;
        }

        public void setSlBolfTime(int slBolfTime) {
            this.slBolfTime = slBolfTime;
        }

        public int getSlBollTime() {
            return slBollTime;
        }

        public void setSlBollTime(int slBollTime) {
            this.slBollTime = slBollTime;
        }

        public int getSlEndfTime() {
            return slEndfTime;
        }

        public void setSlEndfTime(int slEndfTime) {
            this.slEndfTime = slEndfTime;
        }

        public int getSlEndlTime() {
            return slEndlTime;
        }

        public void setSlEndlTime(int slEndlTime) {
            this.slEndlTime = slEndlTime;
        }

        public int getSlColor() {
            return slColor;
        }

        public void setSlColor(int slColor) {
            this.slColor = slColor;
        }

    }

    public static class ProtSwStop {

        /**
         * A stop record of 120 bytes converted with a caller key. setData starts at in_offset + 4
         * and reads ten 4-byte integers at 4–43, two 20-byte fields at 44 and 64, a 32-byte name
         * at 84 and a 4-byte field at 116, ending at 120.
         */
        public static final int lenOfClass = 120; // 类长度
        @Id
        @NoAutoIncrement
        @Column(column = "ssUid")
        private int ssUid; // 主键
        private int ssSeekline; // 对应线路索引
        @Column(column = "ssLinecount")
        private int ssLinecount; // 总线路数
        @Column(column = "ssCityid")
        private int ssCityid; // 对应的城市ID
        @Column(column = "ssLpicx")
        private int ssLpicx;
        @Column(column = "ssLpicy")
        private int ssLpicy;
        /**
         * ssRpicx and ssRpicy carry no column annotation, while ssLpicx, ssLpicy, ssIntx and
         * ssInty do.
         */
        private int ssRpicx;
        private int ssRpicy;
        @Column(column = "ssIntx")
        private int ssIntx;
        @Column(column = "ssInty")
        private int ssInty;
        private byte[] ssSeekpno1 = new byte[20]; // 上行首站顺序
        private byte[] ssSeekpno2 = new byte[20]; // 下行首站顺序
        private byte[] ssCname = new byte[32]; // 站门名
        private byte[] ssMdata = new byte[4]; // 通过显示的线路

        private String strSeekpno1;
        private String strSeekpno2;
        @Column(column = "strCname")
        private String strCname;
        private String strmdata;

        /**
         * Because parsing begins at +4, with in_offset = 240 ssUid comes from bytes 244–247 and
         * bytes 240–243 are never read. ssInty comes from 280–283 and ssCname from 324–355.
         */
        public void setData(byte[] in_byteData, int in_offset, int key) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                ssUid = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                ssSeekline = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                ssLinecount = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 4);
                ssCityid = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 4);
                ssLpicx = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0, 4);
                ssLpicy = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 28, byteArray, 0, 4);
                ssRpicx = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 32, byteArray, 0, 4);
                ssRpicy = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 36, byteArray, 0, 4);
                ssIntx = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 40, byteArray, 0, 4);
                ssInty = CldDataUtils.bytes2Int(byteArray, key);
                // The two 20-byte fields are copied into their arrays in place and decoded with
                // the same key as the integers.
                System.arraycopy(in_byteData, in_offset + 44, ssSeekpno1, 0,
                        ssSeekpno1.length);
                strSeekpno1 = CldDataUtils.bytes2GBK(ssSeekpno1, key);
                System.arraycopy(in_byteData, in_offset + 64, ssSeekpno2, 0,
                        ssSeekpno2.length);
                strSeekpno2 = CldDataUtils.bytes2GBK(ssSeekpno2, key);
                System.arraycopy(in_byteData, in_offset + 84, ssCname, 0,
                        ssCname.length);
                strCname = CldDataUtils.bytes2GBK(ssCname, key);
                // ssMdata is only four bytes, yet it is decoded as text through bytes2GBK into
                // strmdata rather than as an integer.
                System.arraycopy(in_byteData, in_offset + 116, ssMdata, 0,
                        ssMdata.length);
                strmdata = CldDataUtils.bytes2GBK(ssMdata, key);
            } catch (Exception e) {
                // Errors are printed and swallowed, so strmdata, the last field parsed, is the
                // first to be left stale.
                e.printStackTrace();
            }
        }

        public byte[] getSsSeekpno1() {
            return ssSeekpno1;
        }

        public void setSsSeekpno1(byte[] ssSeekpno1) {
            this.ssSeekpno1 = ssSeekpno1;
        }

        public String getStrSeekpno1() {
            return strSeekpno1;
        }

        public void setStrSeekpno1(String strSeekpno1) {
            this.strSeekpno1 = strSeekpno1;
        }

        public byte[] getSsSeekpno2() {
            return ssSeekpno2;
        }

        public void setSsSeekpno2(byte[] ssSeekpno2) {
            this.ssSeekpno2 = ssSeekpno2;
        }

        public String getStrSeekpno2() {
            return strSeekpno2;
        }

        public void setStrSeekpno2(String strSeekpno2) {
            this.strSeekpno2 = strSeekpno2;
        }

        public byte[] getSsCname() {
            return ssCname;
        }

        public void setSsCname(byte[] ssCname) {
            this.ssCname = ssCname;
        }

        public String getStrCname() {
            return strCname;
        }

        public void setStrCname(String strCname) {
            this.strCname = strCname;
        }

        public byte[] getSsMdata() {
            return ssMdata;
        }

        public void setSsMdata(byte[] ssMdata) {
            this.ssMdata = ssMdata;
        }

        public String getStrmdata() {
            return strmdata;
        }

        public void setStrmdata(String strmdata) {
            this.strmdata = strmdata;
        }

        public int getSsUid() {
            return ssUid;
        }

        public void setSsUid(int ssUid) {
            this.ssUid = ssUid;
        }

        public int getSsSeekline() {
            return ssSeekline;
        }

        public void setSsSeekline(int ssSeekline) {
            this.ssSeekline = ssSeekline;
        }

        public int getSsLinecount() {
            return ssLinecount;
        }

        public void setSsLinecount(int ssLinecount) {
            this.ssLinecount = ssLinecount;
        }

        public int getSsCityid() {
            return ssCityid;
        }

        public void setSsCityid(int ssCityid) {
            this.ssCityid = ssCityid;
        }

        public int getSsLpicx() {
            return ssLpicx;
        }

        public void setSsLpicx(int ssLpicx) {
            this.ssLpicx = ssLpicx;
        }

        public int getSsLpicy() {
            return ssLpicy;
        }

        public void setSsLpicy(int ssLpicy) {
            this.ssLpicy = ssLpicy;
        }

        public int getSsRpicx() {
            return ssRpicx;
        }

        public void setSsRpicx(int ssRpicx) {
            this.ssRpicx = ssRpicx;
        }

        public int getSsRpicy() {
            return ssRpicy;
        }

        public void setSsRpicy(int ssRpicy) {
            this.ssRpicy = ssRpicy;
        }

        public int getSsIntx() {
            return ssIntx;
        }

        public void setSsIntx(int ssIntx) {
            this.ssIntx = ssIntx;
        }

        public int getSsInty() {
            return ssInty;
        }

        public void setSsInty(int ssInty) {
            this.ssInty = ssInty;
        }
    }

    public static class ProtSwLineStop {
        /**
         * A line-stop record of 92 bytes converted with a caller key: seven 4-byte integers at
         * 0–27 and two 32-byte names at 28 and 60.
         */
        public static final int lenOfClass = 92; // 类长度
        @Id
        @Column(column = "id")
        private int id;
        @Column(column = "slsLineuuid")
        private int slsLineuuid;
        @Column(column = "slsStopuuid")
        private int slsStopuuid;
        @Column(column = "slsUpftime")
        private int slsUpftime; // 上行首发车时间
        @Column(column = "slsUpltime")
        private int slsUpltime; // 上行末发车时间
        @Column(column = "slsDownftime")
        private int slsDownftime; // 下行首发车时间
        @Column(column = "slsDownltime")
        private int slsDownltime; // 下行末发车时间
        /**
         * slsTimespacee is parsed from bytes 24–27 but carries no column annotation.
         */
        private int slsTimespacee; // 发车时间间隔
        private byte[] slsLinename = new byte[32]; // 线路名
        private byte[] slsStopname = new byte[32]; // 站名
        @Column(column = "lineName")
        private String strLinename;
        @Column(column = "stopName")
        private String strStopname;

        /**
         * With in_offset = 184, the third record at a 92-byte stride, slsLineuuid comes from bytes
         * 184–187, slsDownltime from 204–207, strLinename from 212–243 and strStopname from
         * 244–275.
         */
        public void setData(byte[] in_byteData, int in_offset, int key) {
            try {
                byte[] byteArray = new byte[4];
                System.arraycopy(in_byteData, in_offset, byteArray, 0, 4);
                slsLineuuid = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 4, byteArray, 0, 4);
                slsStopuuid = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 8, byteArray, 0, 4);
                slsUpftime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 12, byteArray, 0, 4);
                slsUpltime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 16, byteArray, 0, 4);
                slsDownftime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 20, byteArray, 0, 4);
                slsDownltime = CldDataUtils.bytes2Int(byteArray, key);
                System.arraycopy(in_byteData, in_offset + 24, byteArray, 0, 4);
                slsTimespacee = CldDataUtils.bytes2Int(byteArray, key);
                // Both name arrays are filled in place with their own lengths and then decoded
                // with the same key as the seven integers.
                System.arraycopy(in_byteData, in_offset + 28, slsLinename, 0,
                        slsLinename.length);
                strLinename = CldDataUtils.bytes2GBK(slsLinename, key);
                System.arraycopy(in_byteData, in_offset + 60, slsStopname, 0,
                        slsStopname.length);
                strStopname = CldDataUtils.bytes2GBK(slsStopname, key);

            } catch (Exception e) {
                // Any exception is printed and swallowed, so a record cut short before byte 92
                // leaves strStopname from an earlier parse or null.
                e.printStackTrace();
            }

        }

        public byte[] getSlsLinename() {
            return slsLinename;
        }

        public void setSlsLinename(byte[] slsLinename) {
            this.slsLinename = slsLinename;
        }

        public String getStrLinename() {
            return strLinename;
        }

        public void setStrLinename(String strLinename) {
            this.strLinename = strLinename;
        }

        public byte[] getSlsStopname() {
            return slsStopname;
        }

        public void setSlsStopname(byte[] slsStopname) {
            this.slsStopname = slsStopname;
        }

        public String getStrStopname() {
            return strStopname;
        }

        public void setStrStopname(String strStopname) {
            this.strStopname = strStopname;
        }

        public int getSlsLineuuid() {
            return slsLineuuid;
        }

        public void setSlsLineuuid(int slsLineuuid) {
            this.slsLineuuid = slsLineuuid;
        }

        public int getSlsStopuuid() {
            return slsStopuuid;
        }

        public void setSlsStopuuid(int slsStopuuid) {
            this.slsStopuuid = slsStopuuid;
        }

        public int getSlsUpftime() {
            return slsUpftime;
        }

        public void setSlsUpftime(int slsUpftime) {
            this.slsUpftime = slsUpftime;
        }

        public int getSlsUpltime() {
            return slsUpltime;
        }

        public void setSlsUpltime(int slsUpltime) {
            this.slsUpltime = slsUpltime;
        }

        public int getSlsDownftime() {
            return slsDownftime;
        }

        public void setSlsDownftime(int slsDownftime) {
            this.slsDownftime = slsDownftime;
        }

        public int getSlsDownltime() {
            return slsDownltime;
        }

        public void setSlsDownltime(int slsDownltime) {
            this.slsDownltime = slsDownltime;
        }

        public int getSlsTimespacee() {
            return slsTimespacee;
        }

        public void setSlsTimespacee(int slsTimespacee) {
            this.slsTimespacee = slsTimespacee;
        }

    }

}
