/*
 * Keeps one process-wide list of RouteNewsinfo trip records and saves it per user, together with
 * the last one-key-call ID held by CldCallNaviUtil. After SetUserNewsReadFIlePath sets the path,
 * WriteMyHoleNewsToFile writes the ID, a record count and then each record. ReadMyHoleNewsFromFile
 * reads these back in the same order, restores a non-empty ID into CldCallNaviUtil and refills the
 * list. The file sits beside CldMyPlaceNews's file in the same user folder, and DeleteMyRouteMsg
 * removes that shared AKeyCall directory.
 */
package com.belbetra.navicm.util;

import com.belbetra.cm.online.api.CldCallNaviUtil;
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
 * 名称：CldMyRouteNews
 * 功能说明：一键呼叫的消息内容，主要为行程信息
 ***********************************************************************************/
public class CldMyRouteNews implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 mywholenews 为我的行程新闻列表
	 */
	private static ArrayList<CldMyNewsgroup.RouteNewsinfo> mywholenews = new ArrayList<CldMyNewsgroup.RouteNewsinfo>(); //我的行程信息列表
	/**
	 mynewssavepath 为我的行程信息保存的路径 
	 */
	private static String mynewssavepath = null;     //我的行程信息保存和读取的文件路径
	/*******************************************************************************
	 * 方法名：GetWholeNewsList
	 * 功能说明：获取我得数据列表
	 *
	 * @return 返回我的行程信息列表
	 ******************************************************************************/
	public static List<CldMyNewsgroup.RouteNewsinfo> GetWholeNewsList()
	{
		// Hands out the live list itself; callers change it in place and then call
		// WriteMyHoleNewsToFile to save it.
		return mywholenews;
	}
	/*******************************************************************************
	 * 方法名：WriteMyHoleNewsToFile
	 * 功能说明：将我的行程信息保存到相应的文件中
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
	        // mkdirs creates every missing level, for example both AKeyCall and the user folder on
	        // a first save.
	        if (!myroutefile.getParentFile().exists())
	        {
	        	myroutefile.getParentFile().mkdirs();
	        }
	        if (!myroutefile.exists())
	        {
	        	myroutefile.createNewFile();
	        }
	        // FileOutputStream truncates any old content, so a completed write leaves only the
	        // current ID, count and records in the file.
	        out = new ObjectOutputStream(new FileOutputStream(myroutefile));
	        String LastAKeyCallID= CldCallNaviUtil.GetmLastAKeyCallID() ;
	        // 读取时总是先读这一项，因此即使为空也要写入
	        out.writeObject(LastAKeyCallID);//写入最后一个usercallID
	        
	        // The count lets the reader loop a fixed number of times; with an empty list the file
	        // holds just the ID and a count of 0.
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
	 * 功能说明：将我的行程信息保存的路径重定义一下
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
			// For user "abc" this gives getAppPath() + "/user/AKeyCall/abc/MyRouteNews.cld", next
			// to MyPlaceNews.cld.
			mynewssavepath = NaviAppCtx.getAppPath()+"/"+"user"+"/AKeyCall/"+userName+"/"+"MyRouteNews.cld" ;
		}
	}
	/*******************************************************************************
	 * 方法名：DeleteMyRouteMsg
	 * 功能说明：将与我的行程信息有关的所有数据全部删除
	 ******************************************************************************/
	public static void DeleteMyRouteMsg()
	{
		String temppath = NaviAppCtx.getAppPath()+"/"+"user"+"/AKeyCall" ;
		// Afterwards no path is set, so read and write return false until SetUserNewsReadFIlePath
		// is called again.
		mynewssavepath = null ;
		mywholenews.clear() ;
		File file = new File(temppath) ;
		if(file.exists() && file.isDirectory())
		{
			// The shared directory also holds place files, but CldMyPlaceNews's in-memory list and
			// path stay as they were.
			ShareMethod.deleteFile(file) ;
		}
	}
	/*******************************************************************************
	 * 方法名：ReadMyHoleNewsFromFile
	 * 功能说明：从我的行程信息保存的文件中读取我的行程信息
	 *
	 ******************************************************************************/
	public static boolean ReadMyHoleNewsFromFile()
	{
		if(mynewssavepath == null)
		{
			return false ;
		}
	    // Cleared after the path check, so a null path keeps the old list, while a missing or
	    // empty file leaves it empty.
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
	    	// An empty file is refused before the ObjectInputStream is built, since its
	    	// constructor would throw while reading the stream header.
	    	if(in.available() == 0)
	    	{
	    		in.close();
	    		return false ;
	    	}
	        ObjectInputStream objfile = new ObjectInputStream(in);
	        try
	        {
	        	// Read first to match the write order; a null or empty ID is skipped so it does
	        	// not replace the value CldCallNaviUtil already holds.
	        	String LastAKeyCallID = (String) objfile.readObject();//最后一个userCallID
	        	if(LastAKeyCallID!=null && LastAKeyCallID.length()>0)
	        	{
	        		CldCallNaviUtil.SavemLastAKeyCallID(LastAKeyCallID) ;
	    	    }
	        	int HoleNewsNum = objfile.readInt();
	        	for (int i = 0; i < HoleNewsNum; i++)
	        	{
	        		CldMyNewsgroup.RouteNewsinfo tempplaceNewsinfo = (CldMyNewsgroup.RouteNewsinfo) objfile.readObject();
	        		if(tempplaceNewsinfo != null)
	        		{
	        			mywholenews.add(tempplaceNewsinfo);
	        		}
	                
	        	}
	        }
	        catch (ClassNotFoundException e)
	        {
	        	// An unknown record class stops the loop; the records read so far are kept, and
	        	// the method still returns true.
	        	e.printStackTrace();
	        }
	        if(objfile!=null)
            {
	           objfile.close();
	        }
	        
	    } 
	    catch (IOException e)
	    {
	    	// A truncated or unreadable file, or a serialVersionUID mismatch, sends the whole
	    	// AKeyCall directory, including every user's place file, to ShareMethod.deleteFile,
	    	// and clears this class's path and list.
	    	DeleteMyRouteMsg() ;
	    	e.printStackTrace();
	    	return false;
	    }
	    return true;

	}
	
}
