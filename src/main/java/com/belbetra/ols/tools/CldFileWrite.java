/*
 * Writes to files in two ways: write forwards text to CldLog.logToFile using the path fixed at
 * construction, and writeToFile replaces a file's content with a byte array.
 */
package com.belbetra.ols.tools;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件拼接内容输出
 */
public class CldFileWrite {
	// 保存文件路径
	private String path = "";

	/**
	 * 构造函数
	 * 
	 * @param path
	 *            文件保存路径
	 */
	public CldFileWrite(String path) {
		this.path = path;
	}

	/**
	 * 方法：向文件中添加内容
	 */
	public void write(String data) throws IOException {
		// An empty or null path only logs an error, with nothing written and no exception thrown.
		if (TextUtils.isEmpty(path)) {
		    CldLog.e("ols", "CldFileWrite is null!");
			return;
		}
		CldLog.logToFile(path, data, false);
	}
	
    /**
     * 
     * @param path 文件保存路径
     * @param data 要写入的数据
     */
    public void writeToFile(String path, byte[] data){
    	
    	if(TextUtils.isEmpty(path)){
    		// The parameter shadows the path field, which is not read here; an empty argument
    		// falls back to data.dat under the app path.
    		path = CldOlsEnv.getInstance().getAppPath() + "/data.dat";
    	}
    	
        File f = new File(path);
        if(!f.exists()){
        	
        	try {
				// A creation failure is only printed, and opening the stream below then raises its
				// own error.
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        FileOutputStream fos = null;
        try {
            // Opened without the append flag, so existing content is truncated.
            fos = new FileOutputStream(f);
            fos.write(data);
            fos.flush();
            
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	
        	try {
        		if(fos != null){
        			fos.close();
        		}
        		
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
}
