/*
 * Builds and parses binary frames made of a 16-byte protocol head, an 8-byte data packet head and
 * a fixed-size body. Each nested type keeps its fields as raw byte arrays whose lengths fix the
 * wire layout. getData joins those arrays in declaration order, and setData reads them back in the
 * same order. The static helpers build one body, compute a CRC32 over that body alone, size both
 * heads from the body length, and write the protocol head, the packet head and the body in that
 * order. Integer fields go through CldSerializer, so their byte order is whatever that class
 * produces.
 */
package com.belbetra.cm.misc.bt;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class ProtocalData {
    /**
     * Fixed 16-byte head laid out as 4+4+1+1+2+4 bytes. A new instance carries the flag and zeros
     * elsewhere until the setters run.
     */
    public static class ProtocalHead {
        public ProtocalHead() {
            // data flag "KBT"
            this.ulDataFlag[0] = (byte) 75;
            this.ulDataFlag[1] = (byte) 66;
            this.ulDataFlag[2] = (byte) 84;
        }

        /**
         * The fourth byte stays zero, so getDataFlag yields three characters once trim removes it.
         */
        byte[] ulDataFlag = new byte[4];
        /**
         * Holds the length of the whole frame, not of the body. See getProtocalHeadData.
         */
        byte[] ulDataLen = new byte[4];
        byte[] ucZip = new byte[1];
        byte[] ucEnCodeType = new byte[1];
        byte[] unProtVer = new byte[2];
        byte[] ulCheckSum = new byte[4];

        /**
         * Returns the six fields concatenated into 16 bytes, in the same order that both setData
         * overloads read them.
         */
        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            try {
                bs.write(ulDataFlag);
                bs.write(ulDataLen);
                bs.write(ucZip);
                bs.write(ucEnCodeType);
                bs.write(unProtVer);
                bs.write(ulCheckSum);
                data = bs.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * readFully blocks until each field is filled. If the stream ends early, the exception is
         * printed and swallowed, leaving the fields already read overwritten and the rest
         * unchanged.
         */
        public void setData(InputStream in) {
            try {
                DataInputStream din = new DataInputStream(in);
                din.readFully(this.ulDataFlag);
                din.readFully(this.ulDataLen);
                din.readFully(this.ucZip);
                din.readFully(this.ucEnCodeType);
                din.readFully(this.unProtVer);
                din.readFully(this.ulCheckSum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads offsets 0 to 15, so the array needs at least 16 bytes or arraycopy throws
         * IndexOutOfBoundsException.
         */
        public void setData(byte[] data) {
            System.arraycopy(data, 0, this.ulDataFlag, 0, 4);
            System.arraycopy(data, 4, this.ulDataLen, 0, 4);
            System.arraycopy(data, 8, this.ucZip, 0, 1);
            System.arraycopy(data, 9, this.ucEnCodeType, 0, 1);
            System.arraycopy(data, 10, this.unProtVer, 0, 2);
            System.arraycopy(data, 12, this.ulCheckSum, 0, 4);
        }

        public String getDataFlag() {
            // Decodes with the platform default charset. trim then drops the zero byte, because it
            // strips characters up to U+0020.
            return new String(this.ulDataFlag).trim();
        }

        public void setDataLen(long len) {
            System.arraycopy(CldSerializer.uintToBytes(len), 0, ulDataLen, 0,
                    4);
        }

        /**
         * The unsigned 32-bit value is narrowed to int, so lengths above Integer.MAX_VALUE come
         * back negative.
         */
        public int getDataLen() {
            return (int) CldSerializer.bytesToUint(ulDataLen);
        }

        /**
         * 1 zip, 0 no zip
         */
        public void setisZip(int zIp) {
            // Only the low 8 bits of the argument are kept.
            this.ucZip[0] = (byte) zIp;
        }

        public boolean getIsZip() {
            // Returns true only when the single flag byte decodes to 1. Any other value counts as
            // not zipped.
            return CldSerializer.bytesToUshort(ucZip) == 1 ? true
                    : false;
        }

        public void setEnCodeType(int encodeType) {
            this.ucEnCodeType[0] = (byte) encodeType;
        }

        public int getCodeType() {
            return CldSerializer.bytesToUshort(ucEnCodeType);
        }

        /**
         * Unboxes the Short, so a null argument throws NullPointerException.
         */
        public void setProtVer(Short ver) {
            System.arraycopy(CldSerializer.ushortToBytes(ver.shortValue()), 0, unProtVer, 0,
                    2);
        }

        public int getProtVer() {
            return CldSerializer.bytesToUshort(unProtVer);
        }

        /**
         * Callers pass a CRC32 value, which always fits in the 32 bits stored here.
         */
        public void setCheckSum(long sum) {
            System.arraycopy(CldSerializer.uintToBytes(sum), 0, ulCheckSum, 0,
                    4);
        }

        public long getCheckSum() {
            return CldSerializer.bytesToUint(ulCheckSum);
        }
    }

    /**
     * 8-byte head made of a 4-byte length, a 2-byte data type and a 2-byte packet count.
     */
    public static class DataPakHead {
        byte[] ulDataLen = new byte[4];
        byte[] unDataType = new byte[2];
        byte[] unPakCount = new byte[2];
        
        public byte[] getData(){
            byte[] data = null;
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            try {
                bs.write(ulDataLen);
                bs.write(unDataType);
                bs.write(unPakCount);
                data = bs.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }     
        
        /**
         * Reads the next 8 bytes wherever the stream stands. To parse a frame, call
         * ProtocalHead.setData on the same stream first so its 16 bytes are already consumed.
         */
        public void setData(InputStream in){
            try {
                DataInputStream din = new DataInputStream(in);
                din.readFully(this.ulDataLen);
                din.readFully(this.unDataType);
                din.readFully(this.unPakCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // reads the data packet head that follows the 16-byte protocol head
        public void setData(byte[] data){
            // The array must hold at least 24 bytes, which lets the same whole-frame array go to
            // ProtocalHead.setData and then here.
            System.arraycopy(data, 16, this.ulDataLen, 0, 4);
            System.arraycopy(data, 20, this.unDataType, 0, 2);
            System.arraycopy(data, 22, this.unPakCount, 0, 2);
        }
        
        public void setDataLen(long len){
            System.arraycopy(CldSerializer.uintToBytes(len), 0, ulDataLen, 0, 4);
        }
        
        public int getDataLen(){
            return (int) CldSerializer.bytesToUint(this.ulDataLen);
        }
        
        public void setDataType(Short type){
            System.arraycopy(CldSerializer.ushortToBytes(type.shortValue()), 0, this.unDataType, 0, 2);
        }
        
        public int getDataType(){
            return CldSerializer.bytesToUshort(this.unDataType);
        }
        
        public void setPakCount(Short count){
            System.arraycopy(CldSerializer.ushortToBytes(count.shortValue()), 0, this.unPakCount, 0, 2);
        }
        
        public int getPakCount(){
            return CldSerializer.bytesToUshort(this.unPakCount);
        }
    }

    /**
     * 104-byte body of three zero-padded GB2312 strings taking 32, 36 and 36 bytes.
     */
    public static class KAccInfo {
        byte[] szAccount = new byte[32];
        byte[] szPassword = new byte[36];
        byte[] szLocalBluetoothName = new byte[36];

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            try {
                bs.write(szAccount);
                bs.write(szPassword);
                bs.write(szLocalBluetoothName);
                data = bs.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * Copies the encoded bytes to the start of the field. Encodings longer than 32 bytes throw
         * ArrayIndexOutOfBoundsException. Bytes past the copied length are not cleared, so they
         * are zero only because each helper call uses a fresh instance.
         */
        public void setSzAccount(String account) {
            byte[] temp = null;
            try {
                temp = account.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < temp.length; i++) {
                szAccount[i] = temp[i];
            }
        }
        /**
         * Same copying rule as the account, with a 36-byte limit.
         */
        public void setSzPassword(String password) {
            byte[] temp = null;
            try {
                temp = password.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < temp.length; i++) {
                szPassword[i] = temp[i];
            }
        }
        /**
         * Same copying rule again, limited to 36 bytes.
         */
        public void setSzLocalBluetoothName(String name) {
            byte[] temp = null;
            try {
                temp = name.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < temp.length; i++) {
                szLocalBluetoothName[i] = temp[i];
            }
        }
    }

    /**
     * 48-byte body made of two 4-byte coordinates and a 40-byte name.
     */
    public static class KPOIInfo {
        byte[] X = new byte[4];
        byte[] Y = new byte[4];
        byte[] szName = new byte[40];

        public byte[] getData() {
            byte[] data = null;
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            try {
                bs.write(X);
                bs.write(Y);
                bs.write(szName);
                data = bs.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        public void setX(long x) {
            System.arraycopy(CldSerializer.uintToBytes(x), 0, this.X, 0, 4);
        }

        public void setY(long y) {
            System.arraycopy(CldSerializer.uintToBytes(y), 0, this.Y, 0, 4);
        }

        /**
         * Unlike KAccInfo, this encodes with the platform default charset. A name longer than 40
         * bytes throws ArrayIndexOutOfBoundsException.
         */
        public void setSzName(String name) {
            byte[] temp = name.getBytes();
            for (int i = 0; i < temp.length; i++) {
                this.szName[i] = temp[i];
            }
        }

    }
    /**
     * len is the body length, and adding 24 counts both heads, so a 104-byte body gives 128. The
     * version is fixed at 1, with no zip and encode type 0.
     */
    public static byte[] getProtocalHeadData(long len, long sum){
        ProtocalHead ph = new ProtocalHead();
        ph.setDataLen(24 + len);
        ph.setisZip(0);
        ph.setEnCodeType(0);
        ph.setProtVer((short)1);
        ph.setCheckSum(sum);
        return ph.getData();
    }
    
    /**
     * The length counts this 8-byte head plus the body, so 104 becomes 112. The packet count is
     * always 0.
     */
    public static byte[] getDataPakHeadData(long len, short dataType){
        ProtocalData.DataPakHead dp = new ProtocalData.DataPakHead();
        dp.setDataLen(len + 8);
        dp.setPakCount((short)0);
        dp.setDataType(dataType);          
        return dp.getData();
    }
    
    public static byte[] getKAccInfo(String account, String password, String name){
        KAccInfo ki = new KAccInfo();
        ki.setSzAccount(account);
        ki.setSzPassword(password);
        ki.setSzLocalBluetoothName(name);
        return ki.getData();
    }
    
    public static byte[] getKPOIInfo(long X, long Y, String name){
        KPOIInfo ki = new KPOIInfo();
        ki.setX(X);
        ki.setY(Y);
        ki.setSzName(name);
        return ki.getData();
    }
    
    /**
     * Frames account info under data type 103. The body is 104 bytes, the packet head records 112
     * and the protocol head records 128, which is also the length of the returned array.
     */
    public static byte[] getAccInfoData(String account, String password, String name){
        byte[] info = getKAccInfo(account, password, name);
        byte[] dph = getDataPakHeadData(info.length, (short)103);
        
        CRC32 crc = new CRC32();
        crc.update(info);
        // Holds the CRC32 of the body only, not a length, and it becomes the protocol head
        // checksum.
        long dlen = crc.getValue();
        
        byte[] head = getProtocalHeadData(info.length, dlen);
        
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
    
    public static byte[] getNaviData(){
        // Uses fixed coordinates and a fixed name. The 48-byte body goes out under type 200,
        // giving a packet length of 56 and a protocol length of 72, which is also the total
        // returned.
        byte[] info = getKPOIInfo(410817600, 81365000, "\u521b\u5efa\u5927\u53a6");
        byte[] dph = getDataPakHeadData(info.length, (short)200);
        
        CRC32 crc = new CRC32();
        crc.update(info);
        long dlen = crc.getValue();
        
        byte[] head = getProtocalHeadData(info.length, dlen);
        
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
