package com.belbetra.navicm.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * CL文件系统封装类
 */
public class CldFileSystem {
	/**
	 * Holds no state; every member is static and forwards to CldFile or CldDirectory.
	 */
	public CldFileSystem(){
	
	}
	/**
	 * 创建新文件（父目录不存在时先创建父目录）
	 * @param szFileName 文件路径
	 * @return  0 成功, 其他值为创建目录或创建文件返回的错误码
	 */
	public static int createNewFile(String szFileName){
		    int iErrorCode;
			File havePathFile = new File(szFileName) ;
		    // The parent directory is created first so CldFile.createNewFile gets an existing
		    // folder. A nonzero code from directory creation is returned as is, and the file is
		    // not attempted.
		    if (!havePathFile.getParentFile().exists()) {
		    	iErrorCode = CldDirectory.createDirectory(havePathFile.getParentFile().toString()) ;
		    	if(iErrorCode != 0){
		    		return iErrorCode ;
		    	}
		    }		
		    iErrorCode = CldFile.createNewFile(szFileName);
		    return iErrorCode;
	}
	/**
	 * 文件复制接口
	 * @param szSrcFileName 源文件名
     * @param szDstFileName 目标文件名
	 * @param cover_control 为 1 时向 CldFile.copyFile 传入 true，否则传入 false
	 * @return 复制结果码
	 */
	public static int copyFile(String szSrcFileName, String szDstFileName,int cover_control){
		boolean b = false ;
		// Only exactly 1 maps to true; every other value, such as 0, 2 or -1, passes false.
		if(cover_control == 1){
			b = true ;
		}
		else {
			b = false ;
		}
		return CldFile.copyFile(szSrcFileName, szDstFileName, b);
	}
	/**
	 * 删除文件接口（或 删除文件夹）
	 * @param file 文件对象
	 * @return 0 删除成功, -1 删除失败
	 */
	public static int deleteFile(File file){
		if (file.exists()) { 
			if (file.isFile()) {
				if(file.delete())//若删除文件成功，返回0
					return 0 ;
			} else if (file.isDirectory()) { 
				// Children are deleted before the folder because File.delete removes only an empty
				// directory. Their results are ignored, so a failed child shows only as -1 from
				// the final delete.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) { 
					deleteFile(files[i]); 
				} 
				if(file.delete())//若删除文件夹成功，返回0
					return 0 ;
			} 
		} 
		// Also returned when the file does not exist.
		return -1 ;
	}
	/**
	 * 文件移动接口
	 * @param SrcPathFileName 源文件路径
	 * @param DstFilePathName 目标文件路径
	 * @return 移动结果码
	 */
	public static int moveFile(String SrcPathFileName,String DstFilePathName){
			return CldFile.moveFile(SrcPathFileName,DstFilePathName);
	}
	/**
	 * 文件压缩接口
     * @param szSrcFile 源文件全路径
     * @param szDstFile 目标文件全路径
	 * @return 压缩结果码
	 */
	public static int compressFile(String szSrcFile, String szDstFile){
			return CldFile.compressFile(szSrcFile,szDstFile);
	}
	/**
	 * 文件解压缩接口
     * @param szSrcFile 源文件全路径
     * @param szDstFile 目标文件全路径
	 * @return 解压结果码
	 */
	public static int uncompressFile(String szSrcFile, String szDstFile){
		return CldFile.unCompressFile(szSrcFile, szDstFile);
	}
	
	/**
	 * 文件是否存在接口
	 * @param cpFileName 源文件路径
	 * @return 1 存在, 0 不存在
	 */
	public static int isFileExist(String cpFileName){
		boolean isExist = CldFile.fileExist(cpFileName) ;
		int isCreatResult = 0;//0表示不存在； 1表示存在
		if(isExist){
			isCreatResult = 1;
		}
		else { 
			isCreatResult = 0 ;
		}
		return isCreatResult ;
	}
	/**
	 * 创建文件夹
	 * @param caFolderPath  用于创建文件目录的完整路径
	 * @return 创建结果码
	 */
	public static int createDirectory(String caFolderPath){
		return CldDirectory.createDirectory(caFolderPath) ;
	}
	/**
	 * 移动文件夹
	 * @param cpSrcDir 源文件夹路径
     * @param cpDstDir 目标文件夹路径
	 * @return 移动结果码
	 */
	public static int moveDirectory(String cpSrcDir, String cpDstDir) {
		return CldDirectory.moveDirectory(cpSrcDir, cpDstDir);
	}
	/**
	 * 复制文件夹
	 * @param cpSrcDir 源文件夹路径
     * @param cpDstDir 目标文件夹路径
	 * @return 复制结果码
	 */
	public static int copyDirectory(String cpSrcDir, String cpDstDir){
		return CldDirectory.copyDirectory(cpSrcDir, cpDstDir) ;
	}
	
	/**
	 * 文件夹是否存在接口
	 * @param caFilePath 文件夹路径
	 * @return 1 存在, 0 不存在
	 */
	public static int isDirectoryExist(String caFilePath){

		boolean isExist = CldDirectory.isDirectoryExist(caFilePath) ;
		int isCreatResult = 0;//0表示不存在； 1表示存在
		if(isExist){
			isCreatResult = 1;
		}
		else { 
			isCreatResult = 0 ;
		}
		return isCreatResult ;
	}
	
	/**
	 * 从stream中复制文件到指定目录下
	 * @param in_stream 输入流
	 * @param in_fileName 目标文件名
	 * @param in_strDestPath 目标目录
	 * @return 是否复制成功
	 */
	public static boolean copyFile(InputStream in_stream, String in_fileName, String in_strDestPath){
		boolean isSuc = false;
		
		try {
			File file = new File(in_strDestPath);
			if (!file.exists()) {
				// mkdir creates only the last level of in_strDestPath, so its parent must already
				// exist.
				file.mkdir();
			}

			File paraPathFile = new File(in_strDestPath + File.separator
					+ in_fileName);
			// An existing target is replaced, so the output never keeps bytes from an older file.
			if (paraPathFile.exists()) {
				paraPathFile.delete();
				paraPathFile.createNewFile();
			}

			int nCounter = 0;
			byte[] FileData = new byte[1024];

			BufferedInputStream inBin = new BufferedInputStream(in_stream);

			FileOutputStream writeImg = new FileOutputStream(in_strDestPath
					+ File.separator + in_fileName);
			BufferedOutputStream writeBin = new BufferedOutputStream(writeImg);

			// Copies in 1024-byte chunks and writes only the nCounter bytes read. For example,
			// 2500 bytes are written as 1024, 1024 and 452.
			nCounter = inBin.read(FileData);
			while (nCounter != -1) {
				writeBin.write(FileData, 0, nCounter);
				nCounter = inBin.read(FileData);
			}

			// Closing writeBin flushes its buffer. Closing inBin also closes the caller's
			// in_stream.
			writeBin.close();
			writeImg.close();
			inBin.close();

			// Set only after every close succeeds. Any exception leaves false.
			isSuc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return isSuc;
	}
	/** 
	 * 将文件移动（重命名）到指定目录下，文件名不变
	 * @param fromFile 待移动的文件
	 * @param destDirPath 目标目录
	 * @return boolean 如果成功返回true,否则返回false 
	 */   
	public static boolean moveFile(File fromFile, String destDirPath)   
	       throws IOException  {   
	    // This renames: after success the source is gone from its old path.
	    // renameTo reports failure as false, not as an exception.
	    File f_dst = new File(destDirPath+File.separator+fromFile.getName());   
	    return fromFile.renameTo(f_dst);   
	}   
	/***********************************************************************************
	 * 名称：public static boolean findFileInDirectory()
	 * 功能：查看指定目录下是否存在指定文件
	 * 输入参数：
	 *        @param dirPath 路径名 
     *        @param fileName 文件名 
	 * 返回值：boolean 如果存在返回true,否则返回false 
	 ************************************************************************************/
	public static boolean findFileInDirectory(File dirPath, String fileName) {  
		boolean isExist = false;
		
        // listFiles gives null when dirPath is not a readable directory, which yields false.
        File[] files = dirPath.listFiles();  
        if(files != null)
        {
            for (int i = 0; i < files.length; i++) {  
                // Matches regular files only, with a case-sensitive exact name, and does not
                // search subdirectories.
                if (files[i].isFile() && files[i].getName().equals(fileName)) {  
                	isExist = true;
                    break;
                }
            } 
        }
        
        return isExist;  
	}
}
