/*
 * Appends text records to a .txt file under the app path. createFile must run first, because it
 * sets the shared static filePath that writeTxtFile uses. setTxtContent formats a record as
 * comma-separated key=value pairs.
 */
package com.belbetra.cm.util;

import android.text.TextUtils;

import com.belbetra.navicm.appframe.NaviAppCtx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * 操作TXT文件的类
 */
public class CldTxtFileUtil {
	/**
	 * Shared by both file methods; empty until createFile runs, and replaced each time it runs
	 * with another name.
	 */
	public static String filePath = "";

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static boolean createFile(String fileName) throws Exception {
		// For a name of log the path becomes the app path followed by /log.txt.
		filePath = NaviAppCtx.getAppPath() + "/" + fileName +".txt" ;
		File file = new File(filePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even when creation failed, since the exception is only printed.
		return true;
	}

	/**
	 * 写入String到txt
	 * 
	 * @param newStr
	 * @return
	 * @throws IOException
	 */
	public static boolean writeTxtFile(String newStr) throws IOException {
		// The new line always ends with CRLF, while existing lines are rejoined with the platform
		// line separator.
		String filein = newStr + "\r\n";
		String temp = "";

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		FileOutputStream fos = null;
		PrintWriter pw = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			StringBuffer buf = new StringBuffer();

			// Reads the whole file into memory and then rewrites it in full, so the cost grows
			// with the file size.
			for (int j = 1; (temp = br.readLine()) != null; j++) {
				buf = buf.append(temp);
				buf = buf.append(System.getProperty("line.separator"));
			}
			buf.append(filein);

			// Opening the output stream truncates the file, which is why the contents are read
			// completely first.
			fos = new FileOutputStream(file);
			pw = new PrintWriter(fos);
			pw.write(buf.toString().toCharArray());
			pw.flush();
			return true;
		} catch (IOException e) {
			throw e;
		} finally{
			if (pw != null) {
				pw.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (br != null) {
				br.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

	public static String setTxtContent(int sourceType,String name,String kCode,String dateTime,String kfiend) {
		String content = "";
		// kfriend is appended only when it is non-empty; for example (1, "a", "k", "t", null)
		// gives sourcetype=1,name=a,kcode=k,datetime=t.
		if(!TextUtils.isEmpty(kfiend)){
			content = content + "sourcetype=" + sourceType + ",name=" + name + ",kcode=" + kCode + ",datetime=" + dateTime + ",kfriend="+ kfiend;
		}else{
			content = content + "sourcetype="+sourceType + ",name=" + name + ",kcode=" + kCode + ",datetime=" + dateTime;
		}
		return content;
	}
}
