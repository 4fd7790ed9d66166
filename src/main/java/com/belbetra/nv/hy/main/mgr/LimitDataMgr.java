/*
 * Keeps per-route limit results (RouteAttInfo) in a sparse array keyed by route index, tracks
 * which index is selected, and runs queued tasks on a dedicated handler thread. createLmt analyses
 * a route through LmtAnalizor and stores the result, moving any previous entry to a history slot
 * so that recoverLastLmt can restore it. The array is guarded by mAttArrayLock, while analysis,
 * reparsing and reset share mParseLmtLock so they do not run at the same time. Lookups fall back
 * to the shared attEmpty record when an index is missing.
 */
package com.belbetra.nv.hy.main.mgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.belbetra.nv.hy.base.CalRParam;
import com.belbetra.nv.hy.base.DLimit;
import com.belbetra.nv.hy.base.DisLimitObject;
import com.belbetra.nv.hy.base.HyDefineT;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.base.RLimitExt;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.LmtAnalizor;
import com.belbetra.nv.hy.utils.DebugUtil;

import java.util.List;

public class LimitDataMgr extends HyObject {

	/**
	 * 索引管理
	 */
	public LimitDataMgr() {
		// The thread must be started before getLooper is called, because an unstarted
		// HandlerThread has no looper to hand out.
		mHandlerThread.start();
		msgHandler = new MsgHandler(mHandlerThread.getLooper());
	}
	
	
	public static final class MSG{
		public static final int HID_GETUIDS=1;
		public static final int HID_GETRPDIS=2;
	}
	
	/**
	 * Queues obj to run on the handler thread after delayDt ms, but only when obj.uid equals the
	 * taskid of the selected entry's parameters. It returns 0 when queued, and -3 when the handler
	 * or obj is null or the uid does not match.
	 */
	public int sendMsgTask(int what,HyDefineT.MsgUParam obj,int delayDt){
		if(msgHandler==null || obj==null){
			return -3;
		}

		RouteAttInfo posAtt = getIndexAtt(nSelect);
		if(posAtt!=null && posAtt.cpara.taskid==obj.uid){
			Message m = msgHandler.obtainMessage();
			m.what = what;
			m.obj = obj;
			msgHandler.sendMessageDelayed(m, delayDt);
			return 0;
		}else{
			return -3;
		}
	}
	
	public void cancleMsgTask(int msgid){
		if(msgHandler!=null)msgHandler.removeMessages(msgid);
	}

	public void switchTo(int idx) {
		synchronized (mAttArrayLock) {
			nSelect = idx;
		}
	}

	/**
	 * @param idx
	 *            负数表示当前选中的索引
	 * @return
	 */
	public RouteAttInfo getIndexAtt(int idx) {
		synchronized (mAttArrayLock) {
			// A negative idx means the selected index, so getIndexAtt(-1) with nSelect 6 reads
			// slot 6.
			idx = idx >= 0 ? idx : nSelect;
			return attInfos.indexOfKey(idx) >= 0 ? attInfos.get(idx) : attEmpty;
		}
	}

	private void setAtt(int idx, RouteAttInfo att) {
		synchronized (mAttArrayLock) {
			// Before an entry is overwritten, the old one is copied to idx + offset; for example,
			// idx 2 is kept at slot 7, so one previous result per index survives.
			if (attInfos.indexOfKey(idx) >= 0) {
				int hisIdx = getHisIndex(idx);
				attInfos.put(hisIdx, attInfos.get(idx));
			}
			attInfos.put(idx, att);
		}
	}

	private void clearAttArrays() {
		synchronized (mAttArrayLock) {
			if (attInfos.size() > 0)
				attInfos.clear();
		}
	}

	private int getHisIndex(int idx) {
		return getHisIndex(idx, 1);
	}

	private int getHisIndex(int idx, int bakId) {
		// The history slot is bakId * offset + idx, with bakId forced to at least 1; idx 0 with
		// bakId 2 gives slot 10.
		bakId = bakId <= 0 ? 1 : bakId;
		return (bakId * offset) + idx;
	}

	/**
	 * Copies the selected index's history entry back into the selected slot and clears its cancel
	 * flag. If no history exists, the shared empty record is the one modified and stored. The
	 * setAtt call also moves the current entry into the history slot.
	 */
	public RouteAttInfo recoverLastLmt() {
		int nHisIdx = getHisIndex(nSelect);
		RouteAttInfo att = getIndexAtt(nHisIdx);
		att.bRouteCancled = false;
		setAtt(nSelect, att);
		return att;
	}

