/*
 * Uploads files over a TCP socket with a line-based handshake, streaming file data in chunks that
 * carry CRC32 trailers. Each upload runs on CldTask, opens the shared socket and streams on
 * demand, and sends "Content-Length=...;filename=...;\r\n". It then writes the file in 1024-byte
 * reads, closes each chunk with its CRC and waits for "OK", then sends "end_crc=" plus the
 * whole-file CRC and "finish". send, uploadChunkData and retry all read a reply of at most 30
 * bytes and count it as success only if it contains "OK". close() nulls the shared socket fields,
 * so the next upload reconnects.
 */
package com.belbetra.cm.misc.hud.misc;

import android.util.Log;

import com.belbetra.log.CldLog;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class UploadUtils {

    /**
     * Values returned by send: 1 means every try got a reply without "OK".
     */
    public final int retryStatus = 1;// 重传
    public final int successStatus = 0;// 成功
    /**
     * Returned by send when writing or reading throws; it ends the retry loop at once.
     */
    public final int errorStatus = -1;// 错误
    /**
     * Used both for the number of tries in send and for the number of chunk resends in
     * uploadChunkData.
     */
    private int retryCount = 3;// 最多重传3次
    /**
     * Buffer size for every file read, so a chunk of 1024 full reads is about 1 MiB.
     */
    private int readBuffer = 1024; // 读文件缓冲区
    /**
     * Followed on the wire by the 4 CRC bytes of the whole file.
     */
    public final String END_Commend = "end_crc=";
    public final String FINISH_Commend = "finish";
    public final String DELETE_Commend = "delete";
    public final String START_Commend = "start";
    /**
     * Connection state shared by both upload methods, send, retry and close; it is created only
     * when socket is null and cleared by close().
     */
    Socket socket = null;
    InputStream stream = null;
    OutputStream outStream = null;
    /**
     * Fed by the CheckedInputStream, so after the read loop it holds the CRC of every byte read
     * from the current file.
     */
    private CRC32 fileCrc32; // 计算整个文件的CRC
    /**
     * Covers only the bytes since begin; uploadData and append(byte[], int, CRC32) both update it,
     * and it is replaced after each acknowledged chunk.
     */
    private CRC32 chunkCrc32; // 用于计算当前片的crc

    /**
     * 上传文件
     */
    public void uploadFile(final File uploadFile, final String host, final int port, final UploadCallBack callBack) {

        // Runs off the caller's thread; callBack gets onUploadInit, then onUploadSize after each
        // read, then exactly one of onSuccess, onFailed or onNetWorkError, except when fewer bytes
        // are read than the length given at the start.
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                // 循环次数
                int count = 1;
                // 需要真正传输的数据
                int realBytes = 0;
                // 实际传输的数据
                int itemBytes;
                try {
                    // The length is cast to int, so it is only exact for files below 2 GiB.
                    int size = (int) uploadFile.length();
                    String fileName = uploadFile.getName();
                    callBack.onUploadInit(fileName, size);
                    // 创建Socket，上传至服务器
                    String initMsg = "Content-Length=" + size + ";filename=" + fileName + ";\r\n";
                    if (socket == null) {
                        socket = new Socket(host, port);
                        // 100-second read timeout here, against 10 seconds in the multi-file
                        // upload.
                        socket.setSoTimeout(100 * 1000);
                        outStream = socket.getOutputStream();
                        stream = socket.getInputStream();
                    }
                    // 第一步 发送上传文件的长度，请求建立一条通道
                    if (0 == send(initMsg.getBytes())) {
                        fileInputStream = new FileInputStream(uploadFile);
                        // 根据字节流来计算
                        fileCrc32 = new CRC32();
                        CheckedInputStream checkedInputStream = new CheckedInputStream(fileInputStream, fileCrc32);
                        byte[] buffer = new byte[readBuffer];

                        // 用于计算每块的crc
                        chunkCrc32 = new CRC32();

                        // 每一块开始的位置
                        int begin = 0;

                        // Reads of 1024 bytes: every 1024th read, or the read that reaches size,
                        // closes a chunk with a CRC and waits for "OK"; all other reads go out
                        // raw. Example: a 2500-byte file reads 1024, 1024 and 452; the first two
                        // go through uploadData and the third, with realBytes 2500 equal to size,
                        // goes through uploadChunkData with a CRC over all 2500 bytes.
                        while ((itemBytes = checkedInputStream.read(buffer)) != -1) {
                            realBytes = realBytes + itemBytes;
                            if (count % 1024 == 0) {
                                System.out.println("count==" + count);
                                if (!uploadChunkData(realBytes, itemBytes, buffer, begin, uploadFile)) {
                                    callBack.onFailed();
                                    return;
                                }
                                // A fresh CRC and a new begin are only needed when more data
                                // follows; begin marks where retry must reread the file from.
                                if (size > realBytes) {
                                    // 如果没有传送完，这块crc要重置
                                    chunkCrc32 = new CRC32();
                                    begin = realBytes;
                                }
                            } else if (size != realBytes) { // 如果没到最后
                                uploadData(itemBytes, buffer);
                            } else { // 到了最后
                                System.out.println("count1111==" + count);
                                if (!uploadChunkData(realBytes, itemBytes, buffer, begin, uploadFile)) {
                                    callBack.onFailed();
                                    return;
                                }
                            }
                            count++;
                            callBack.onUploadSize(realBytes);
                        }
                        // 文件传输结束
                        if (realBytes == size) {
                            byte[] endCrc = append(END_Commend, fileCrc32);
                            if (send(endCrc) == 0) {
                                // 3.发送结束标志
                                if (send(FINISH_Commend.getBytes()) == 0) {
                                    callBack.onSuccess();
                                } else {
                                    callBack.onFailed();
                                }
                            } else {
                                callBack.onFailed();
                            }
                        }
                    } else {
                        callBack.onFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onNetWorkError();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every path, so the socket is never reused by a later call.
                    close();
                }

            }
        });
    }

    /**
     * 上传多个文件
     */
    public void uploadFile(final List<File> uploadFileList, final String host, final int port, final UploadCallBack callBack) {
        // Sends several files over one connection: each file gets its own header, chunks and
        // end_crc, files after the first are preceded by "start", and "finish" is sent only once
        // after the last file.
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                // 循环次数
                int count;
                // 实际传输的数据
                int itemBytes;
                // 需要真正传输的数据
                int realBytes;
                try {
                    int fileNum = uploadFileList.size();
                    // Sum of the sizes of the files already sent, so progress is cumulative; with
                    // files of 3000 and 2000 bytes, reading 500 bytes of the second reports 3500.
                    int contentLen = 0;
                    File uploadFile;
                    for (int fileCount = 0; fileCount < fileNum; fileCount++) {
                        uploadFile = uploadFileList.get(fileCount);
                        count = 1;
                        realBytes = 0;
                        // Adds the previous file's size at the start of each file after the first.
                        if (fileCount >= 1) {
                            contentLen += (int) uploadFileList.get(fileCount - 1).length();
                        }
                        if (fileCount > 0) {
                            // The "start" command must be acknowledged before the next file's
                            // header is sent; otherwise the whole batch stops with onFailed.
                            if (send(START_Commend.getBytes()) != 0) {
                                callBack.onFailed();
                                return;
                            } else {
                                Log.e("start", uploadFile.getName() + "   upload start");
                            }

                        }
                        int size = (int) uploadFile.length();
                        String fileName = uploadFile.getName();
                        callBack.onUploadInit(fileName, size);
                        // 创建Socket，上传至服务器
                        String initMsg = "Content-Length=" + size + ";filename=" + fileName + ";\r\n";
                        // 连接服务器
                        if (socket == null) {
                            socket = new Socket(host, port);
                            socket.setSoTimeout(10 * 1000);
                            outStream = socket.getOutputStream();
                            stream = socket.getInputStream();
                        }
                        // 第一步 发送上传文件的长度，请求建立一条通道
                        if (0 == send(initMsg.getBytes())) {
                            fileInputStream = new FileInputStream(uploadFile);
                            fileCrc32 = new CRC32();
                            /**
                             * 根据字节流来计算
                             */
                            CheckedInputStream checkedInputStream = new CheckedInputStream(fileInputStream, fileCrc32);
                            byte[] buffer = new byte[readBuffer];
                            // 用于计算每块的crc
                            chunkCrc32 = new CRC32();

                            // 每一块开始的位置
                            int begin = 0;

                            // Same chunking as the single-file upload, with count, realBytes and
                            // begin reset for each file.
                            while ((itemBytes = checkedInputStream.read(buffer)) != -1) {
                                realBytes = realBytes + itemBytes;
                                if (count % 1024 == 0) {
                                    if (!uploadChunkData(realBytes, itemBytes, buffer, begin, uploadFile)) {
                                        callBack.onFailed();
                                        return;
                                    }
                                    if (size > realBytes) {
                                        // 如果没有传送完，这块crc要重置
                                        chunkCrc32 = new CRC32();
                                        begin = realBytes;
                                    }
                                } else if (size != realBytes) { // 如果没到最后
                                    uploadData(itemBytes, buffer);
                                } else { // 到了最后
                                    System.out.println("count1111==" + count);
                                    if (!uploadChunkData(realBytes, itemBytes, buffer, begin, uploadFile)) {
                                        callBack.onFailed();
                                        return;
                                    }
                                }
                                count++;
                                callBack.onUploadSize(contentLen + realBytes);
                            }

                            // 文件传输结束
                            if (realBytes == size) {
                                byte[] endCrc = append(END_Commend, fileCrc32);
                                // A failed end CRC stops the whole batch, so no later file and no
                                // "finish" are sent.
                                if (send(endCrc) != 0) {
                                    callBack.onFailed();
                                    return;
                                }
                                Log.e("success", uploadFile.getName() + "   uploadSuccess");
                            }
                        } else {
                            callBack.onFailed();
                            return;
                        }
                    }
                    // 3.发送结束标志
                    if (send(FINISH_Commend.getBytes()) == 0) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onNetWorkError();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    close();
                }

            }
        });
    }

    public void cancelUploadFile() {
        // Sends the text "jv_cancel" encoded as UTF-16 little-endian without a byte-order mark,
        // then closes the connection without waiting for other uploads.
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                byte[] buffer = null;
                try {
                    byte[] temp = "jv_cancel".getBytes("UnicodeLittleUnmarked");
                    if (temp.length > 0) {
                        buffer = new byte[temp.length];
                        System.arraycopy(temp, 0, buffer, 0, temp.length);
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                send(buffer);
                close();
            }
        });
    }
    /**
     * 采用字节流
     * @param realBytes
     * @param itemBytes
     * @param buffer
     * @param begin
     * @param uploadFile
     * @return
     * @throws IOException
     */
    private boolean uploadChunkData(int realBytes, int itemBytes, byte[] buffer, int begin, File uploadFile) throws IOException {
        // Closes a chunk: append adds this last read to chunkCrc32 and follows it with the 4 CRC
        // bytes, then one reply is read. If the reply lacks "OK", the whole chunk is resent from
        // begin up to retryCount times, reusing the CRC already computed.
        int len = itemBytes;
        byte[] temp = append(buffer, len, chunkCrc32);

        // 发送数据
        outStream.write(temp);
        outStream.flush();

        // 接收服务器端响应
        byte[] serverResponse = new byte[30];
        // 读取服务器返回信息
        stream.read(serverResponse);
        if (!new String(serverResponse).contains("OK")) { // 如果错误 重传

            // 默认重传3次，如果3次都是校验错误，返回失败
            boolean isSuccess = false;

            // chunkCrc32 is not updated again here; it already covers the whole chunk, so its
            // value is reused as the trailer for each resend.
            byte[] crc32 = Hex.hexStringToBytes(Integer.toHexString((int) chunkCrc32.getValue()));

            // 不足4字节高位补零
            int length = crc32.length;// 获取crc32长度
            byte[] temp2 = crc32;
            // A short result is right-aligned in 4 bytes; 3 bytes are copied to offset 1, leaving
            // byte 0 as zero.
            if (length < 4) {
                temp2 = new byte[4];
                System.arraycopy(crc32, 0, temp2, 4 - length, length);
            }

            for (int i = 0; i < retryCount; i++) {
                // 重传
                if (retry(socket, outStream, stream, uploadFile, temp2, begin, realBytes)) {
                    isSuccess = true;
                    break;
                }
            }
            // False only if every resend got a reply without "OK" or threw.
            return isSuccess;
        } else {
            System.out.println("块成功");
            return true;
        }
    }

    /**
     * 采用字节流计算crc校验
     *
     * @throws IOException
     */
    private void uploadData(int itemBytes, byte[] buffer) throws IOException {
        // Sends one read with no trailer and no reply check, adding its bytes to the open chunk's
        // CRC first so the trailer sent later covers them.
        byte[] temp;
        int len;
        temp = buffer;
        len = itemBytes;
        // 计算校验
        chunkCrc32.update(temp, 0, len);
        // 发送数据
        outStream.write(temp, 0, len);

        outStream.flush();
    }

    /**
     * 指令拼装crc 采用 直接指定前面部分
     *
     * @return
     */
    public byte[] append(byte[] b, int len, CRC32 crc) {
        // Updates the caller's CRC with these len bytes before reading it, so the trailer covers
        // both earlier updates and this last piece.
        crc.update(b, 0, len);
        byte[] crc32 = Hex.hexStringToBytes(Integer.toHexString((int) crc.getValue()));
        System.out.println("crc32=" + Hex.bytesToHexString(crc32));
        // 不足4字节高位补零
        int length = crc32.length;// 获取crc32长度
        byte[] crc1 = crc32;
        if (length < 4) {
            crc1 = new byte[4];
            System.arraycopy(crc32, 0, crc1, 4 - length, length);
        }
        int length2 = crc1.length;
        // Result is the first len bytes of b followed by the 4 CRC bytes; for len 452 that is 456
        // bytes.
        byte[] bytes = new byte[len + length2];
        System.arraycopy(b, 0, bytes, 0, len);
        System.arraycopy(crc1, 0, bytes, len, length2);
        return bytes;
    }

    /**
     * 指令拼装crc
     *
     * @return
     */
    public byte[] append(String end, CRC32 crc) {
        // Unlike the other append, this one does not update crc; it only reads its current value,
        // here the CRC of the whole file.
        byte[] crc32 = Hex.hexStringToBytes(Integer.toHexString((int) crc.getValue()));
        // 不足4字节高位补零
        int length = crc32.length;// 获取crc32长度
        byte[] crc1 = crc32;
        if (length < 4) {
            crc1 = new byte[4];
            System.arraycopy(crc32, 0, crc1, 4 - length, length);
        }
        int length2 = crc1.length;
        // Uses the platform default charset for the command text.
        byte[] bytes = end.getBytes();
        int length3 = bytes.length;
        byte[] buf = new byte[length3 + length2];
        System.arraycopy(bytes, 0, buf, 0, length3);
        System.arraycopy(crc1, 0, buf, length3, length2);
        return buf;
    }

    /**
     * 向socket发送数据,如果失败直接重传，3次失败取消传输跳出
     *
     * @param temp
     * @return 0 成功 1 重传 -1 错误
     */
    public int send(byte[] temp) {
        // Writes the same bytes again on each try until a reply contains "OK" or an exception
        // occurs, up to retryCount tries. Returns 0 on success, -1 on an exception and 1 when all
        // tries got other replies.
        int code = 0;
        for (int i = 0; i < retryCount; i++) {
            try {
                // 发送数据
                outStream.write(temp);
                outStream.flush();
                // 接收服务器器端响应
                byte[] serverResponse = new byte[30];
                // 读取服务器返回信息
                stream.read(serverResponse);
                if (!new String(serverResponse).contains("OK")) { // 如果错误 重传
                    code = retryStatus;
                } else {
                    code = successStatus;
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = errorStatus;
            }
            // A retry status loops again; success and error both stop at once.
            if (code == successStatus || code == errorStatus) {
                break;
            }

        }
        return code;
    }

    /**
     * 从begin处重新发送当前块，最后一包附带crc
     */
    public boolean retry(Socket socket, OutputStream os, InputStream is, File uploadFile, byte[] temp2, int begin, int realBytes) {
        // Rereads the file from begin in 1024-byte reads and writes each one, until the read that
        // ends exactly at realBytes. That read gets the 4-byte temp2 CRC appended, and the
        // server's reply for it decides the result. The socket parameter is not used.
        boolean isSuccess;
        RandomAccessFile br = null;
        try {
            br = new RandomAccessFile(uploadFile, "r");
            // begin is the file offset where the failed chunk started, set by the caller after the
            // previous acknowledged chunk.
            br.seek(begin);
            byte[] buffer = new byte[readBuffer];
            byte[] temp;
            int len;
            while ((len = br.read(buffer)) != -1) {
                begin += len;
                // Only the read whose end offset equals realBytes carries the CRC; if no read ends
                // exactly there, the loop runs to end of file and false is returned.
                if (begin == realBytes) {
                    byte[] tempBuffer = new byte[len + 4];
                    System.arraycopy(buffer, 0, tempBuffer, 0, len);
                    System.arraycopy(temp2, 0, tempBuffer, len, 4);
                    temp = tempBuffer;
                    os.write(temp);
                    os.flush();
                    // 接收服务器器端响应
                    byte[] serverResponse = new byte[30];
                    // 读取服务器返回信息
                    is.read(serverResponse);
                    if (!new String(serverResponse).contains("OK")) { // 如果错误 重传
                        isSuccess = false;
                        CldLog.i("重传块失败");
                        return isSuccess;
                    } else {
                        isSuccess = true;
                        CldLog.i("重传块成功");
                        return isSuccess;
                    }
                }
                temp = buffer;
                os.write(temp);
                os.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after an exception or when end of file comes without matching realBytes.
        return false;
    }

    /**
     * Closes the output stream, input stream and socket in that order, nulling each so a later
     * upload opens a new connection; close errors are printed and ignored.
     */
    public void close() {
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outStream = null;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    /**
     * 获取目录下的文件
     */
    public List<File> getFileList(String path) {

        // Returns only the plain files directly inside path, not those in subfolders. The result
        // is null if the directory does not exist or has no entries, and empty if it holds only
        // subdirectories.
        List<File> fileList = null;
        File dir = new File(path);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                // The list is created lazily on the first entry, which is why an empty directory
                // yields null rather than an empty list.
                if (fileList == null) {
                    fileList = new ArrayList<File>();
                }
                if (!file.isDirectory()) {
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }
}
