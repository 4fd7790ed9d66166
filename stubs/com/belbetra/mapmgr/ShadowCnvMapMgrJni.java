// Stands in (under Robolectric) for the native offline-map manager behind CnvMapMgrJni. It keeps
// the map list in the app folder's MDMAPLST.CLD (put there from the list the program ships, see
// src/main/assets/res), the maps' states, and the download tasks: each map's data file
// <number>.zip on the map server (the download domain), saved under download/. Changes of a task
// are reported through CnvMapMgrJni.OnMapDLTaskStatusChanged; the program's downloader fetches the
// files and reports back through updateDLFileInfo. A task for a map takes the base data (0) along
// while that is not downloaded. The tasks and the maps' states are kept in download/MAPTASK.CFG;
// at a start a task that was under way is paused.
package com.belbetra.mapmgr;

import com.belbetra.file.CldFile;
import com.belbetra.kclan.download.CnvDownFileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CnvMapMgrJni.class)
public class ShadowCnvMapMgrJni {
	/** Map states (CnvMapInfo.Status). */
	private static final int MAP_NONE = 1;
	private static final int MAP_PAUSED = 8;
	private static final int MAP_DOWNLOADED = 32;
	private static final int MAP_UNZIPPING = 1024;
	/** Task states (CnvMapDLTaskInfo.Status). */
	private static final int TASK_WAITING = 1;
	private static final int TASK_PAUSED = 2;
	private static final int TASK_DOWNLOADING = 4;
	private static final int TASK_FAILED = 8;
	private static final int TASK_DONE = 16;
	/** The base data, taken along with the first map. */
	private static final String BASE = "0";
	private static final String COUNTRY = "-1";

	/** A map (region) of the list. */
	private static class MapNode {
		String no;
		String name;
		/** Bytes of its data file, or for a region those of its maps (the country's in KB). */
		long size;
		int status = MAP_NONE;
		final List<MapNode> children = new ArrayList<MapNode>();
		/** The data files its package unpacked to. */
		final List<String> files = new ArrayList<String>();
	}

	private final Map<String, MapNode> mMaps = new LinkedHashMap<String, MapNode>();
	private final List<CnvMapDLTaskInfo> mTasks = new ArrayList<CnvMapDLTaskInfo>();
	private String mRoot;
	private String mDomain = "";
	private String mListVer = "";
	private String mBase2Ver = "";

	@Implementation
	protected synchronized int initMapMgr(String rootDir, String userDir, String domain, String softVer,
			int maxFiles, int maxRetry, String urlPath, String[] servers) {
		mRoot = rootDir;
		File list = new File(rootDir, "MDMAPLST.CLD");
		try {
			if (!list.isFile() && CldFile.copy(ShadowCnvMapMgrJni.class.getResourceAsStream("/assets/res/MDMAPLST.CLD"),
					list.getName(), rootDir) != 0) {
				throw new IOException("no map list");
			}
			read(list);
			load();
			return 0;
		} catch (IOException e) {
			mMaps.clear();
			return -1;
		}
	}

	@Implementation
	protected synchronized int setDownloadDomain(String downloadDomain) {
		mDomain = downloadDomain == null ? "" : downloadDomain;
		return 0;
	}

	@Implementation
	protected String getMapListVer() {
		return mListVer;
	}

	@Implementation
	protected String getMapListBase2Ver() {
		return mBase2Ver;
	}

	@Implementation
	protected String getDownloadVer() {
		return mListVer;
	}

	@Implementation
	protected synchronized int getMapInfo(String mapNo, CnvMapInfo mapInfo) {
		MapNode map = mMaps.get(mapNo);
		if (map == null) {
			return -1;
		}
		fill(map, mapInfo, map.children.size());
		return 0;
	}

	@Implementation
	protected synchronized int getChildMapNum(String mapNo) {
		MapNode map = mMaps.get(mapNo);
		return map == null ? 0 : map.children.size();
	}

