/*
 * Computes CRC32 checksums over byte arrays or whole files, and hex digests over byte arrays,
 * strings or files. The digest can use MD5, SHA-1 or any other algorithm name MessageDigest
 * accepts. The overloads funnel into a few workers: array CRCs build a fresh CRC32 per call,
 * string and array digests go through getDigest(byte[], int, String, boolean), and file digests go
 * through getDigest(String, String, boolean). Failures are logged and turned into return values (0
 * or an empty string) rather than thrown. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.belbetra.utils;

import android.text.TextUtils;

import com.belbetra.file.CldFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * 数字运算相关算法
 *
 */
public class CldAlg {
    /**
     * 计算CRC校验码
     * @param buf	数据
     * @return	CRC校验码
     */
    public static long getCrcValue(byte[] buf) {
        return getCrcValue(buf, buf.length);
    }

    /**
     * 计算CRC校验码
     * @param buf	数据
     * @param len	长度
     * @return	CRC校验码
     */
    public static long getCrcValue(byte[] buf, int len) {
        CRC32 crc = new CRC32();// 校验码    
        // The length is clamped to the array, so asking for 100 bytes of a 64-byte array checks
        // those 64 bytes instead of throwing.
        int checkLen = len < buf.length ? len : buf.length;
        crc.update(buf, 0, checkLen);
        return crc.getValue();
    }
    
    /**
     * 计算CRC校验码
     * @param buf	数据
     * @param off	起始点
     * @param len	长度
     * @return	CRC校验码
     */
    public static long getCrcValue(byte[] buf, int off, int len) {
        CRC32 crc = new CRC32();// 校验码    
        // Nothing is clamped here: off and len must fall inside buf, or CRC32.update throws.
        crc.update(buf, off, len);
        return crc.getValue();
    }

