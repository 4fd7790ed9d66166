/*
 * Keeps the point list loaded from CldNorvitia and picks which points to show in the current map
 * view. It also holds the feature's on/off switch and opens CldModeF14 for a point.
 * getNorvitiaInfo loads the points once and records their bounding box, then filters by the
 * screen's world rectangle on every call. At zoom level 4 and above it also thins the points on a
 * tile grid, reusing that result until the level changes or the map moves far. All of this state
 * is static and shared by every caller.
 */
package com.belbetra.cm.misc.norvitia;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;
import com.belbetra.norvitia.CldNorvitia;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;

import java.util.LinkedList;
import java.util.List;

public class CldNorvitiaApi {
	private static List<CldNorvitiaInfo> m_lstNorvitiaInfo = null;
	private static long mlx = 0;
	private static long mly = 0;
	private static long mrx = 0;
	private static long mry = 0;
	
	/**
	 * 获取当前屏幕范围内的显示点，范围外返回null
	 */
	public static List<CldNorvitiaInfo> getNorvitiaInfo() {
		// Loads only once. After the first call the list exists even if the native call fails or
		// returns no points, so loading is never retried and the bounding box stays at 0,0,0,0.
		if (m_lstNorvitiaInfo == null) {
			m_lstNorvitiaInfo = new LinkedList<CldNorvitiaInfo>();
			Integer iNum = new Integer(0);
			int iBufNum = 500;
			// The native call fills a buffer of 500 pre-created entries.
			CldNorvitiaInfo[] arrInfo = new CldNorvitiaInfo[iBufNum];
			for (int i = 0; i < iBufNum; i++)
			    arrInfo[i] = new  CldNorvitiaInfo();
			
			if (0 == CldNorvitia.getNorvitiaInfo(arrInfo, iNum) && iNum.intValue() > 0) {
				// The bounding box starts at the first point and widens with each further one.
				mlx = arrInfo[0].x;
				mly = arrInfo[0].y;
				mrx = arrInfo[0].x;
				mry = arrInfo[0].y;
				m_lstNorvitiaInfo.add(arrInfo[0]);
				
				for (int i = 1; i < iNum.intValue(); i++) {
					m_lstNorvitiaInfo.add(arrInfo[i]);
					mlx = arrInfo[i].x < mlx ? arrInfo[i].x : mlx;
					mly = arrInfo[i].y < mly ? arrInfo[i].y : mly;
					mrx = arrInfo[i].x > mrx ? arrInfo[i].x : mrx;
					mry = arrInfo[i].y > mry ? arrInfo[i].y : mry;						
				}
			}
		}
		
		if (m_lstNorvitiaInfo != null) {			
			// The comparisons below treat rect[0] (top-left pixel) as the minimum and rect[1]
			// (bottom-right pixel) as the maximum on both axes.
			HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0L, 0L,
					HFModesManager.getScreenWidth() - 1,
					HFModesManager.getScreenHeight() - 1);			

			// 范围外直接返回null
			if (rect[1].getX() < mlx || rect[0].getX() > mrx
					|| rect[1].getY() < mly || rect[0].getY() > mry) {
				return null;
			}
			
			int level = CldMapApi.getZoomLevel();
			List<CldNorvitiaInfo> showList = new LinkedList<CldNorvitiaInfo>();			
			// Below level 4, every point strictly inside the screen is shown, with no thinning.
			if (level < 4) {
				for (CldNorvitiaInfo its : m_lstNorvitiaInfo) {
					if (its.x > rect[0].getX() && its.x < rect[1].getX() 
						   && its.y > rect[0].getY() && its.y < rect[1].getY()){
					    	  showList.add(its);
					}
				}				
			}else {		
				long lx = rect[0].getX(), rx = rect[1].getX();
				long ly = rect[0].getY(), ry = rect[1].getY();
				HPDefine.HPWPoint cen = CldMapApi.getMapCenter();				
				// Rebuilds the thinned list only when the level changed, or the center moved more
				// than one screen width or height since the last build. Otherwise the cached list
				// is filtered again. mLevel starts at 0, so the first call at level 4 or above
				// always builds.
				if (mLevel != level
						|| Math.abs(mLastCen.getX() - cen.getX()) > rx - lx
						|| Math.abs(mLastCen.getY() - cen.getY()) > ry - ly) {
					
					 if (m_lstMapNorvitia == null)
					 {
						 m_lstMapNorvitia = new LinkedList<CldNorvitiaInfo>();
					 }
					 m_lstMapNorvitia.clear();
					
					int ntile = 0;
					boolean bBreak = false;
					long k = 1;
					// inc is the world width of 128 pixels, e.g. a 1280-pixel screen spanning
					// 12800 world units gives inc 1280.
					long inc = (rect[1].getX() - rect[0].getX()) * 128
							/ HFModesManager.getScreenWidth();
					// Counts grid cells over the screen plus margin: at 10 cells across and 10
					// down, n is 13*13 = 169.
					long n = ((rx - lx) / inc + 3) * ((ry - ly) / inc + 3);
					byte[] tile = new byte[(int) n];
					HPDefine.HPLRect tileR[] = new HPDefine.HPLRect[(int) n];
					// Lays out square cells of side inc starting one cell before the screen edges;
					// the ntile check stops once the buffer is full.
					for (long x = lx - inc; x < rx + inc; x += inc) {
						for (long y = ly - inc; y < ry + inc; y += inc) {
							if(ntile >= n) {
								bBreak = true;
								break;
							}
							tileR[ntile] = new HPDefine.HPLRect();
							tileR[ntile].setLeft(x);
							tileR[ntile].setTop(y);
							tileR[ntile].setRight(x + inc);
							tileR[ntile].setBottom(y + inc);
							ntile++;
						}
						
						if(true == bBreak) {
							break;
						}					
					}
					
					CldLog.i("getNorvitiaInfo buffer: " + n + ", tile num: " + ntile);
					
					n = ntile;
					// Each cell takes at most k (1) point: tile counts the points taken, so the
					// first matching point in list order wins its cell.
					for (ntile = 0; ntile < n; ++ntile) {
						for (CldNorvitiaInfo its : m_lstNorvitiaInfo) {
							if (tile[ntile] < k) {
								lx = (int) tileR[ntile].getLeft();
								ly = (int) tileR[ntile].getTop();
								rx = (int) tileR[ntile].getRight();
								ry = (int) tileR[ntile].getBottom();
								// Bounds are strict, so a point lying exactly on a cell edge
								// matches no cell and is dropped.
								if (its.x > lx && its.x < rx && its.y > ly
										&& its.y < ry) {		
									m_lstMapNorvitia.add(its);
									tile[ntile]++;									
								}
							}
						}
					}
					
					// Stored after the build so the next call can compare against it.
					mLevel = level;
					mLastCen = cen;
					
					CldLog.d("getNorvitiaInfo level: " + level + ", tile num: " + n);
				}
				
				//过滤屏幕范围外的点
				for (CldNorvitiaInfo its : m_lstMapNorvitia) {
					if (its.x > rect[0].getX() && its.x < rect[1].getX() 
						   && its.y > rect[0].getY() && its.y < rect[1].getY()){
						showList.add(its);
					}
				}
			}
			
			CldLog.d("getNorvitiaInfo num: " + showList.size());
			return showList;
		}
		