	/**
	 * 
	 * @param calpara
	 *            其中 idx 为建立限行的ID索引
	 * @return
	 */
	public RouteAttInfo createLmt(CalRParam calpara) {
		int idx = calpara.idx;
		RouteAttInfo posAtt = attEmpty;
		long t1 = System.currentTimeMillis();
		StringBuilder b = new StringBuilder(128);
		b.append("createLmt start").append(":r_idx=").append(idx);
		DebugUtil.log("hy268_performance", b.toString());
		mHyEnv.calpara = calpara;
		// In mode 1, the selection moves to index 6 and LmtAnalizor builds the result under the
		// parse lock, falling back to attEmpty carrying calpara. In other modes, index 0 is
		// selected and attEmpty itself takes calpara. Either way, the result is stored under
		// calpara.idx, not under the selected index.
		if (mHyEnv.cal_mode == 1) {
			switchTo(6);
			synchronized (mParseLmtLock) {
				posAtt = LmtAnalizor.analize(calpara);
				if(posAtt==null) {
					attEmpty.cpara = calpara;
					posAtt = attEmpty;
				}
			}
		}else{
			switchTo(0);
			posAtt.cpara = calpara;
		}
		setAtt(idx, posAtt);
		nCreatCnts ++;
		lLastCreateTick = System.currentTimeMillis();
		b.setLength(0);
		t1 = System.currentTimeMillis()-t1;
		b.append("createLmt end").append(":valid=").append(posAtt.valid())
				.append(",kill=").append(t1).append(" ms");
		DebugUtil.log("hy268_performance", b.toString());
		return posAtt;
	}

	/**
	 * 重新解析路线限行，解析过程需要互斥，避免多线程重复解析。
	 * 
	 * @param posAtt
	 */
	public List<RouLimitObject> reparseRouteLimit(RouteAttInfo posAtt) {
		// Holding the parse lock keeps a reparse from overlapping the analysis in createLmt or a
		// resetLmt. Only a non-null result counts as a successful reparse.
		synchronized (mParseLmtLock) {
			long t = System.currentTimeMillis();
			DebugUtil.log("hy268_performance", "reparseRouteLimit start");
			List<RouLimitObject> objs = LmtAnalizor.reparseRouteLimit(posAtt);
			if (objs != null) {
				nReparseCnts ++;
			}
			DebugUtil.log(
					"hy268_performance",
					"reparseRouteLimit end: kill="
							+ (System.currentTimeMillis() - t));
			return objs;
		}
	}

	public boolean parseDisLimit(DisLimitObject obj) {
		return defautAnzor.parseDisLimit(obj);
	}

	public boolean isDLimitValid(DisLimitObject iObj, DLimit oLmt) {
		return defautAnzor.isDLimitValid(iObj, oLmt);
	}

	public RLimitExt parsePolyByIndex(int index) {
		return defautAnzor.parsePolyByIndex(index);
	}

	/**
	 * 刷新当前选中路线的限行
	 * 
	 * @return
	 */
	public int refreshRLimit() {
		RouteAttInfo posAtt = getIndexAtt(nSelect);
		return posAtt == null ? 0 : posAtt.assistor().refresh();
	}

	public void resetLmt() {
		// Taking the parse lock first waits for any running analysis or reparse to finish before
		// the array, history slots included, is emptied.
		synchronized (mParseLmtLock) {
			clearAttArrays();
		}
	}

	public RouteAttInfo forEmptyAtt() {
		return attEmpty;
	}

	public void clearRoute() {
		// Only flags the selected entry as cancelled and stamps the time; the entry stays stored
		// until resetLmt clears the array.
		RouteAttInfo posAtt = getIndexAtt(nSelect);
		if (posAtt != null) {
			synchronized (mUidBufferLock) {
				posAtt.bRouteCancled = true;
			}
			synchronized (mParseLmtLock) {
				lLastCancleTick = System.currentTimeMillis();
			}
		}
	}
	
	public String getDebugInfo(){
		StringBuilder b = new StringBuilder(128);
		b.append("nSelect").append(nSelect).append(",attInfos.size()=").append(attInfos.size())
		.append(",nCreatCnts=").append(nCreatCnts)
		.append(",lLastCreateTick=").append(lLastCreateTick)
		.append(",nReparseCnts=").append(nReparseCnts);
		return b.toString();
	}

	private HandlerThread mHandlerThread = new HandlerThread("att_thread_handler");
	private MsgHandler msgHandler;
	/**
	 * Starts at 6, the index that createLmt selects in mode 1.
	 */
	private int nSelect = 6;
	/**
	 * The gap between a route index and its history slot.
	 */
	private static final int offset = 5;
	private int nCreatCnts = 0;		//累计创建次数
	private int nReparseCnts = 0;		//累计重新解析成功次数
	private long lLastCreateTick = 0;		//最后一次创建路线的时间,ms
	private long lLastCancleTick = 0;
	private SparseArray<RouteAttInfo> attInfos = new SparseArray<RouteAttInfo>();
	private LmtAnalizor defautAnzor = new LmtAnalizor();
	private RouteAttInfo attEmpty = new RouteAttInfo();

	private class MsgHandler extends Handler {
		public MsgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs the task's func on the att_thread_handler thread; a message whose obj is not a
			// MsgUParam is only passed on to the base handler.
			if (msg.obj != null && msg.obj instanceof HyDefineT.MsgUParam) {
				HyDefineT.MsgUParam obj = (HyDefineT.MsgUParam) msg.obj;
				if (obj.func != null) {
					obj.func.run();
				}
			}
			super.handleMessage(msg);
		}

	}
}