    /**
     * 计算CRC校验码
     * @param fileName	文件名
     * @return	CRC校验码
     */
    public static long getCrcValue(String fileName) {
        FileInputStream in = null;
        CheckedInputStream cis = null;
        // Stays 0 when the file cannot be opened or read, so a failure returns the same value a
        // real checksum of 0 would.
        long crcStatistic = 0;// 根据输入的字节流与CRC32对象计算的crc校验码

        try {
            in = new FileInputStream(new File(fileName));
            cis = new CheckedInputStream(in, new CRC32());
            byte[] buf = new byte[1024];
            // The bytes read are discarded; each read feeds them through the CRC32 held by the
            // CheckedInputStream, and the loop ends at end of file.
            while (cis.read(buf) >= 0) 
            {
            }
            crcStatistic = cis.getChecksum().getValue();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return crcStatistic;
    }

    /**
     * 计算md5校验码（生成的字母为大写）
     * @param buf	数据
     * @return	md5校验码（生成的字母为大写）
     */
    public static String getMd5(byte[] buf) {
        return getDigest(buf, buf.length, "MD5", false);
    }

    /**
     * 计算md5校验码（生成的字母为大写）
     * @param buf	数据
     * @param length	长度
     * @return	md5校验码（生成的字母为大写）
     */
    public static String getMd5(byte[] buf, int length) {
        return getDigest(buf, length, "MD5", false);
    }
    
    	
    /**
     * 计算字符串md5校验码
     * @param strMd5		字符串
     * @return 字符串md5校验码
     */
    public static String getStringMd5(String strMd5){
    	if(TextUtils.isEmpty(strMd5)){
    		return "";
    	}else{
    		// getBytes uses the platform default charset, so for non-ASCII text the digest depends
    		// on it.
    		byte[] buf = strMd5.getBytes();
    		return getDigest(buf, buf.length, "MD5", false);
    	}
    }
    /**
     * 计算字符串md5校验码（16位）
     * @param strMd5		字符串
     * @return		字符串md5校验码（16位）
     */
    public static String getStringMd5_16(String strMd5){
    	if(TextUtils.isEmpty(strMd5)){
    		return "";
    	}else{
    		byte[] buf = strMd5.getBytes();
    		String md5 = getDigest(buf, buf.length, "MD5", false);
    		// Keeps the middle 16 of the 32 uppercase hex characters, positions 8 to 23.
    		return md5.substring(8,24);
    	}
    }
    
    /**
     * 计算MD5码
     *
     * @param url 文件路径
     * @return 返回大写结果
     */
    public static String getMd5(String url) {
        return getDigest(url, "MD5", false);
    }
    
    /**
     * 计算SHA1校验码（生成的字母为小写）
     * @param info 字符串
     * @return    SHA1校验码
     */
    public static String getSHA1(String info) {
    	if(TextUtils.isEmpty(info)){
    		return "";
    	}
    	
    	byte[] buf = info.getBytes();
        // getDigest returns uppercase hex, so lowercasing here gives the 40 SHA-1 hex characters
        // in lowercase.
        return getDigest(buf, buf.length, "SHA-1", false).toLowerCase();
    }

    /**
     * 计算校验码摘要值
     * @param buf	数据
     * @param algorithm	算法名称
     * @param isUseColon	是否采用:连接
     * @return	Digest校验码
     */
    public static String getDigest(byte[] buf, String algorithm, boolean isUseColon) {
        // Null or empty input returns an empty string before any digest is made; the four-argument
        // form would instead hash zero bytes of an empty array.
        if ((buf == null) || (buf.length < 1)) {
            return "";
        }
        return getDigest(buf, buf.length, algorithm, isUseColon);
    }
    
    /**
     * 计算校验码摘要值
     * @param buf	数据
     * @param buflen	长度
     * @param algorithm	算法名称
     * @param isUseColon	是否采用:连接
     * @return	Digest校验码
     */
    public static String getDigest(byte[] buf, int buflen, String algorithm, boolean isUseColon) {
        MessageDigest mdInst;  
                
        try {    
            mdInst = MessageDigest.getInstance(algorithm);  
            mdInst.reset();    
            // buflen is not clamped to buf.length, and only NoSuchAlgorithmException is caught, so
            // an out-of-range length throws to the caller.
            mdInst.update(buf, 0, buflen);    
            byte[] md = mdInst.digest();    
            int j = md.length;    
            final StringBuffer sb = new StringBuffer();    
            for (int i = 0; i < j; i++) {    
                int b = md[i];    
                // Masking maps the signed byte to 0 to 255, so toHexString never gives the
                // eight-digit form of a negative int. A single digit is then padded: 0x0A gives
                // "a", then "0a", and "0A" after uppercasing.
                int val = b & 0xff;   
                String tmp = Integer.toHexString(val);
                if(tmp.length() < 2 ) {
                	sb.append(0);
                }
                sb.append(tmp);
                // The colon goes only between bytes, so the bytes 0A and FF give "0A:FF" with no
                // trailing colon.
                if(isUseColon && i < j -1) {
                	sb.append(":");
                }
            }    
            return sb.toString().toUpperCase();    
        } catch (NoSuchAlgorithmException e) {   
            e.printStackTrace();    
        }  
        
        return "";
    }
    /**
     * 计算校验码摘要值
     * @param url	文件路径
     * @param algorithm	算法名称
     * @param isUseColon	是否采用:连接
     * @return	Digest校验码
     */
    public static String getDigest(String url, String algorithm, boolean isUseColon) {
        MessageDigest digest;  
        FileInputStream in;  
        // A path that CldFile.isExist rejects gives an empty string without opening anything.
        if (!CldFile.isExist(url)) {
            return "";
        }
        try {    
            digest = MessageDigest.getInstance(algorithm);  
            digest.reset();   
            in = new FileInputStream(url);  
            byte[] buf = new byte[1024];  
            int len = 0;  
            // The file is streamed in 1024-byte chunks, so memory use does not grow with file
            // size.
            while ((len = in.read(buf)) != -1) {    
                digest.update(buf, 0, len);    
            }    
            in.close(); 
            
            byte[] md = digest.digest();    
            int j = md.length;    
            final StringBuffer sb = new StringBuffer();    
            for (int i = 0; i < j; i++) {    
                int b = md[i];    
                int val = b & 0xff;   
                String tmp = Integer.toHexString(val);
                if(tmp.length() < 2 ) {
                	sb.append(0);
                }
                sb.append(tmp);
                if(isUseColon && i < j -1) {
                	sb.append(":");
                }
            }    
            // Same formatting as the byte-array form: two uppercase hex digits per byte, with
            // optional colons between them.
            return sb.toString().toUpperCase();    
            
        } catch (NoSuchAlgorithmException e) {    
            e.printStackTrace();    
        } catch (FileNotFoundException e) {  
            e.printStackTrace();         
        } catch (IOException e) {   
            e.printStackTrace();   
        }  
        
        return "";
    }
}
