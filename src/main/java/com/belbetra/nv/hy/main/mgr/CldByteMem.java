/*
 * Keeps one process-wide set of fixed-size native buffers, with one slot per supported route. The
 * instance is reached through getIns and is created when the holder class is first used. The
 * constructor fills every slot with a malloc'd block, and getBlock maps a status number onto a
 * slot, allocating again if that slot is null.
 */
package com.belbetra.nv.hy.main.mgr;

import com.belbetra.nv.hy.base.HyObject;

import hmi.packages.HPDefine;

/** 
 * 局部分配算法
 */
public class CldByteMem extends HyObject {

	private static final int MinBlock = 2;

	/**
	 * 按支持的路线套数分配缓存，每一套路线一块内存空间，至少 MinBlock 块
	 */
	private CldByteMem() {
		int nRoute = mHyEnv.settings.nSupRoutes;
		// The count is clamped so at least MinBlock slots exist; for example, nSupRoutes 1 still
		// gives 2 slots.
		nRoute = nRoute < MinBlock ? MinBlock : nRoute;
		count = nRoute;
		flag = new int[count];
		buffers = new HPDefine.HPPointer[count];
		for (int t = 0; t < count; t++) {
			buffers[t] = alloc(NAVI_ROUTEBUFFER_SIZE);
		}
	}
	
	private static class CldByteMemHolder{
		private static final CldByteMem mDefalt = new CldByteMem();
	}
	
	public static CldByteMem getIns(){
		return CldByteMemHolder.mDefalt;
	}

	private HPDefine.HPPointer alloc(int size) {
		return sysEnv.getOSEXAPI().malloc(size);
	}

	private boolean valid(int status) {
		return (status >= 0 && status < count);
	}

	/**
	 * 计算位置，缓存块不存在时重新申请
	 * 
	 * @param status
	 * @return
	 */
	public HPDefine.HPPointer getBlock(int status) {
		// Wraps status onto the slots, so status 5 with count 3 uses slot 2. A negative status
		// gives a negative remainder, so callers must pass zero or more.
		int nIdx = status % count;

		if (buffers[nIdx] == null) {
			buffers[nIdx] = alloc(NAVI_ROUTEBUFFER_SIZE);
		}
		
		return buffers[nIdx];
	}

	/**
	 * 空实现
	 * 
	 * @param status
	 */
	public void saveBuffer(int status, String uid) {
	}

	/**
	 * 每一套路线申请的缓存空间大小，用来缓存路线和限行数据
	 */
	public static final int NAVI_ROUTEBUFFER_SIZE = 2560 * 1024;

	private HPDefine.HPPointer buffers[];
	private int flag[];
	private int count;
}