		return null;
	}
	
	/**
	 * State of the last thinning build, read only at level 4 and above.
	 */
	private static int mLevel = 0;
	private static HPDefine.HPWPoint mLastCen = new HPDefine.HPWPoint();
	private static List<CldNorvitiaInfo> m_lstMapNorvitia = null;
	
	/**
	 * Read once when the class loads. setSupportNorvitia changes only memory until saveNj_status
	 * stores it.
	 */
	private static boolean m_bSupportNorvitia = CldSetting
			.getBoolean("m_bSupportNorvitia", false);// 是否启用njits功能，保存在CldSetting中
	
	public static boolean isSupportNorvitia() {
		return m_bSupportNorvitia;
	}
	
	public static void setSupportNorvitia(boolean bEnable) {
		m_bSupportNorvitia = bEnable;
	}
	
	public static String getDirectionDesc(int direct) {
		// An unknown code yields just the prefix, because getDirectByNum returns an empty string
		// for it.
		return "方向：" + getDirectByNum(direct);
	}
	
	public static void showNorvitiaVideo(Context mContext, CldNorvitiaInfo itsInfo) {
		// Does nothing for a null context, and only shows a toast when the network is down.
		if (mContext == null)
			return;
		
		if (!CldNaviUtil.isNetConnected()) {
			Toast.makeText(mContext, R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
			return;
		}	    
	    
		Intent intent = new Intent();
		intent.putExtra("DISPLAY_NAME", itsInfo.Name);
		// POINTNO is stored before the strip below, so CldModeF14 receives the number unchanged.
		intent.putExtra("POINTNO", itsInfo.No);
		
		// Strips the first four characters whenever "0000" occurs anywhere, e.g. "00001234"
		// becomes "1234" and "12340000" becomes "0000". The result is written back into itsInfo.
		if (itsInfo.No.contains("0000")) {
			itsInfo.No = itsInfo.No.substring(4);
		}
		
		// Builds the form CldModeF14 parses back, e.g. "/monitorpic/1234.jpg".
		intent.putExtra("imageUrl", "/monitorpic/" + itsInfo.No + ".jpg");
		intent.putExtra("DIRECTION", getDirectByNum(itsInfo.direct));
		HFModesManager.addMode(intent, CldModeF14.class);	
	}
	
	private static String getDirectByNum(int direct) {
		// Codes 1 to 8 map to the eight direction pairs; any other code gives an empty string.
		String desc = "";
		switch (direct) {
		case 1:
			desc += "东向西";
			break;
		case 2:
			desc += "西向东";
			break;
		case 3:
			desc += "南向北";
			break;
		case 4:
			desc += "北向南";
			break;
		case 5:
			desc += "东南向西北";
			break;
		case 6:
			desc += "西北向东南";
			break;
		case 7:
			desc += "东北向西南";
			break;
		case 8:
			desc += "西南向东北";
			break;
		default:
			break;
		}
		return desc;
	}
	
	public static void saveNj_status() {
		// Stores the in-memory flag under the same key that is read at class load.
		CldSetting.put("m_bSupportNorvitia", m_bSupportNorvitia);
	}
	
	public static boolean isVideoPointArea(HPDefine.HPWPoint pos) {
		boolean bInRange = false;
		long x = pos.getX();
		long y = pos.getY();
		// Inclusive bounds test of the world coordinates against a fixed rectangle.
		if (x >= 427221700 && x <= 428691314 && y >= 113045442 && y <= 117121650) {
			bInRange = true;
		}
		return bInRange;
	}
}
