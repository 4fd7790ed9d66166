/*
 * Sends the older layer's K message requests: each request method builds a map from
 * CldBllKMessage's common map, runs the blocking get on CldOlsThreadPool and reports the error
 * code and any parsed messages to the single listener, or to a per-call IRecEggMsg for area
 * messages. Missing replies or replies without data become empty lists through list. eggCells
 * records the grid cells whose area messages were requested; isInEggsArea reads it, recEggsMsg
 * fills it and dropAreaEggs empties it, all under the instance lock.
 */
package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldBllKMessage;
import com.belbetra.ols.bll.CldBllKMessage.ProtMessages;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The older layer's K messages: sharing a place or a route, the message history, read marks and
 * the area messages ("eggs"). Results reach the listener from a worker thread.
 */
public class CldKMessageAPI {
	/** 彩蛋区域的格子，坐标单位 */
	private static final long EGG_CELL = 100000;
	private static CldKMessageAPI instance;
	/**
	 * Read on the worker thread when a reply arrives; while it is null, share and history results
	 * are dropped.
	 */
	private ICldKMessageListener listener;
	/** 已经取过彩蛋的格子 */
	private final Set<String> eggCells = new HashSet<String>();

	private CldKMessageAPI() {
	}

	public static synchronized CldKMessageAPI getInstance() {
		if (instance == null) {
			instance = new CldKMessageAPI();
		}
		return instance;
	}

	public void setCldKMessageListener(ICldKMessageListener listener) {
		this.listener = listener;
	}

	private static Map<String, Object> pubMap() {
		return CldBllKMessage.getInstance().pubMap();
	}