	@Implementation
	protected synchronized int getChildMapByIdx(String parentNo, int idx, CnvMapInfo mapInfo) {
		MapNode map = mMaps.get(parentNo);
		if (map == null || idx < 0 || idx >= map.children.size()) {
			return -1;
		}
		MapNode child = map.children.get(idx);
		fill(child, mapInfo, child.children.size());
		return 0;
	}

	@Implementation
	protected synchronized String getMapNoByName(String mapName) {
		if (mapName == null || mapName.length() == 0) {
			return null;
		}
		for (MapNode map : mMaps.values()) {
			// "深圳" names the map "深圳市"
			if (map.name.equals(mapName) || map.name.startsWith(mapName) || mapName.startsWith(map.name)) {
				return map.no;
			}
		}
		return null;
	}

	/** 1 when the map (all of a region's maps) is downloaded, else 0. */
	@Implementation
	protected synchronized int getMapStatusByNo(String mapNo) {
		MapNode map = mMaps.get(mapNo);
		if (map == null) {
			return 0;
		}
		for (MapNode leaf : leaves(map)) {
			if (!downloaded(leaf)) {
				return 0;
			}
		}
		return 1;
	}

	@Implementation
	protected synchronized int updateMapStatusByNo(String mapNo, int status) {
		MapNode map = mMaps.get(mapNo);
		if (map == null) {
			return -1;
		}
		map.status = status;
		save();
		return 0;
	}

	/** The direct children of a region in that state. */
	@Implementation
	protected synchronized int getChildMapByStatus(String parentNo, int mapStatus, CnvMapInfo[] mapInfo,
			JIntObject totalFileSize) {
		MapNode map = mMaps.get(parentNo);
		int n = 0;
		if (map != null) {
			for (MapNode child : map.children) {
				if (child.status == mapStatus && n < mapInfo.length) {
					fill(child, mapInfo[n++], child.children.size());
				}
			}
		}
		if (totalFileSize != null) {
			totalFileSize.setInt(n);
		}
		return n;
	}

	/**
	 * The maps under a region (or the map itself) whose state has a bit of mapStatus: their number,
	 * and the KB of their data (as navigation data and as map data, one size here).
	 */
	@Implementation
	protected synchronized int getChildSetByStatus(String parentNo, int mapStatus, JIntObject totalNum,
			JIntObject statusNum, JIntObject failNum) {
		MapNode map = mMaps.get(parentNo);
		int n = 0;
		long kb = 0;
		if (map != null) {
			for (MapNode leaf : leaves(map)) {
				if ((leaf.status & mapStatus) != 0) {
					n++;
					kb += leaf.size / 1024;
				}
			}
		}
		if (totalNum != null) {
			totalNum.setInt(n);
			statusNum.setInt((int) kb);
			failNum.setInt((int) kb);
		}
		return n;
	}

	/**
	 * The whole list: the country, each region followed by its maps, then the base packages (the
	 * base data first) and the special package. With finished, only the regions with downloaded maps
	 * and those maps.
	 */
	@Implementation
	protected synchronized int getAllMapInfo(CnvMapInfo[] maplist, JIntObject outTotalNum, boolean finished) {
		MapNode country = mMaps.get(COUNTRY);
		if (country == null) {
			outTotalNum.setInt(0);
			return -1;
		}
		List<CnvMapInfo> out = new ArrayList<CnvMapInfo>();
		if (!finished) {
			out.add(info(country, country.children.size()));
		}
		for (MapNode region : country.children) {
			List<MapNode> maps = new ArrayList<MapNode>();
			for (MapNode map : region.children) {
				if (!finished || downloaded(map)) {
					maps.add(map);
				}
			}
			if (!maps.isEmpty()) {
				out.add(info(region, maps.size()));
				for (MapNode map : maps) {
					out.add(info(map, 0));
				}
			}
		}
		if (!finished) {
			out.add(mMaps.containsKey(BASE) ? info(mMaps.get(BASE), 0) : new CnvMapInfo());
			for (int i = 0; i < 4; i++) {
				out.add(new CnvMapInfo());
			}
		}
		if (out.size() > maplist.length) {
			return -1;
		}
		for (int i = 0; i < out.size(); i++) {
			copy(out.get(i), maplist[i]);
		}
		outTotalNum.setInt(out.size());
		return 0;
	}

