/*
 * Static directory helpers built on java.io.File that report 0 for success and -1 for failure
 * instead of throwing. Deletion and copying recurse through child entries and stop at the first
 * failure, leaving any work already done in place. Copying hands each regular file to
 * CldFile.copyFile with overwriting allowed, so existing target files are replaced. getInstance
 * lazily creates an unsynchronized singleton, although every operation is static.
 */
package com.belbetra.navicm.util;

import java.io.File;

/**
 * 操作目录IO
 *
 */
class CldDirectory
{
	
	// 单例模式
	private static CldDirectory mCldDirectory = null;
	private CldDirectory()
	{
		
	}
	
	public static CldDirectory getInstance()
	{
		if (mCldDirectory == null)
		{
			mCldDirectory = new CldDirectory();
		}
		return mCldDirectory;
	}
	
	/**
	 * 创建目录(如果本身就存在，也返回成功)
	 * 
	 * @param directoryPath:目录路径
	 * 
	 * @return 0:成功，-1:失败
	 */
	protected static int createDirectory(String directoryPath)
	{
		int result = -1;
		if (directoryPath != null)
		{
			File file = new File(directoryPath);
			// Only existence is checked, so an existing regular file at the path also returns 0.
			if (file.exists())
			{
				result = 0;
			}
			else
			{
				// mkdirs also creates any missing parent directories.
				if (file.mkdirs())
				{
					result = 0;
				}
			}
		}
		return result;
	}
	
	/**
	 * 删除目录(如果本身就不存在，也返回成功！)
	 * 
	 * @param directoryPath:目录路径
	 * 
	 * @return 0:成功，-1:失败
	 */
	protected static int deleteDirectory(String directoryPath)
	{
		File tempFile;
		int result = -1;
		if (directoryPath == null)
		{
			return result;
		}
		
		File file = new File(directoryPath);
		if (file.exists())
		{
			// list() gives bare names, so each child path is rebuilt by joining with
			// File.separator.
			String[] strFileNameList = file.list();
			for (int fileIndex = 0; fileIndex < strFileNameList.length; fileIndex++)
			{
				StringBuilder strPath = new StringBuilder(directoryPath).append(File.separator).append(strFileNameList[fileIndex]);
				tempFile = new File(strPath.toString());
				if (tempFile.isDirectory())
				{
					// A nested failure returns at once; entries deleted before it stay deleted.
					result = deleteDirectory(strPath.toString());
					if (result != 0)
					{
						return result;
					}
				}
				else
				{
					if (!tempFile.delete())
					{
						return -1;
					}
				}
			}
			// The directory itself is deleted last because File.delete fails on a non-empty
			// directory.
			if (!file.delete())
			{
				result = -1;
			}
			else
			{
				result = 0;
			}
		}
		else
		{
			// 文件不存在，返回成功
			result = 0;
		}
		return result;
	}
	
	/**
	 * 移动目录(整个目录内容以及其所包含的子目录全部移动)
	 * 
	 * @param srcPath:目录路径
	 * @param dstPath:目标路径
	 * 
	 * @return 0:成功，-1:失败
	 */
	protected static int moveDirectory(String srcPath, String dstPath)
	{
		int result = -1;
		if (srcPath == null || dstPath == null)
		{
			return result;
		}
		File file = new File(srcPath);
		if (file.exists())
		{
			File tempFile = new File(dstPath);
			// A single rename with no copy fallback; if renameTo refuses, for example across file
			// systems, the result stays -1 and the source is untouched.
			if (file.renameTo(tempFile))
			{
				result = 0;
			}
		}	
		return result;
	}
	
	/**
	 * 复制目录(整个目录内容以及其所包含的子目录全部复制)
	 * 
	 * @param srcPath:目录路径
	 * @param dstPath:目标路径
	 * 
	 * @return 0:成功，-1:失败
	 */
	protected static int copyDirectory(String srcPath, String dstPath)
	{
		String tmpSrcPath;
		String tmpDstPath;
		
		int nRet = -1;
		if (srcPath == null || dstPath == null)
			return nRet;

		// 检测源目录的合法性
		File srcFile = new File(srcPath);
		if (!srcFile.exists())
			return nRet;

		// 检测目标路径的合法性
		File dstFile = new File(dstPath);
		if (!dstFile.exists())
		{
			// mkdir creates one level only, so the parent of dstPath must already exist; in
			// recursive calls it was just created by the caller.
			if (!dstFile.mkdir())
				return nRet;
		}

		String[] files = srcFile.list();
		for (int i = 0; i < files.length; i++)
		{
			tmpSrcPath = new StringBuilder(srcPath).append(File.separator).append(files[i]).toString();
			tmpDstPath = new StringBuilder(dstPath).append(File.separator).append(files[i]).toString();
			File temp = new File(tmpSrcPath);
			if (temp.isDirectory())
			{
				nRet = copyDirectory(tmpSrcPath, tmpDstPath);
				if (nRet != 0)
					return nRet;
			}
			else
			{
				// Passing false means an existing destination file is deleted and replaced.
				nRet = CldFile.copyFile(tmpSrcPath, tmpDstPath, false);
				if (nRet != 0)
					return nRet;
			}
		}
		// An empty source directory still succeeds, leaving an empty target directory.
		nRet = 0;
		return nRet;
	}
	
	/**
	 * 检测目录是否存在
	 * 
	 * @param directoryPath:目录路径		
	 * 
	 * @return true:存在，false:不存在
	 */
	protected static boolean isDirectoryExist(String directoryPath)
	{
		boolean bExist = false;
		if (directoryPath != null)
		{
			// exists() is true for regular files too, so a file path also reports true.
			File file = new File(directoryPath);
			if (file.exists())
			{
				bExist = true;
			}
		}
		return bExist;
	}
}