	/** 分享地点 to targetType (1 user, 2 device). */
	public void sendSharePoiMsg(final CldSapKMParm.SharePoiParm poi, final int targetType) {
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// The map is built on the worker thread, so poi is read when the task runs, not
				// when the call is made.
				Map<String, Object> map = pubMap();
				// Module 1 here and 2 in sendShareRouteMsg tell place and route shares apart on
				// the same endpoint.
				map.put("module", 1);
				map.put("receiveobject", targetType);
				map.put("name", poi.getName());
				map.put("poi", poi.getPoi());
				map.put("targetkuid", poi.getKuid());
				CldSapReturn ret = new CldSapReturn();
				CldBllKMessage.getInstance().get("kmessage_create_terminal_message.php", map, ProtBase.class, ret);
				if (listener != null) {
					listener.onSendPoiResult(ret.errCode);
				}
			}
		});
	}

	/** 分享路线 to targetType (1 user, 2 device). */
	public void sendShareRouteMsg(final CldSapKMParm.ShareRouteParm route, final int targetType) {
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = pubMap();
				map.put("module", 2);
				map.put("receiveobject", targetType);
				map.put("name", route.getName());
				map.put("start", route.getStart());
				map.put("end", route.getEnd());
				map.put("routepoint", route.getRoutePoint());
				map.put("avoidpoint", route.getAvoidPoint());
				map.put("conditioncode", route.getConditionCode());
				map.put("avoidcondition", route.getAvoidCondition());
				map.put("type", route.getType());
				map.put("mapver", route.getMapVer());
				map.put("targetkuid", route.getKuid());
				CldSapReturn ret = new CldSapReturn();
				CldBllKMessage.getInstance().get("kmessage_create_terminal_message.php", map, ProtBase.class, ret);
				if (listener != null) {
					listener.onSendRouteResult(ret.errCode);
				}
			}
		});
	}

	/** 最新的消息 of a type. */
	public void recLastestMsgHistory(final String messagetype) {
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = pubMap();
				map.put("messagetype", messagetype);
				CldSapReturn ret = new CldSapReturn();
				ProtMessages prot = CldBllKMessage.getInstance().get(
						"kmessage_receive_latest_termial_history.php", map, ProtMessages.class, ret);
				if (listener != null) {
					// maxlength falls back to 0 when no reply was parsed.
					listener.onRecLastestMsgHistoryResult(ret.errCode, prot != null ? prot.maxlength : 0,
							list(prot), messagetype);
				}
			}
		});
	}

	/** 比lastId新的消息 */
	public void recNewMsgHistory(final String messagetype, final int offset, final int length, final long lastId,
			final long lastTime) {
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				CldSapReturn ret = new CldSapReturn();
				ProtMessages prot = CldBllKMessage.getInstance().get("kmessage_receive_new_termial_history.php",
						historyMap(messagetype, offset, length, lastId, lastTime), ProtMessages.class, ret);
				if (listener != null) {
					listener.onRecNewMsgHistoryResult(ret.errCode, list(prot));
				}
			}
		});
	}

	/** 比lastId旧的消息 */
	public void recOldMsgHistory(final String messagetype, final int offset, final int length, final long lastId,
			final long lastTime) {
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				CldSapReturn ret = new CldSapReturn();
				ProtMessages prot = CldBllKMessage.getInstance().get("kmessage_receive_old_termial_history.php",
						historyMap(messagetype, offset, length, lastId, lastTime), ProtMessages.class, ret);
				if (listener != null) {
					listener.onRecOldMsgHistoryResult(ret.errCode, list(prot));
				}
			}
		});
	}

	/**
	 * Shared by the new and old history requests, which differ only in endpoint and callback.
	 */
	private static Map<String, Object> historyMap(String messagetype, int offset, int length, long lastId,
			long lastTime) {
		Map<String, Object> map = pubMap();
		map.put("messagetype", messagetype);
		map.put("offset", offset);
		map.put("length", length);
		map.put("lastid", lastId);
		map.put("lasttime", lastTime);
		return map;
	}

	private static List<CldSapKMParm> list(ProtMessages prot) {
		// Never returns null: a missing reply or null data gives a fresh empty list.
		return prot != null && prot.data != null ? prot.data : new ArrayList<CldSapKMParm>();
	}

	/** 标记已读 */
	public void upMsgReadStatus(final List<CldSapKMParm> msgs) {
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// Ids are comma-joined, e.g. messages 7 and 9 give "7,9"; the request's result is
				// not reported to any listener.
				StringBuilder ids = new StringBuilder();
				for (CldSapKMParm m : msgs) {
					ids.append(ids.length() > 0 ? "," : "").append(m.getMessageId());
				}
				Map<String, Object> map = pubMap();
				map.put("messageids", ids.toString());
				CldBllKMessage.getInstance().get("kmessage_up_read_status.php", map, ProtBase.class,
						new CldSapReturn());
			}
		});
	}

	/** Whether the area messages of the point's cell have not been fetched yet. */
	public synchronized boolean isInEggsArea(long x, long y) {
		// True means the point's cell has not been requested yet.
		return !eggCells.contains(cell(x, y));
	}

	/** 区域消息 at a point; the point's cell counts as fetched. */
	public void recEggsMsg(final int regionCode, final long x, final long y, final IRecEggMsg eggListener) {
		// The cell is marked before the request is sent, so a pending or failed request still
		// counts as fetched until dropAreaEggs runs.
		synchronized (this) {
			eggCells.add(cell(x, y));
		}
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = pubMap();
				map.put("regioncode", regionCode);
				map.put("x", x);
				map.put("y", y);
				CldSapReturn ret = new CldSapReturn();
				ProtMessages prot = CldBllKMessage.getInstance().get("kmessage_download_message.php", map,
						ProtMessages.class, ret);
				// With a null eggListener the reply is fetched and then discarded.
				if (eggListener != null) {
					eggListener.onRecEggsMsg(ret.errCode, list(prot));
				}
			}
		});
	}

	/** Forgets which cells had their area messages, so they are fetched again. */
	public synchronized void dropAreaEggs(boolean all) {
		// Clears the whole set whatever all is, so every cell will be requested again.
		eggCells.clear();
	}

	private static String cell(long x, long y) {
		// Integer division groups points into cells, e.g. x 11350000 and y 2250000 give "113_22";
		// division truncates toward zero, so -99999 through 99999 all land in cell 0.
		return (x / EGG_CELL) + "_" + (y / EGG_CELL);
	}

	public interface ICldKMessageListener {
		void onSendPoiResult(int errCode);

		void onSendRouteResult(int errCode);

		void onRecLastestMsgHistoryResult(int errCode, int maxLength, List<CldSapKMParm> list, String messagetype);

		void onRecNewMsgHistoryResult(int errCode, List<CldSapKMParm> list);

		void onRecOldMsgHistoryResult(int errCode, List<CldSapKMParm> list);
	}

	public interface IRecEggMsg {
		void onRecEggsMsg(int errCode, List<CldSapKMParm> list);
	}
}
