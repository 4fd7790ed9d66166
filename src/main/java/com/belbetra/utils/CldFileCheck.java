/*
 * Verifies a file against a separate check file that records the expected length, a block size and
 * one CRC32 per block. The public checkFile first parses and self-checks the check file through
 * getChkFileInfo. It then sizes a buffer from the block size, and the private checkFile compares
 * the length and each block's CRC in file order. An invalid argument, a bad check file, a mismatch
 * or an exception gives false.
 */
package com.belbetra.utils;

import android.text.TextUtils;

import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * 文件校验算法
 *
 */
public class CldFileCheck {
    /**
     * 文件校验信息
     */
    private static class CheckInfo {
        /**
         * The fields mirror the check file's body as parsed by getChkFileInfo; crcVal holds crcNum
         * entries, one for each blockSize bytes of the source.
         */
        protected long fileSize;    // 长度
        protected long blockSize;    // 块长度
        protected long crcNum;    // CRC数目
        protected long[] crcVal;    // CRC验证码
    }

    /**
     * 按校验文件校验源文件
     * @param checkFile  校验文件
     * @param srcFile  输入数据
     * @return 参数或校验文件无效、或校验不通过时返回false，否则返回true
     */
    public static boolean checkFile(String checkFile, String srcFile) {
        if (TextUtils.isEmpty(checkFile) || TextUtils.isEmpty(srcFile) || 
                new File(checkFile).isDirectory() ||
                srcFile.endsWith("/")) {
            return false;
        }

        CheckInfo info = getChkFileInfo(checkFile);
        if (info == null) {
            return false;
        }

        try {
            // The buffer is allocated once from the recorded block size and reused for every
            // block.
            byte[] buf = new byte[(int) info.blockSize];
            if (checkFile(srcFile, info, buf)) {
                return true;
            }
        } catch (Exception e) {
            CldLog.e("check file fail");
        }

        return false;
    }

    private static CheckInfo getChkFileInfo(String checkFile) {
        if (!CldFile.isExist(checkFile)) {
            return null;
        }

        // 读取文件内容
        int len = (int) CldFile.getSize(checkFile);
        // At least the 4-byte trailer must be present before the trailer CRC can be read.
        if (len < 4) {
            return null;
        }
        byte[] buf = new byte[len];
        CldFile.read(checkFile, buf, buf.length);

        // 检查头信息
        final int headLen = 64;  // 头大小
        final int ftrLen = 4;   // 尾大小 4
        // The last 4 bytes hold a CRC32 of all the bytes before them; a mismatch rejects the whole
        // check file before any field is parsed.
        if (CldAlg.getCrcValue(buf, 0, buf.length - ftrLen) != CldSerializer.bytesToUint(buf, buf.length - ftrLen)) {
            return null;
        }

        // 分析校验文件信息
        CheckInfo chkInfo = new CheckInfo();
        // The 64-byte head is followed by file size, block size and CRC count at offsets 64, 68
        // and 72. The per-block CRCs start at offset 76, each a 4-byte value read with
        // CldSerializer.bytesToUint.
        chkInfo.fileSize = CldSerializer.bytesToUint(buf, headLen);
        chkInfo.blockSize = CldSerializer.bytesToUint(buf, headLen + 4);
        chkInfo.crcNum = CldSerializer.bytesToUint(buf, headLen + 8);
        chkInfo.crcVal = new long[(int) chkInfo.crcNum];
        for (int i = 0; i < chkInfo.crcNum; i++) {
            chkInfo.crcVal[i] = CldSerializer.bytesToUint(buf, headLen + 12 + i * 4);
        }
        return chkInfo;
    }

    /**
     * 按校验信息逐块校验文件
     * @param srcFile	源路径
     * @param info	校验信息
     * @param buffer	缓存
     * @return	true表示成功,false表示失败
     */
    private static boolean checkFile(String srcFile, CheckInfo info, byte[] buffer) {
        FileInputStream fis = null;
        boolean isCheckOK = true;

        try {
            int blockSize = (int) info.blockSize;
            File file = new File(srcFile);

            // 检查文件长度
            if (info.fileSize != file.length()) {
                CldLog.e("file size error: " + file.length() + "/" + info.fileSize);
                return false;
            }

            // 逐块对文件做crc校验
            fis = new FileInputStream(file);
            int readSize = 0;
            int i = 0;
            while ((readSize = fis.read(buffer, 0, blockSize)) > 0) {
                long crc = CldAlg.getCrcValue(buffer, readSize);
                // If the file has more blocks than recorded CRCs, it does not match the check
                // data.
                if (i >= info.crcNum) {
                    CldLog.e(String.format("checksum index error! %d/%d", i, info.crcNum));
                    isCheckOK = false;
                    break;
                }
                if (crc != info.crcVal[i]) {
                    // The logged offset is the start of the failing block, e.g. block 3 with
                    // 4096-byte blocks logs 12288.
                    CldLog.e("file check error: " + (i * blockSize) + "/" + info.fileSize);
                    isCheckOK = false;
                    break;
                }
                i++;
            }
            fis.close();
        } catch (Exception e) {
            CldLog.e("file check error: " + e.getMessage());
            isCheckOK = false;
        }

        return isCheckOK;
    }
}
