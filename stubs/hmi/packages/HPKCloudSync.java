// Part of the stand-in for the native navigation engine's Java binding (HPCommonAPI.updateKCloud,
// getKCloudUpdatingStatus): the engine's K cloud sync. For the logged-in account it merges the
// engine's favourite places (1), history and cloud destinations (4), favourite routes (32),
// often-used places (64), the user's own shared maps (8192), the collected shared maps (16384) and
// the places of the own shared maps (32768) with the cloud store of the K cloud server (svr_kc):
// what the store has and the engine lacks comes down, what the engine has and the store lacks
// goes up. Each type's result is kept for getKCloudUpdatingStatus and told to the application as
// engine message 1036 (type, 32), as the engine does.
package hmi.packages;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.gson.JsonArray;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;
import com.belbetra.gson.JsonParser;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

final class HPKCloudSync {
	static final int ADDRESS = 1;
	static final int HISTORY = 4;
	static final int ROUTE = 32;
	static final int OFFEN_USED = 64;
	static final int SHARE_MAP = 8192;
	static final int COLLECTED_MAP = 16384;
	static final int SHARE_MAP_POI = 32768;
	private static final int[] TYPES = { ADDRESS, HISTORY, ROUTE, OFFEN_USED, SHARE_MAP, COLLECTED_MAP, SHARE_MAP_POI };
	/** The engine's K cloud message: (type, DONE) once a type's sync has ended. */
	private static final int MSG_KCLOUD = 1036;
	private static final int DONE = 32;
	/** Status of a type being synced, and of one whose store could not be reached. */
	private static final int BUSY = 41;
	private static final int NO_SERVICE = 1;
	/** The store's answer for a session that has ended. */
	private static final int SESSION_INVALID = 501;
	/** The K cloud server's domain among the config's servers (svr_kc). */
	private static final int SVR_KC = 7;