	/**
	 * A map list file (another data version's) in the order base0-3, country, then each region
	 * followed by its maps.
	 */
	@Implementation
	protected synchronized int getMapListInfo(String listFile, CnvMapBase head, CnvMapInfo[] maplist,
			JIntObject outTotalNum) {
		ShadowCnvMapMgrJni file = new ShadowCnvMapMgrJni();
		CnvMapInfo[] all = new CnvMapInfo[maplist.length];
		for (int i = 0; i < all.length; i++) {
			all[i] = new CnvMapInfo();
		}
		JIntObject total = new JIntObject(0);
		try {
			file.read(new File(listFile));
		} catch (IOException e) {
			return -1;
		}
		if (file.getAllMapInfo(all, total, false) != 0) {
			return -1;
		}
		int n = total.getInt();
		head.cityFile = listFile;
		head.base2ver = file.mBase2Ver;
		for (int i = 0; i < 4; i++) {
			copy(all[n - 5 + i], maplist[i]);
		}
		for (int i = 0; i < n - 5; i++) {
			copy(all[i], maplist[4 + i]);
		}
		outTotalNum.setInt(n - 1);
		return 0;
	}

	/** A task for the map (the maps of a region), with the base data first while that is missing. */
	@Implementation
	protected synchronized int createMapDLTask(String mapNo) {
		MapNode map = mMaps.get(mapNo);
		if (map == null) {
			return -1;
		}
		List<MapNode> wanted = new ArrayList<MapNode>();
		for (MapNode leaf : leaves(map)) {
			if (task(leaf.no) == null && !downloaded(leaf)) {
				wanted.add(leaf);
			}
		}
		if (wanted.isEmpty()) {
			return 1;
		}
		MapNode base = mMaps.get(BASE);
		if (base != null && !wanted.contains(base) && task(BASE) == null && !downloaded(base)) {
			wanted.add(0, base);
		}
		for (MapNode leaf : wanted) {
			File part = packageFile(leaf.no);
			addTask(leaf, TASK_WAITING, part.isFile() ? Math.min(part.length(), leaf.size) : 0);
			report(leaf, TASK_WAITING);
		}
		return 0;
	}

	@Implementation
	protected synchronized int getMapDLTaskCount() {
		return mTasks.size();
	}

	@Implementation
	protected synchronized int getMapDLTaskByIdx(int idx, CnvMapDLTaskInfo mapDLTask) {
		if (idx < 0 || idx >= mTasks.size()) {
			return -1;
		}
		copy(mTasks.get(idx), mapDLTask);
		return 0;
	}

	@Implementation
	protected synchronized int getMapDLTaskByNo(String mapNo, CnvMapDLTaskInfo mapDLTask) {
		CnvMapDLTaskInfo task = task(mapNo);
		if (task == null) {
			return -1;
		}
		copy(task, mapDLTask);
		return 0;
	}

	@Implementation
	protected synchronized int getAllMapDLTask(CnvMapDLTaskInfo[] mapDLTask) {
		for (int i = 0; i < mTasks.size() && i < mapDLTask.length; i++) {
			copy(mTasks.get(i), mapDLTask[i]);
		}
		return 0;
	}

	@Implementation
	protected synchronized int updateMapDLTaskByNo(String mapNo, int status) {
		CnvMapDLTaskInfo task = task(mapNo);
		if (task == null) {
			return -1;
		}
		task.Status = status;
		save();
		return 0;
	}

