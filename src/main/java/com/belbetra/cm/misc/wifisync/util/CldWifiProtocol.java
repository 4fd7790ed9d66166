/*
 * Frames and unframes the messages exchanged with a device over the Wi-Fi sync link, and turns
 * their comma-separated text bodies into device, file and version objects. Outgoing text goes
 * through packData, which computes a CRC over the body and puts a 16-byte ProtocolHead in front of
 * it. Incoming bytes go through parseData (a whole byte array) or parseStream (an InputStream).
 * Both read the header, check the body length and CRC, and return a ParseObject that pairs the
 * code with a result. parseData then dispatches on the code to the private parsers, while
 * parseStream hands back the raw body text. QR code text takes a separate path through
 * parseQrVersion.
 */
package com.belbetra.cm.misc.wifisync.util;

import android.text.TextUtils;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldNumber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * WIFI 协议收发数据处理
 */
public class CldWifiProtocol
{
    /**
     * 解析设备返回数据包数据
     * 
     * @param info
     * @return 版本信息
     */
    public static SyncDeviceInfo parseVersion(String info)
    {
        if (TextUtils.isEmpty(info))
        {
            return null;
        }

        String[] arrays = info.trim().split(",");
        // Fewer than 12 comma fields means the message is incomplete, so null is returned. Fields
        // 0 to 11 are always read, and every later field only when the array is long enough.
        if (arrays.length < 12)
        {
            return null;
        }

        SyncDeviceInfo devInfo = new SyncDeviceInfo();
        // 设备名称
        devInfo.devName = arrays[0];
        // 程序版本号
        devInfo.appVer = arrays[1];
        // 地图版本号
        devInfo.mapVer = arrays[2];
        // 设备序号
        devInfo.devNo = arrays[3];
        // 授权验证码
        devInfo.licence = arrays[4];
        // 安全码
        devInfo.safeCode = arrays[5];
        // 授权状态
        devInfo.status = CldNumber.parseInt(arrays[6]);
        // 已使用空间
        devInfo.usedSize = CldNumber.parseInt(arrays[7]);
        // 剩余空间
        devInfo.freeSize = CldNumber.parseInt(arrays[8]);
        // BT mac
        devInfo.btMac = arrays[9];
        // wifi mac
        devInfo.wifiMac = arrays[10];
        // CID
        devInfo.icCid = arrays[11];
        // 可选信息
        if (arrays.length > 12)
        {
            // 行车记录仪版本
            devInfo.camVer = arrays[12];
        }

        if (arrays.length > 13)
        {
            devInfo.supPart = CldNumber.parseInt(arrays[13]);
        }

        if (arrays.length > 14)
        {
            devInfo.fileNums = arrays[14];
        }

        if (arrays.length > 15)
        {
            devInfo.fileNames = "";
            // The file count in field 14 says how many names follow from field 15. Each name is
            // appended with a trailing comma, and the loop also stops at the array end, so a short
            // message yields fewer names.
            for (int k = 15; k < CldNumber.parseInt(devInfo.fileNums) + 15
                    && k < arrays.length; k++)
            {
                devInfo.fileNames = devInfo.fileNames + arrays[k] + ",";
            }
        }

        // Every later field is positioned after the file names. Example: fileNums "2" puts the
        // names at 15 and 16, updateType at 17, baseVersion at 18 and supPartProjectData at 19.
        if (arrays.length > CldNumber.parseInt(devInfo.fileNums) + 15)
        {
            devInfo.updateType = arrays[CldNumber.parseInt(devInfo.fileNums) + 15];
        }

        if (arrays.length > CldNumber.parseInt(devInfo.fileNums) + 16)
        {
            devInfo.baseVersion = arrays[CldNumber.parseInt(devInfo.fileNums) + 16];
        }

        if (arrays.length > CldNumber.parseInt(devInfo.fileNums) + 17)
        {
            devInfo.supPartProjectData = arrays[CldNumber
                    .parseInt(devInfo.fileNums) + 17];
        }

        // projectVersion and rate are shifted further by the numeric value of supPartProjectData.
        // Continuing the example with supPartProjectData "1", projectVersion is read from index
        // 2+17+1 = 20 and rate from 21.
        if (arrays.length > CldNumber.parseInt(devInfo.fileNums) + 17
                + CldNumber.parseInt(devInfo.supPartProjectData))
        {
            devInfo.projectVersion = arrays[CldNumber.parseInt(devInfo.fileNums)
                    + 17 + CldNumber.parseInt(devInfo.supPartProjectData)];
        }
        
        if (arrays.length > CldNumber.parseInt(devInfo.fileNums)
                + 18 + CldNumber.parseInt(devInfo.supPartProjectData))
        {
            devInfo.rate = arrays[CldNumber.parseInt(devInfo.fileNums)
                             + 18 + CldNumber.parseInt(devInfo.supPartProjectData)];
        }
        
        return devInfo;
    }
    
    
    /**
     * Reads the same first 14 fields as parseVersion, but QR text carries no file count or names,
     * so updateType, baseVersion and supPartProjectData sit at fixed indexes 14, 15 and 16.
     * projectVersion is at index 16 plus the numeric supPartProjectData; for example, "2" puts it
     * at 18. rate is never set here. Returns null on empty text or on fewer than 12 fields.
     */
    public static SyncDeviceInfo parseVersionQRScan(String info)
    {
        if (TextUtils.isEmpty(info))
        {
            return null;
        }

        String[] arrays = info.trim().split(",");
        if (arrays.length < 12)
        {
            return null;
        }

        SyncDeviceInfo devInfo = new SyncDeviceInfo();
        // 设备名称
        devInfo.devName = arrays[0];
        // 程序版本号
        devInfo.appVer = arrays[1];
        // 地图版本号
        devInfo.mapVer = arrays[2];
        // 设备序号
        devInfo.devNo = arrays[3];
        // 授权验证码
        devInfo.licence = arrays[4];
        // 安全码
        devInfo.safeCode = arrays[5];
        // 授权状态
        devInfo.status = CldNumber.parseInt(arrays[6]);
        // 已使用空间
        devInfo.usedSize = CldNumber.parseInt(arrays[7]);
        // 剩余空间
        devInfo.freeSize = CldNumber.parseInt(arrays[8]);
        // BT mac
        devInfo.btMac = arrays[9];
        // wifi mac
        devInfo.wifiMac = arrays[10];
        // CID
        devInfo.icCid = arrays[11];
        // 可选信息
        if (arrays.length > 12)
        {
            // 行车记录仪版本
            devInfo.camVer = arrays[12];
        }

        if (arrays.length > 13)
        {
            devInfo.supPart = CldNumber.parseInt(arrays[13]);
        }

        if (arrays.length > 14)
        {
            devInfo.updateType = arrays[14];
        }

        if (arrays.length > 15)
        {
            devInfo.baseVersion = arrays[15];
        }

        if (arrays.length > 16)
        {
            devInfo.supPartProjectData = arrays[16];
        }

        if (arrays.length > CldNumber.parseInt(devInfo.supPartProjectData) + 16)
        {
            devInfo.projectVersion = arrays[CldNumber.parseInt(devInfo.supPartProjectData)
                    + 16];
        }
        
        return devInfo;
    }