	/** Per type: download and upload status. */
	private final Map<Integer, int[]> mStatus = new HashMap<Integer, int[]>();
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HPKCloudSync");
			t.setDaemon(true);
			return t;
		}
	});

	/** Starts syncing the types of the mask; -1 when nobody is logged in or none can be synced. */
	int update(int mask) {
		CldKDecoupAPI account = CldKDecoupAPI.getInstance();
		String domain = CldKConfigAPI.getInstance().getSvrDomain(SVR_KC);
		if (!account.isLogined() || domain == null || domain.length() == 0) {
			return -1;
		}
		final long kuid = account.getKuid();
		final String session = account.getSession();
		final String url = domain + "kcloud/";
		int started = 0;
		for (final int type : TYPES) {
			if ((mask & type) == 0) {
				continue;
			}
			synchronized (this) {
				int[] status = mStatus.get(type);
				if (status != null && status[0] == BUSY) {
					continue;
				}
				mStatus.put(type, new int[] { BUSY, BUSY });
			}
			started++;
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					sync(type, url, kuid, session);
				}
			});
		}
		return started > 0 ? 0 : -1;
	}

	synchronized void getStatus(int type, HPDefine.HPLongResult download, HPDefine.HPLongResult upload) {
		int[] s = mStatus.get(type);
		download.setData(s != null ? s[0] : 0);
		if (upload != null) {
			upload.setData(s != null ? s[1] : 0);
		}
	}

	private void sync(final int type, String url, long kuid, String session) {
		int download;
		int upload = 0;
		try {
			JsonObject list = request(url + "kcgetlistj?kuid=" + kuid + "&session=" + URLEncoder.encode(session, "UTF-8")
					+ "&datatype=" + type, null);
			download = list.get("errcode").getAsInt();
			if (download == 0) {
				final List<JsonObject> remote = new ArrayList<JsonObject>();
				JsonElement data = list.get("data");
				if (data != null && data.isJsonArray()) {
					for (JsonElement e : data.getAsJsonArray()) {
						remote.add(e.getAsJsonObject());
					}
				}
				final List<JsonObject> up = new ArrayList<JsonObject>();
				final List<String> deleted = new ArrayList<String>();
				onMain(new Runnable() {
					@Override
					public void run() {
						merge(type, remote, up, deleted);
					}
				});
				if (!up.isEmpty() || !deleted.isEmpty()) {
					JsonObject post = new JsonObject();
					post.addProperty("kuid", kuid);
					post.addProperty("session", session);
					post.addProperty("datatype", type);
					JsonArray items = new JsonArray();
					for (JsonObject o : up) {
						items.add(o);
					}
					post.add("data", items);
					JsonArray gone = new JsonArray();
					for (String key : deleted) {
						gone.add(key);
					}
					post.add("deleted", gone);
					upload = request(url + "kcupdatej", post).get("errcode").getAsInt();
				}
			}
		} catch (IOException e) {
			download = NO_SERVICE;
		} catch (RuntimeException e) {
			download = NO_SERVICE;
		}
		if (download != 0 && download != SESSION_INVALID) {
			download = NO_SERVICE;
		}
		synchronized (this) {
			mStatus.put(type, new int[] { download, upload });
		}
		mMain.post(new Runnable() {
			@Override
			public void run() {
				HPAppEnv.getSysEnv().getOSEXAPI().sendMessage(MSG_KCLOUD, type, DONE);
			}
		});
	}

	/** Runs the task on the application's main thread, where the engine's stores are used. */
	private void onMain(Runnable task) throws IOException {
		final CountDownLatch done = new CountDownLatch(1);
		final Runnable r = task;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			if (!done.await(60, TimeUnit.SECONDS)) {
				throw new IOException("the application did not take the data");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	static JsonObject request(String url, JsonObject post) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (post != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(post.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return JsonParser.parseString(new String(body.toByteArray(), "UTF-8")).getAsJsonObject();
	}

	/**
	 * Takes in the store's items the engine lacks; gives the engine's items the store lacks (up)
	 * and the keys of those the user has deleted or renamed since the last sync (deleted).
	 */
	private static void merge(int type, List<JsonObject> remote, List<JsonObject> up, List<String> deleted) {
		HPSysEnv env = HPAppEnv.getSysEnv();
		Set<String> removed = removed(env, type);
		deleted.addAll(removed);
		removed.clear();
		Map<String, JsonObject> remoteByKey = new HashMap<String, JsonObject>();
		for (JsonObject o : remote) {
			if (!deleted.contains(o.get("key").getAsString())) {
				remoteByKey.put(o.get("key").getAsString(), o);
			}
		}
		List<JsonObject> local = local(env, type);
		Map<String, JsonObject> localByKey = new HashMap<String, JsonObject>();
		for (JsonObject o : local) {
			localByKey.put(o.get("key").getAsString(), o);
		}
		for (JsonObject o : remoteByKey.values()) {
			JsonObject mine = localByKey.get(o.get("key").getAsString());
			if (mine == null || empty(type, mine)) {
				take(env, type, o);
			}
		}
		// An often-used slot the engine has filled differently goes up in place of the store's.
		for (JsonObject o : local) {
			JsonObject theirs = remoteByKey.get(o.get("key").getAsString());
			if (!empty(type, o) && (theirs == null || type == OFFEN_USED && !samePlace(o, theirs))) {
				up.add(o);
			}
		}
	}

	/** The keys of the type's items deleted or renamed in the engine since the last sync. */
	private static Set<String> removed(HPSysEnv env, int type) {
		switch (type) {
		case ADDRESS:
			return env.getAddrBookAPI().mRemoved;
		case HISTORY:
			return env.getHistoryPositionAPI().mRemoved;
		case ROUTE:
			return env.getItineraryAPI().mRemoved;
		case SHARE_MAP:
			return env.getShareMapAPI().mRemoved;
		case COLLECTED_MAP:
			return env.getShareMapAPI().mCollectRemoved;
		case SHARE_MAP_POI:
			// The engine's own store of these places keeps no deletions.
			return new HashSet<String>();
		default:
			return env.getOffenUsedAPI().mRemoved;
		}
	}

	/** An often-used slot with nothing in it. */
	private static boolean empty(int type, JsonObject o) {
		return type == OFFEN_USED && o.get("name").getAsString().length() == 0;
	}

	private static boolean samePlace(JsonObject a, JsonObject b) {
		return a.get("name").getAsString().equals(str(b, "name")) && a.get("x").getAsLong() == b.get("x").getAsLong()
				&& a.get("y").getAsLong() == b.get("y").getAsLong();
	}

	private static JsonObject item(String key, String name, HPDefine.HPWPoint p) {
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("name", name == null ? "" : name);
		o.addProperty("x", p.x);
		o.addProperty("y", p.y);
		return o;
	}

	private static HPDefine.HPWPoint point(JsonObject o) {
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.x = o.get("x").getAsLong();
		p.y = o.get("y").getAsLong();
		return p;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	/** The key a place is known by in the cloud store. */
	static String placeKey(String name, HPDefine.HPWPoint p) {
		return name + "|" + p.x + "|" + p.y;
	}

	/** The engine's items of the type, each with the key it is known by in the store. */
	private static List<JsonObject> local(HPSysEnv env, int type) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		if (type == ADDRESS) {
			HPAddressBookAPI book = env.getAddrBookAPI();
			for (HPAddressBookAPI.HPAddressBookItem a : book.allItems()) {
				JsonObject o = item(placeKey(a.uiName, a.point), a.uiName, a.point);
				o.addProperty("address", a.address);
				JsonArray groups = new JsonArray();
				for (int i = 0; a.groupIndex != null && i < Math.min(a.b10GroupNum, a.groupIndex.length); i++) {
					groups.add(book.groupName(a.groupIndex[i]));
				}
				o.add("groups", groups);
				items.add(o);
			}
		} else if (type == HISTORY) {
			HPHistoryPositionAPI history = env.getHistoryPositionAPI();
			for (int i = 0; i < history.getCount(); i++) {
				HPHistoryPositionAPI.HPHistoryPositionItem h = new HPHistoryPositionAPI.HPHistoryPositionItem();
				history.getItem(i, h);
				JsonObject o = item(placeKey(h.uiName, h.point), h.uiName, h.point);
				o.addProperty("type", h.eType);
				o.addProperty("sourcetype", h.eSourceType);
				o.addProperty("sourcename", h.wsSourceName);
				o.addProperty("datetime", h.sLocalModifyDateTime);
				items.add(o);
			}
		} else if (type == ROUTE) {
			HPItineraryAPI routes = env.getItineraryAPI();
			for (int i = 0; i < routes.getCount(); i++) {
				HPItineraryAPI.HPItineraryItem r = new HPItineraryAPI.HPItineraryItem();
				routes.getItem(i, r);
				JsonObject o = item(r.uiName, r.uiName, r.tDest.tWPoint);
				o.addProperty("condition", r.eCondition);
				o.add("start", position(r.tStart));
				o.add("dest", position(r.tDest));
				JsonArray pass = new JsonArray();
				for (int k = 0; r.ptPass != null && k < Math.min(r.uiNumOfPass, r.ptPass.length); k++) {
					pass.add(position(r.ptPass[k]));
				}
				o.add("pass", pass);
				items.add(o);
			}
		} else if (type == OFFEN_USED) {
			HPOffenUsedAPI used = env.getOffenUsedAPI();
			for (int i = 0; i < HPOffenUsedAPI.SLOTS; i++) {
				HPOffenUsedAPI.HPOffenUsedItem u = new HPOffenUsedAPI.HPOffenUsedItem();
				used.getItem(i, u);
				items.add(item("slot" + i, u.uiName, u.point));
			}
		} else if (type == SHARE_MAP || type == COLLECTED_MAP) {
			HPShareMapAPI maps = env.getShareMapAPI();
			int count = type == SHARE_MAP ? maps.getCount() : maps.getCollectCount();
			for (int i = 0; i < count; i++) {
				HPShareMapAPI.HPShareMapItem m = new HPShareMapAPI.HPShareMapItem();
				if (type == SHARE_MAP) {
					maps.getItem(i, m);
				} else {
					maps.getCollectItem(i, m);
				}
				JsonObject o = new JsonObject();
				o.addProperty("key", String.valueOf(m.ulKey));
				o.addProperty("name", m.uiName == null ? "" : m.uiName);
				o.addProperty("pub", m.blPublic ? 1 : 0);
				o.addProperty("category", m.iGroupIndex);
				o.addProperty("district", m.lDistrictID);
				o.addProperty("author", m.ulAuthorID);
				o.addProperty("like", m.ulPraiseNum);
				items.add(o);
			}
		} else if (type == SHARE_MAP_POI) {
			HPCharactPoiAPI pois = env.getCharactPoiAPI();
			for (int i = 0; i < pois.getCount(); i++) {
				HPCharactPoiAPI.HPCharactPoitem p = new HPCharactPoiAPI.HPCharactPoitem();
				pois.getItem(i, p);
				JsonObject o = item(String.valueOf(p.ulKey), p.uiName, p.wPoint);
				o.addProperty("address", p.uiAdreess);
				o.addProperty("like", p.ulPraiseNum);
				items.add(o);
			}
		}
		return items;
	}

	/** Puts an item of the store into the engine's store of the type. */
	private static void take(HPSysEnv env, int type, JsonObject o) {
		if (type == ADDRESS) {
			HPAddressBookAPI book = env.getAddrBookAPI();
			HPAddressBookAPI.HPAddressBookItem a = new HPAddressBookAPI.HPAddressBookItem();
			a.uiName = str(o, "name");
			a.address = str(o, "address");
			a.point = point(o);
			JsonElement groups = o.get("groups");
			if (groups != null && groups.isJsonArray() && groups.getAsJsonArray().size() > 0) {
				JsonArray g = groups.getAsJsonArray();
				a.groupIndex = new short[g.size()];
				for (int i = 0; i < g.size(); i++) {
					String name = g.get(i).getAsString();
					if (book.isSameGroupName(name) < 0) {
						book.addGroup(name, null);
					}
					a.groupIndex[i] = (short) book.isSameGroupName(name);
				}
				a.b10GroupNum = g.size();
			}
			book.add(a);
		} else if (type == HISTORY) {
			HPHistoryPositionAPI.HPHistoryPositionItem h = new HPHistoryPositionAPI.HPHistoryPositionItem();
			h.uiName = str(o, "name");
			h.point = point(o);
			h.eType = o.has("type") ? o.get("type").getAsInt() : 0;
			h.eSourceType = o.has("sourcetype") ? o.get("sourcetype").getAsInt() : 0;
			h.wsSourceName = str(o, "sourcename");
			h.sLocalModifyDateTime = str(o, "datetime");
			env.getHistoryPositionAPI().addSynced(h);
		} else if (type == ROUTE) {
			HPItineraryAPI.HPItineraryItem r = new HPItineraryAPI.HPItineraryItem();
			r.uiName = str(o, "name");
			r.eCondition = o.has("condition") ? o.get("condition").getAsByte() : 0;
			r.tStart = position(o.getAsJsonObject("start"));
			r.tDest = position(o.getAsJsonObject("dest"));
			JsonArray pass = o.has("pass") ? o.getAsJsonArray("pass") : new JsonArray();
			r.ptPass = new HPItineraryAPI.HPItineraryPosition[pass.size()];
			for (int i = 0; i < pass.size(); i++) {
				r.ptPass[i] = position(pass.get(i).getAsJsonObject());
			}
			r.uiNumOfPass = (short) pass.size();
			env.getItineraryAPI().add(r);
		} else if (type == OFFEN_USED) {
			HPOffenUsedAPI.HPOffenUsedItem u = new HPOffenUsedAPI.HPOffenUsedItem();
			u.uiName = str(o, "name");
			u.point = point(o);
			env.getOffenUsedAPI().setItem(Integer.parseInt(str(o, "key").substring("slot".length())), u);
		} else if (type == SHARE_MAP || type == COLLECTED_MAP) {
			HPShareMapAPI.HPShareMapItem m = new HPShareMapAPI.HPShareMapItem();
			m.ulKey = Integer.parseInt(str(o, "key"));
			m.uiName = str(o, "name");
			m.blPublic = num(o, "pub") == 1;
			m.iGroupIndex = (short) num(o, "category");
			m.lDistrictID = num(o, "district");
			m.ulAuthorID = num(o, "author");
			m.ulPraiseNum = num(o, "like");
			if (type == SHARE_MAP) {
				env.getShareMapAPI().addSynced(m);
			} else {
				env.getShareMapAPI().addCollectItem(m);
			}
		} else if (type == SHARE_MAP_POI) {
			HPCharactPoiAPI.HPCharactPoitem p = new HPCharactPoiAPI.HPCharactPoitem();
			p.ulKey = Integer.parseInt(str(o, "key"));
			p.uiName = str(o, "name");
			p.uiAdreess = str(o, "address");
			p.wPoint = point(o);
			p.ulPraiseNum = num(o, "like");
			env.getCharactPoiAPI().addItem(p);
		}
	}

	private static JsonObject position(HPItineraryAPI.HPItineraryPosition p) {
		return item(p.uiName, p.uiName, p.tWPoint);
	}

	private static HPItineraryAPI.HPItineraryPosition position(JsonObject o) {
		HPItineraryAPI.HPItineraryPosition p = new HPItineraryAPI.HPItineraryPosition();
		if (o != null) {
			p.uiName = str(o, "name");
			p.tWPoint = point(o);
		}
		return p;
	}
}