	/**
	 * The map being downloaded and its file (index 0, its only one): the downloading task, or else
	 * the first waiting one, which starts. Null when nothing is to be downloaded.
	 */
	@Implementation
	protected synchronized String getCurDownFile(JIntObject downloadIndex, CnvDownFileInfo dlFileInfo) {
		CnvMapDLTaskInfo current = null;
		for (CnvMapDLTaskInfo task : mTasks) {
			if (task.Status == TASK_DOWNLOADING) {
				current = task;
				break;
			}
		}
		if (current == null) {
			for (CnvMapDLTaskInfo task : mTasks) {
				if (task.Status == TASK_WAITING) {
					current = task;
					current.Status = TASK_DOWNLOADING;
					report(mMaps.get(task.DistNo), TASK_DOWNLOADING);
					break;
				}
			}
		}
		if (current == null) {
			return null;
		}
		String domain = mDomain.endsWith("/") ? mDomain.substring(0, mDomain.length() - 1) : mDomain;
		dlFileInfo.URL = domain + "/" + verDir() + "/" + current.DistNo + ".zip";
		dlFileInfo.SaveFilePath = packageFile(current.DistNo).getPath();
		if (downloadIndex != null) {
			downloadIndex.setInt(0);
		}
		return current.DistNo;
	}

	/**
	 * The downloader's progress on a file of the task; fileState 2 is a file complete. With all its
	 * files there the task is complete and its package is handed over to be unpacked.
	 */
	@Implementation
	protected int updateDLFileInfo(String mapNo, int fileIdx, long totalSize, long hasDown, long state,
			int fileState, int toolType) {
		MapNode done = null;
		boolean broken = false;
		synchronized (this) {
			CnvMapDLTaskInfo task = task(mapNo);
			if (task == null) {
				return -1;
			}
			if (totalSize > 0) {
				task.Size = totalSize;
			}
			task.DownSize = hasDown;
			if (fileState == 2 && hasDown >= task.Size && task.Status == TASK_DOWNLOADING) {
				task.Status = TASK_DONE;
				done = mMaps.get(mapNo);
				done.files.clear();
				try {
					ZipFile zip = new ZipFile(packageFile(mapNo));
					for (ZipEntry e : Collections.list(zip.entries())) {
						done.files.add(e.getName());
					}
					zip.close();
				} catch (IOException e) {
					task.Status = TASK_FAILED;
					broken = true;
				}
				save();
			}
		}
		if (broken) {
			report(done, TASK_FAILED);
		} else if (done != null) {
			CnvMapMgrJni.getInstance().OnMapDLTaskStatusChanged(mapNo, TASK_DONE, done.size,
					packageFile(mapNo).getParent() + "/", mapNo + ".zip");
		}
		return 0;
	}

	@Implementation
	protected synchronized int stopMapDLTask(String mapNo, boolean setPause) {
		CnvMapDLTaskInfo task = task(mapNo);
		if (task == null) {
			return -1;
		}
		pause(task);
		return 0;
	}

	@Implementation
	protected synchronized int stopAllMapDLTask(boolean setPause) {
		for (CnvMapDLTaskInfo task : mTasks) {
			pause(task);
		}
		return 0;
	}

	/** A paused or failed task waits again; a waiting or downloading one goes on. */
	@Implementation
	protected synchronized int startMapDLTask(String mapNo, boolean update) {
		CnvMapDLTaskInfo task = task(mapNo);
		if (task == null) {
			return -1;
		}
		resume(task);
		return 0;
	}

	@Implementation
	protected synchronized int startAllMapDLTask(boolean update) {
		for (CnvMapDLTaskInfo task : mTasks) {
			resume(task);
		}
		return 0;
	}