    /**
     * 解析二维码扫码返回的数据
     * 
     * @param info
     */
    public static SyncDeviceInfo parseQrVersion(String info)
    {
        String temp = null;
        // Accepts only text that contains the QR marker. substring(14) drops the first 14
        // characters, which is the marker's length, so the marker is expected at the very start of
        // the text.
        if (!TextUtils.isEmpty(info) && info.contains("cldqr://f=u&p="))
        {
            temp = info.substring(14);
        }
        else
        {
            return null;
        }

        return parseVersionQRScan(temp);
    }

    /**
     * Loops because a single InputStream.read may deliver fewer bytes than asked. Returns the
     * number actually read, which is less than len only when the stream ended first, so callers
     * compare it with len to detect a truncated message.
     */
    private static int readFully(InputStream input, byte[] buf, int len) throws IOException
    {
        int total = 0;
        while (total < len)
        {
            int n = input.read(buf, total, len - total);
            if (n < 0)
            {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * 解析设备返回应用数据
     * 
     * @param input
     * @return 应用数据信息
     */
    public static ParseObject parseStream(InputStream input)
    {
        // One 1024-byte buffer holds the header first and is then reused for the body, which
        // overwrites it from offset 0. This works because the header has already been copied into
        // ProtocolHead by then.
        byte[] buffer = new byte[1024];

        try
        {
            if (readFully(input, buffer, 16) != 16)
            {
                return null;
            }

            ProtocolHead head = new ProtocolHead();
            head.setData(buffer);
            int code = head.getCode();
            int len = head.getDataLen();
            // The body must fit into the buffer, so a body of 1024 bytes or more is refused with
            // null.
            if (len >= buffer.length)
            {
                return null;
            }
            if (readFully(input, buffer, len) != len)
            {
                return null;
            }

            // Unlike parseData, the CRC here is taken from buffer offset 0, where the body was
            // read.
            long crc32 = head.getCRC32();
            long checkCrc32 = CldAlg.getCrcValue(buffer, 0, len);
            if (crc32 != checkCrc32)
            {
                CldLog.e("parse data crc error! crc: " + crc32
                        + ", expected: " + checkCrc32);
                CldPndAppUpgradeUtil.trace("", "校验码出错 crc: " + crc32
                        + ", expected: " + checkCrc32);
                return null;
            }

            ParseObject obj = new ParseObject();
            // No dispatch on the code happens here: the result holds the raw body text, decoded
            // with the platform default charset.
            obj.obj = new String(buffer, 0, len);
            obj.code = code;

            return obj;
        }
        catch (IOException e)
        {
            // A read failure is printed, and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解析设备返回应用数据
     * 
     * @param data
     * @return 应用数据信息
     */
    public static ParseObject parseData(byte [] data)
    {
        // Fewer than 16 bytes cannot hold a header, and ProtocolHead.setData would otherwise read
        // past the array.
        if (data == null || data.length < 16)
        {
            CldLog.e("parse data parameter error!");
            CldPndAppUpgradeUtil.trace("", "解析数据串内容出错：null");
            return null;
        }
        
        // 读取头数据
        ProtocolHead head = new ProtocolHead();
        head.setData(data);
        // 获取命令码
        int code = head.getCode();
        // 获取内容长度
        int len = head.getDataLen();
        
        // The array must hold the header plus the declared body length. Any extra trailing bytes
        // are ignored.
        if (data.length < len + 16)
        {
            CldLog.e("parse data length error! len: " + len);
            CldPndAppUpgradeUtil.trace("", "数据长度出错 len: " + len);
            return null;
        }
        
        long crc32 = head.getCRC32();
        // The CRC covers only the body, starting right after the 16-byte header, which matches
        // what packData computes when sending.
        long checkCrc32 = CldAlg.getCrcValue(data, 16, len);
        if (crc32 != checkCrc32)
        {
            CldLog.e("parse data crc error! crc: " + crc32 + ", expected: " + checkCrc32);
            CldPndAppUpgradeUtil.trace("", "校验码出错 crc: " + crc32 + ", expected: " + checkCrc32);
            return null;
        }
        
        String content = new String(data, 16, len);
        // Codes without a case below keep the body string as their result.
        Object obj = content;
        CldLog.d("parse data code: " + code + ", content: " + content);
        CldPndAppUpgradeUtil.trace("", "解析类型 code: " + code + ", 内容: " + content);
        switch (code)
        {
            case ProtocolType.PROT_DEVICE_INFO:
                // 设备信息(1)
                obj = parseVersion(content);
                break;

            case ProtocolType.PROT_DEVICE_FILES:
                // The first two comma fields pick a sub-code. For example, content "1,2,2,a,1,b,2"
                // becomes PROT_DEVICE_FILES_11, and the returned ParseObject carries that sub-code
                // instead of 11.
                if (content.startsWith("0,1,")) {
                    code = ProtocolType.PROT_DEVICE_FILES_00;
                }else if(content.startsWith("0,2,")) {
                    code = ProtocolType.PROT_DEVICE_FILES_01;
                }else if(content.startsWith("1,1,")) {
                    code = ProtocolType.PROT_DEVICE_FILES_10;
                }else if(content.startsWith("1,2,")) {
                    code = ProtocolType.PROT_DEVICE_FILES_11;
                }else if(content.startsWith("0,3,")) {
                    code = ProtocolType.PROT_DEVICE_FILES_02;
                }else if(content.startsWith("1,3")) {
                    code = ProtocolType.PROT_DEVICE_FILES_12;
                }
                
                // The first four characters (the two fields and their commas) are dropped before
                // parsing, so with the example above parseFilesInfo receives "2,a,1,b,2". When no
                // prefix matches, the code stays 11, parseFilesInfo returns null, and so does this
                // method.
                content = content.substring(4);
                obj = content;
                obj = parseFilesInfo(content,code);
                break;
            case ProtocolType.PROT_FILE_LIST:
                // 文件列表(3)
                obj = parseFileList(content, head.getCount());
                break;

            case ProtocolType.PROT_FILE_REQ:
                // 文件请求(4)
                obj = parseFileReq(content);
                break;

            case ProtocolType.PROT_REQ_RECONN:
                // 重连状态(8)
                String[] arr = content.split(",");
                obj = arr[1];
                break;

            default:
                break;
        }
        
        // A null here means the chosen parser rejected the body, so the whole message is rejected.
        if (obj == null)
        {
            CldLog.e("parse error! content: " + content);
            CldPndAppUpgradeUtil.trace("", "解析出错 content: " + content);
            return null;
        }

        ParseObject parseObj = new ParseObject();
        parseObj.obj = obj;
        parseObj.code = code;

        return parseObj;
    }

    /**
     * 打包消息（1包）
     * @param code 消息码
     * @param content 消息内容
     * @return 消息字节数组
     */
    public static byte [] packData(int code, String content)
    {
        return packData(code, content, 1);
    }
    
    /**
     * 打包消息
     * @param code 消息码
     * @param content 消息内容
     * @param count 包数
     * @return 消息字节数组
     */
    public static byte [] packData(int code, String content, int count)
    {
        // Negative codes and null or empty content are refused with null, so callers must check
        // the result before sending it.
        if (code < 0)
        {
            String str = "pack data error! code: " + code;
            CldLog.e(str);
            CldPndAppUpgradeUtil.trace("", "e null:" + str);
            return null;
        }

        if (TextUtils.isEmpty(content))
        {
            String str = "pack data error! content empty!";
            CldLog.e(str);
            CldPndAppUpgradeUtil.trace("", "e null:" + str);
            return null;
        }

        CldLog.d("pack data code: " + code + ", count: " + count + ", content: " + content);
        CldPndAppUpgradeUtil.trace("", "pack data code: " + code + ", count: " + count + ", content: " + content);
        // The body is encoded with the platform default charset. The length and CRC in the header
        // are taken from these bytes, not from the string's character count.
        byte[] raw = content.getBytes();
        long crc32 = CldAlg.getCrcValue(raw);

        ProtocolHead head = new ProtocolHead();
        head.setCode(code);
        head.setCount(count);
        head.setCRC32(crc32);
        head.setDataLen(raw.length);

        // getDataStream returns the 16 header bytes in a stream that is still open, so appending
        // the body yields the header followed by the body in one array.
        ByteArrayOutputStream output = head.getDataStream();
        try
        {
            output.write(raw);
            raw = output.toByteArray();
            output.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return raw;
    }

    /**
     * 解析数据包中的文件请求数据
     * 
     * @param data
     * @return 文件数据集合类（SyncFileList.ReqFile）
     */
    private static SyncFileList.ReqFile parseFileReq(String data)
    {
        if (TextUtils.isEmpty(data))
        {
            return null;
        }
        String[] arrays = data.trim().split(",");
        // Name, offset, length and version are read from the first four fields. Fewer than four
        // fields gives null, and any extra fields are ignored.
        if (arrays.length < 4)
        {
            return null;
        }

        SyncFileList.ReqFile reqFile = new SyncFileList.ReqFile();
        // 文件名
        reqFile.fileName = arrays[0];
        // 偏移量
        reqFile.offset = CldNumber.parseInt(arrays[1]);
        // 长度
        reqFile.length = CldNumber.parseInt(arrays[2]);
        // 版本号
        reqFile.version = arrays[3];

        return reqFile;
    }

    /**
     * 解析设备返回数据包中的文件列表数据
     * 
     * @param data
     * @return 文件列表信息
     */
    private static List<SyncFileList> parseFileList(String data, int count)
    {
        // count comes from the header and is capped at 10 groups; a larger value rejects the whole
        // list.
        if(TextUtils.isEmpty(data) || count > 10)
        {
            return null;
        }
        
        List<SyncFileList> fileList = null;
        String[] arrays = data.trim().split(",");
        if(arrays.length < 5)
        {
            return null;
        }

        int len = 0;
        fileList = new ArrayList<SyncFileList>();
        // Each group is five fields (type, file count, description, total size, version) followed
        // by fileNum name/size pairs. Every bound is checked before reading, so a short body gives
        // null rather than an exception. Example with count 1: "2,1,desc,100,v1,a.bin,100" yields
        // one group holding a single file a.bin of size 100.
        for(int i = 0; i < count; i++)
        {
            if(arrays.length - len < 5)
            {
                return null;
            }
            SyncFileList syncFile = new SyncFileList();
            syncFile.type = CldNumber.parseInt(arrays[len++]);
            syncFile.fileNum = CldNumber.parseInt(arrays[len++]);
            syncFile.description = arrays[len++];
            syncFile.totalSize = CldNumber.parseInt(arrays[len++]);
            syncFile.version = arrays[len++];
            
            // A negative file count is refused, and the cast to long keeps fileNum * 2 from
            // overflowing int.
            if(syncFile.fileNum < 0 || arrays.length - len < (long) syncFile.fileNum * 2)
            {
                return null;
            }
            syncFile.files = new SyncFileList.SyncFile[syncFile.fileNum];
            for(int j = 0; j < syncFile.fileNum; j++)
            {
                syncFile.files[j] = new SyncFileList.SyncFile();
                syncFile.files[j].fileName = arrays[len++];
                syncFile.files[j].fileSize = CldNumber.parseInt(arrays[len++]);
            }
            
            fileList.add(syncFile);
        }
        
        return fileList;
    }

    /**
     * 解析专项数据，版本，升级包，地图信息
     * 
     * @param input
     * @param code
     */
    private static Object parseFilesInfo(String input, int code)
    {
        if (TextUtils.isEmpty(input))
        {
            return null;
        }
        String[] arrays = input.trim().split(",");

        // App entries (sub-codes 1100 and 1110) read a version and, only when more than two fields
        // exist, a download size and a status.
        if (ProtocolType.PROT_DEVICE_FILES_00 == code
                || ProtocolType.PROT_DEVICE_FILES_10 == code)
        {
            // 应用程序下载信息
            if (arrays.length < 1)
            {
                return null;
            }
            CldPndAppUpgradeUtil.trace("", "收到车机返回的APP信息：" + input);
            SyncFileList.ApkFileInfo apkInfo = new SyncFileList.ApkFileInfo();
            int index = 0;
            apkInfo.ver = arrays[index++];
            if (arrays.length > 2)
            {
                apkInfo.downSize = CldNumber.parseInt(arrays[index++]);
                apkInfo.status = CldNumber.parseInt(arrays[index++]);
            }
            return apkInfo;
        }
        // Project-data entries use the same layout as app entries but produce a ProjectDataInfo.
        if (ProtocolType.PROT_DEVICE_FILES_02 == code
                || ProtocolType.PROT_DEVICE_FILES_12 == code)
        {
            // 专项数据下载信息
            if (arrays.length < 1)
            {
                return null;
            }
            CldPndAppUpgradeUtil.trace("", "收到车机返回的专项数据信息：" + input);
            SyncFileList.ProjectDataInfo proInfo = new SyncFileList.ProjectDataInfo();
            int index = 0;
            proInfo.ver = arrays[index++];
            if (arrays.length > 2)
            {
                proInfo.downSize = CldNumber.parseInt(arrays[index++]);
                proInfo.status = CldNumber.parseInt(arrays[index++]);
            }
            return proInfo;
        }
        if (ProtocolType.PROT_DEVICE_FILES_01 == code)
        {
            // 收到车机返回的地图版本信息
            if (arrays.length < 1)
            {
                return null;
            }
            CldPndAppUpgradeUtil.trace("", "收到车机返回的地图信息：" + input);
            List<SyncFileList.MapFileInfo> mapList = new ArrayList<SyncFileList.MapFileInfo>();
            int index = 0;
            // Layout: a province count, then for each province its number, its city count and six
            // fields per city (number, version, download size, total size, status, push flag).
            int provsCount = CldNumber.parseInt(arrays[index++]);
            for (int i = 0; i < provsCount; i++)
            {
                if (arrays.length - index < 2)
                {
                    return null;
                }
                String provNo = arrays[index++];
                int cityCount = CldNumber.parseInt(arrays[index++]);
                // Checks that all of the province's cities fit before reading them; the cast to
                // long keeps cityCount * 6 from overflowing.
                if (arrays.length - index < (long) cityCount * 6)
                {
                    return null;
                }
                // The province becomes its own entry, listed before its cities, with parentno
                // "-1", an empty version and the city count stored in downSize. Example:
                // "1,44,1,4401,v2,10,20,0,1" gives province 44 (downSize 1, push true because its
                // city count is 1), followed by city 4401 with version v2, download size 10, total
                // size 20, status 0 and push true.
                SyncFileList.MapFileInfo info = new SyncFileList.MapFileInfo();
                info.parentno = "-1";
                info.no = provNo;
                info.ver = "";
                info.downSize = cityCount;
                // 省级条目的可推送标记取自城市数字段
                if (CldNumber.parseInt(arrays[index - 1]) == 1)
                {
                    info.isCanPush = true;
                }
                else
                {
                    info.isCanPush = false;
                }
                mapList.add(info);
                for (int j = 0; j < cityCount; j++)
                {
                    SyncFileList.MapFileInfo mapInfo = new SyncFileList.MapFileInfo();
                    // Each city is linked to its province through parentno.
                    mapInfo.parentno = provNo;
                    mapInfo.no = arrays[index++];
                    mapInfo.ver = arrays[index++];
                    mapInfo.downSize = CldNumber.parseInt(arrays[index++]);
                    mapInfo.totalSize =CldNumber.parseInt(arrays[index++]);
                    mapInfo.status = CldNumber.parseInt(arrays[index++]);
                    if (CldNumber.parseInt(arrays[index++]) == 1)
                    {
                        mapInfo.isCanPush = true;
                    }
                    else
                    {
                        mapInfo.isCanPush = false;
                    }
                    mapList.add(mapInfo);
                }
            }
            return mapList;
        }
        if (ProtocolType.PROT_DEVICE_FILES_11 == code)
        {
            // 收到车机返回的多个专项数据版本信息
            if (arrays.length < 1)
            {
                return null;
            }
            List<SyncFileList.MapFileInfo> fileInfoList = new ArrayList<SyncFileList.MapFileInfo>();
            int index = 0;
            // Layout: a provider count, then a number and a version for each provider, stored as
            // MapFileInfo entries with only no and ver set.
            int providerCount = CldNumber.parseInt(arrays[index++]);
            if (arrays.length < 1 + providerCount * 2)
            {
                return null;
            }
            for (int i = 0; i < providerCount; i++)
            {
                SyncFileList.MapFileInfo info = new SyncFileList.MapFileInfo();
                info.no = arrays[index++];
                info.ver = arrays[index++];
                fileInfoList.add(info);
            }
            return fileInfoList;
        }

        // Any other code, including an unmatched PROT_DEVICE_FILES prefix, gives null.
        return null;
    }

}
