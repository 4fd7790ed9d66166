/*
 * Groups the integer codes for menu actions, task operations, service init and bind states,
 * handler messages and the map download mode. Each group except the map download mode has its own
 * thousand block (1000s, 2000s, 3000s, 5000s, 6000s), so a bare code shows which group it came
 * from.
 */
package com.cynolor.xldl;

public class XLDownloadClientConstants {
	// 条目点击间隔时间
	public static final int CLICK_ITEM_INTER_TIME = 500;

	// 菜单操作类型
	public static class MenuOperateType {
		/**
		 * Codes 5001 to 5003 are menu actions and do not overlap the task operation codes in the
		 * 2000s.
		 */
		public static final int INIT = 5001;
		public static final int UNINIT = 5002;
		public static final int EXIT = 5003;
	}

	// 任务操作类型
	public static class DownloadTaskOperateType {
		/**
		 * Codes 2001 to 2005 name operations on download tasks; SELECT_TASK (2005) is the last of
		 * them.
		 */
		public static final int UPDATE_ALL_TASK_INFO = 2001;
		public static final int PAUSE_TASK = 2002;
		public static final int RESUME_TASK = 2003;
		public static final int DELETE_TASK = 2004;
		public static final int SELECT_TASK = 2005;
	}

	// 初始化状态
	public static class DownloadServiceInitState {
		/**
		 * The init lifecycle runs 1001 to 1007, with separate in-progress, success and failure
		 * codes for both init and uninit.
		 */
		public static final int UNKNOW = 1001;
		public static final int INITING = 1002;
		public static final int INIT_SUCCESS = 1003;
		public static final int INIT_FAILED = 1004;
		public static final int UNINITING = 1005;
		public static final int UNINIT_SUCCESS = 1006;
		public static final int UNINIT_FAILED = 1007;
	}

	// 绑定状态
	public static class DownloadServiceBindState {
		/**
		 * Bind states run 3001 to 3005; UNKNOW is 3001, one step before DISBINDED.
		 */
		public static final int UNKNOW = 3001;
		public static final int DISBINDED = 3002;
		public static final int BINDING = 3003;
		public static final int UNBINDING = 3004;
		public static final int BINDED = 3005;
	}

	// Intent中传递的参数key
	public static class XLIntentKeys {
		/**
		 * The key under which a task id is put into and read from an Intent's extras.
		 */
		public static final String TASK_ID = "intent_task_id";
	}

	// Handler发过来的消息
	public static class DownloadHandlerWhat {
		/**
		 * The handler message codes run 6000 to 6006 and share a block with no other group.
		 */
		public static final int UPDATEINFO = 6000;
		public static final int CREATETAST = 6001;
		public static final int INITFAIL = 6002;
		public static final int DOWNLOADCOM = 6003;
		public static final int CHECKTASK = 6004;
		public static final int SETMAPSIZE = 6005;
		public static final int XLRESUMEDOWN = 6006;
	}

	// 地图下载方式
	public static class MapDownloadTye {
		/**
		 * This group uses 0 and 1 instead of a thousand block, so its values can equal codes from
		 * other sources.
		 */
		public static final int KLDDOWNLOAD = 0;
		public static final int XLDOWNLOAD = 1;
	}
}