	/**
	 * Drops the task; its map is no longer downloaded and its unpacked data goes. With deleFile its
	 * downloaded package goes too (else a new task goes on from it).
	 */
	@Implementation
	protected synchronized int deleteMapDLTask(String mapNo, boolean deleFile) {
		CnvMapDLTaskInfo task = task(mapNo);
		if (task == null) {
			return -1;
		}
		mTasks.remove(task);
		MapNode map = mMaps.get(mapNo);
		map.status = MAP_NONE;
		for (String name : map.files) {
			new File(mRoot + "/data", name).delete();
			new File(mRoot + "/data_new", name).delete();
			new File(mRoot + "/data_new_base", name).delete();
		}
		map.files.clear();
		if (deleFile || task.Status == TASK_DONE) {
			packageFile(mapNo).delete();
		}
		save();
		return 0;
	}

	@Implementation
	protected synchronized int deleteAllMapDLTask(boolean deleFile) {
		while (!mTasks.isEmpty()) {
			deleteMapDLTask(mTasks.get(0).DistNo, deleFile);
		}
		return 0;
	}

	private void pause(CnvMapDLTaskInfo task) {
		if (task.Status == TASK_WAITING || task.Status == TASK_DOWNLOADING) {
			task.Status = TASK_PAUSED;
			report(mMaps.get(task.DistNo), TASK_PAUSED);
		}
	}

	private void resume(CnvMapDLTaskInfo task) {
		if (task.Status == TASK_PAUSED || task.Status == TASK_FAILED) {
			task.Status = TASK_WAITING;
			report(mMaps.get(task.DistNo), TASK_WAITING);
		}
	}

	/** Tells the program of a task's new state. */
	private void report(MapNode map, int taskStatus) {
		save();
		CnvMapMgrJni.getInstance().OnMapDLTaskStatusChanged(map.no, taskStatus, map.size, "", "");
	}

	/** One line a task (in their order) or map in a state: number,map state,task state,files. */
	private synchronized void save() {
		StringBuilder out = new StringBuilder();
		for (CnvMapDLTaskInfo task : mTasks) {
			line(out, mMaps.get(task.DistNo), task.Status);
		}
		for (MapNode map : mMaps.values()) {
			if (map.status != MAP_NONE && task(map.no) == null) {
				line(out, map, 0);
			}
		}
		try {
			File file = new File(mRoot, "download/MAPTASK.CFG");
			file.getParentFile().mkdirs();
			OutputStream stream = new FileOutputStream(file);
			stream.write(out.toString().getBytes("UTF-8"));
			stream.close();
		} catch (IOException e) {
			// kept in memory only
		}
	}

	private static void line(StringBuilder out, MapNode map, int taskStatus) {
		out.append(map.no).append(',').append(map.status).append(',').append(taskStatus).append(',');
		for (int i = 0; i < map.files.size(); i++) {
			out.append(i > 0 ? ";" : "").append(map.files.get(i));
		}
		out.append('\n');
	}

