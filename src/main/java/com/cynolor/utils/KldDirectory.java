/*
 * Folder operations on java.io.File that return 0 for success and -1, or a nonzero code passed up
 * from a nested call, for failure. Deletion and copying recurse depth first and stop at the first
 * failure, leaving entries already deleted or copied as they are. Files are copied through
 * KldFile.copyFile.
 */
package com.cynolor.utils;

import java.io.File;

public class KldDirectory {
	
	//int :0 mean successed, - 1 mean failed
	public static int createFolder(String strFolderPath){
		if(strFolderPath == null){
			return -1;
		}
		
		File file = new File(strFolderPath);
		// Any existing path counts as success, even a plain file. mkdirs also creates missing
		// parents.
		if(file.exists())
			return 0;
		if(file.mkdirs() == false)
			return -1;
		return 0;
	}
	
	//int :0 mean successed, - 1 mean failed
	public static int deleteFolder(String strFolderPath){
		if(strFolderPath == null){
			return -1;
		}
		
		File file = new File(strFolderPath);
		// A missing folder counts as already deleted.
		if(file.exists() == false)
			return 0;
		
		String[] strFileNameList = file.list();
		for(int i = 0;i < strFileNameList.length;i++){
			String strPath = strFolderPath + File.separator + strFileNameList[i];
			File tempFile = new File(strPath);  
			// Subfolders are emptied first because File.delete fails on a non-empty directory.
			if(tempFile.isDirectory()){
				int nRet = deleteFolder(strPath);
				if(nRet != 0){
					return nRet;
				}
			}
			else{
				boolean bSuc =  tempFile.delete();
				if(bSuc == false){
					return -1;
				}
			}				
		}
		
		boolean bSuc =  file.delete();
		if( bSuc == false){
			return -1;
		}
		return 0;
	}
	
	
	
	//0: sucess other :error
	public static int moveFolder(String srcPath, String dstPath){
		if(srcPath == null || dstPath == null){
			return -1;
		}
		
		File srcFile = new File(srcPath);
		if(!srcFile.exists()){
			return -1;
		}
		
		File dstFile = new File(dstPath);
		
		// This is one rename, so a move across file systems can fail and return -1 instead of
		// copying.
		boolean bSucess = srcFile.renameTo(dstFile);  
		if (!bSucess)  {
			return -1;
		}	
		
		return 0;
	}
	
	//0:sucess, otherwise fail
	public static int copyFolder(String srcPath, String dstPath){
		if(srcPath == null || dstPath == null){
			return -1;
		}
		
		File srcFile = new File(srcPath);
		if(!srcFile.exists())
			return -1;
		File dstFile = new File(dstPath);
        // mkdir creates only this one level, so the destination's parent must already exist.
        // Deeper levels are created by the recursive calls.
        if (!dstFile.exists() && !dstFile.mkdir()) {
           return -1;
        }
        String[] strFileNameList = srcFile.list();
        for (int i = 0; i < strFileNameList.length; i++) {  
        	String tmpSrcPath = srcPath + File.separator + strFileNameList[i];
        	String tmpDstPath = dstPath + File.separator + strFileNameList[i];
        	File tmpSrcFile = new File(tmpSrcPath);
            if (tmpSrcFile.isDirectory()) {
                int nRet = copyFolder(tmpSrcPath, tmpDstPath);
                if(nRet != 0) {
                	System.out.println(tmpSrcPath + "  " + tmpDstPath + "  dir");
                	return nRet;
                }
            } else {
            	int nRet = KldFile.copyFile(tmpSrcPath,tmpDstPath, false);
            	if(nRet != 0) {
                	return nRet;
                }
            }  
        } 
        
        return 0;
	}
	
	/**
	 * True for any existing path, folder or not.
	 */
	public static boolean folderExist(String strFolderPath){
		if(strFolderPath == null){
			return false;
		}
		
		File file = new File(strFolderPath);
		return file.exists();
	}
}
