/*
 * Keeps one process-wide list of PlaceNewsinfo records for the one-key-call feature and saves it
 * to, or loads it from, a per-user file. SetUserNewsReadFIlePath must be called first, because
 * read and write both return false while the static path is null. Writing stores a record count
 * followed by each record through Java serialization, and reading clears the list and rebuilds it
 * in that same order. DeleteMyRouteMsg clears the list and the path and removes the AKeyCall
 * directory, which also holds CldMyRouteNews's file.
 */
package com.belbetra.navicm.util;

import com.belbetra.navicm.appframe.NaviAppCtx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***********************************************************************************
 * 名称：CldMyPlaceNews
 * 功能说明：一键呼叫的消息内容，主要为地点信息
 ***********************************************************************************/
public class CldMyPlaceNews implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 mywholenews 为我的地点消息列表
	 */
	private static ArrayList<CldMyNewsgroup.PlaceNewsinfo> mywholenews = new ArrayList<CldMyNewsgroup.PlaceNewsinfo>(); //我的地点信息列表
	/**
	 mynewssavepath 为我的地点信息保存的路径 
	 */
	private static String mynewssavepath = null;     //我的地点信息保存和读取的文件路径
	/*******************************************************************************
	 * 方法名：GetWholeNewsList
	 * 功能说明：获取我得数据列表
	 *
	 * @return 返回我的地点信息列表
	 ******************************************************************************/
	public static List<CldMyNewsgroup.PlaceNewsinfo> GetWholeNewsList()
	{
		// Returns the live static list, not a copy, so entries a caller adds or removes are
		// exactly what the next WriteMyHoleNewsToFile call saves.
		return mywholenews;
	}
	/*******************************************************************************
	 * 方法名：WriteMyHoleNewsToFile
	 * 功能说明：将我的地点信息保存到相应的文件中
	 *
	 * @return 保存是否成功
	 ******************************************************************************/
	public static boolean WriteMyHoleNewsToFile()
	{
		if(mynewssavepath == null)
		{
			return false ;
		}
		File myroutefile = new File(mynewssavepath);
		 if(myroutefile == null)
	    {
	    	return false ;
	    }
	    ObjectOutputStream out = null;
	    try
	    {
	        // Creating the parent folders first lets a new user's folder appear on the first save;
	        // without them, the FileOutputStream below would throw an IOException and the method
	        // would return false.
	        if (!myroutefile.getParentFile().exists())
	        {
	        	myroutefile.getParentFile().mkdirs();
	        }
	        if (!myroutefile.exists())
	        {
	        	myroutefile.createNewFile();
	        }
	        out = new ObjectOutputStream(new FileOutputStream(myroutefile));
	        // The count goes before the records so the reader knows how many readObject calls to
	        // make; an empty list stores only a count of 0.
	        int HoleNewsNum = mywholenews.size();
	        out.writeInt(HoleNewsNum);
	        for (int i = 0; i < HoleNewsNum; i++)
	        {
	        	
	        	out.writeObject(mywholenews.get(i));
	        }       
	        out.flush();
	    } 
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        return false;
	    }
	    finally
	    {
	    	try
	    	{
	    		if (null != out)
	    		{
	    			out.close();
	            }
	    	}
	    	catch (IOException e)
	        {
	                e.printStackTrace();
	        }
	 	}
	    return true;
	}
	/*******************************************************************************
	 * 方法名：SetUserNewsReadFIlePath
	 * 功能说明：将我的地点信息保存的路径重定义一下
	 *
	 * @param userName （用户名）
	 ******************************************************************************/
	public static void SetUserNewsReadFIlePath(String userName)
	{
		if(userName==null||userName.length()==0)
		{
			mynewssavepath = null ;
		}
		else
		{
			// For user "abc" this gives getAppPath() + "/user/AKeyCall/abc/MyPlaceNews.cld", in
			// the same folder as CldMyRouteNews's file.
			mynewssavepath = NaviAppCtx.getAppPath()+"/"+"user"+"/AKeyCall/"+userName+"/"+"MyPlaceNews.cld" ;
		}
	}
	/*******************************************************************************
	 * 方法名：DeleteMyRouteMsg
	 * 功能说明：将一键呼叫目录下的所有数据全部删除
	 ******************************************************************************/
	public static void DeleteMyRouteMsg()
	{
		String temppath = NaviAppCtx.getAppPath()+"/"+"user"+"/AKeyCall" ;
		// Afterwards the path is cleared until SetUserNewsReadFIlePath is
		// called again.
		mynewssavepath = null ;
		mywholenews.clear() ;
		File file = new File(temppath) ;
		if(file.exists() && file.isDirectory())
		{
			// Removing the shared directory also removes route files, but CldMyRouteNews keeps its
			// own in-memory list and path.
			ShareMethod.deleteFile(file) ;
		}
	}
	/*******************************************************************************
	 * 方法名：ReadMyHoleNewsFromFile
	 * 功能说明：从我的地点信息保存的文件中读取我的地点信息
	 *
	 ******************************************************************************/
	public static boolean ReadMyHoleNewsFromFile()
	{
		if(mynewssavepath == null)
		{
			return false ;
		}
	    // The list is cleared only after the path check, so a null path keeps the old entries,
	    // while a missing or empty file leaves the list empty.
	    mywholenews.clear() ;
		File myroutefile = new File(mynewssavepath);
	    if(myroutefile == null)
	    {
	    	return false ;
	    }
	    try
	    {
	    	if (!myroutefile.exists())
	    	{
	    		return false;
	    	}
	    	FileInputStream in = new FileInputStream(myroutefile);
	    	// A zero-length file is rejected here because the ObjectInputStream constructor reads
	    	// a stream header and would throw on an empty stream.
	    	if(in.available() == 0)
	    	{
	    		in.close();
	    		return false ;
	    	}
	        ObjectInputStream objfile = new ObjectInputStream(in);
	        try
	        {
	        	int HoleNewsNum = objfile.readInt();
	        	for (int i = 0; i < HoleNewsNum; i++)
	        	{
	        		CldMyNewsgroup.PlaceNewsinfo tempplaceNewsinfo = (CldMyNewsgroup.PlaceNewsinfo) objfile.readObject();
	        		if(tempplaceNewsinfo != null)
	        		{
	        			mywholenews.add(tempplaceNewsinfo);
	        		}
	                
	        	}
	        }
	        catch (ClassNotFoundException e)
	        {
	        	// A record of an unknown class ends the loop early; the records read so far stay
	        	// in the list, and the method still returns true.
	        	e.printStackTrace();
	        }
	        if(objfile!=null)
            {
	           objfile.close();
	        }
	        
	    } 
	    catch (IOException e)
	    {
	    	// Any IOException, including a truncated file, sends the whole AKeyCall directory (the
	    	// files of every user) to ShareMethod.deleteFile and resets the path and the list.
	    	DeleteMyRouteMsg() ;
	    	e.printStackTrace();
	    	return false;
	    }
	    return true;

	}
	
}