	private void load() {
		File file = new File(mRoot, "download/MAPTASK.CFG");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(",", -1);
				MapNode map = f.length == 4 ? mMaps.get(f[0]) : null;
				if (map == null) {
					continue;
				}
				map.status = Integer.parseInt(f[1]);
				for (String name : f[3].split(";")) {
					if (name.length() > 0) {
						map.files.add(name);
					}
				}
				int status = Integer.parseInt(f[2]);
				if (status != 0) {
					File part = packageFile(map.no);
					long downSize = status == TASK_DONE ? map.size : part.isFile() ? part.length() : 0;
					if (status == TASK_WAITING || status == TASK_DOWNLOADING) {
						status = TASK_PAUSED;
						map.status = MAP_PAUSED;
					}
					addTask(map, status, downSize);
				}
			}
			in.close();
		} catch (IOException e) {
			// no tasks yet
		}
	}

	/** A new task for the map, last in the list. */
	private void addTask(MapNode map, int status, long downSize) {
		CnvMapDLTaskInfo task = new CnvMapDLTaskInfo();
		task.DistNo = map.no;
		task.DistVer = mListVer;
		task.Type = 1;
		task.Status = status;
		task.Size = map.size;
		task.DownSize = downSize;
		mTasks.add(task);
	}

	private CnvMapDLTaskInfo task(String mapNo) {
		synchronized (this) {
			for (CnvMapDLTaskInfo task : mTasks) {
				if (task.DistNo.equals(mapNo)) {
					return task;
				}
			}
			return null;
		}
	}

	private static boolean downloaded(MapNode map) {
		return map.status >= MAP_DOWNLOADED && map.status != MAP_UNZIPPING;
	}

	/** The maps of a region, or the map itself. */
	private static List<MapNode> leaves(MapNode map) {
		List<MapNode> leaves = new ArrayList<MapNode>();
		if (map.children.isEmpty()) {
			leaves.add(map);
		}
		for (MapNode child : map.children) {
			leaves.addAll(leaves(child));
		}
		return leaves;
	}

	private File packageFile(String mapNo) {
		return new File(mRoot + "/download", mapNo + ".zip");
	}

	/** The short data version naming the server's folder: "M250001120100000" gives "m251201". */
	private String verDir() {
		return (mListVer.substring(0, 3) + mListVer.substring(7, 11)).toLowerCase();
	}

	private CnvMapInfo info(MapNode map, int childNum) {
		CnvMapInfo info = new CnvMapInfo();
		fill(map, info, childNum);
		return info;
	}

	private void fill(MapNode map, CnvMapInfo info, int childNum) {
		info.DistNo = map.no;
		info.DistName = map.name;
		info.Version = mListVer;
		info.Status = map.status;
		info.DistSize = map.size;
		info.NPakSize = map.size;
		info.childNum = childNum;
	}

	private static void copy(CnvMapInfo from, CnvMapInfo to) {
		to.DistNo = from.DistNo;
		to.DistName = from.DistName;
		to.Aleph = from.Aleph;
		to.Version = from.Version;
		to.Status = from.Status;
		to.DistSize = from.DistSize;
		to.NPakSize = from.NPakSize;
		to.NPakStatus = from.NPakStatus;
		to.childNum = from.childNum;
	}

	private static void copy(CnvMapDLTaskInfo from, CnvMapDLTaskInfo to) {
		to.DistNo = from.DistNo;
		to.DistVer = from.DistVer;
		to.Type = from.Type;
		to.Status = from.Status;
		to.Size = from.Size;
		to.DownSize = from.DownSize;
	}

	/**
	 * Reads a map list: "MAPLIST,list=VERSION,base2=VERSION", then one map a line,
	 * "number,parent,name,bytes", "#" lines being comments.
	 */
	private void read(File file) throws IOException {
		mMaps.clear();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String[] head = in.readLine().split(",");
			mListVer = head[1].substring(head[1].indexOf('=') + 1);
			mBase2Ver = head[2].substring(head[2].indexOf('=') + 1);
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(",", -1);
				if (line.startsWith("#") || f.length < 4) {
					continue;
				}
				MapNode map = new MapNode();
				map.no = f[0];
				map.name = f[2];
				map.size = f[3].length() == 0 ? 0 : Long.parseLong(f[3]);
				mMaps.put(map.no, map);
				MapNode parent = mMaps.get(f[1]);
				if (parent != null) {
					parent.children.add(map);
				}
			}
		} catch (RuntimeException e) {
			throw new IOException("not a map list: " + file, e);
		} finally {
			in.close();
		}
		MapNode country = mMaps.get(COUNTRY);
		if (country == null) {
			throw new IOException("no country in " + file);
		}
		for (MapNode region : country.children) {
			for (MapNode map : region.children) {
				region.size += map.size;
			}
			country.size += region.size;
		}
		country.size /= 1024;
	}
}
