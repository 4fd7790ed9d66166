/*
 * Holds one listener registration's parameters. Identity depends only on the listener, so two
 * requests for the same listener compare equal whatever their times or provider.
 */
package com.belbetra.locationex;

public class RequestLocationEntity {
	
	public long minTime; //最低更新时间
	public long lastTime; 
	public float minDistance;// 最低更新距离
	public MapLocationListener listener; // 监听
	public String provider; // 注册的提供者
	public boolean isToLocation = true;; // 是否本次去获取定位信息
	public MapLocation location = null;

	public RequestLocationEntity(long minTime, float minDistance,MapLocationListener loclistener,String provider) {
		this.minTime = minTime;
		this.minDistance = minDistance;
		this.listener = loclistener;
		this.provider = provider;
	}

	/**
	 * Hashes the listener alone, consistent with equals; a null listener gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((listener == null) ? 0 : listener.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RequestLocationEntity other = (RequestLocationEntity) obj;
		if (listener == null) {
			if (other.listener != null)
				return false;
		} else if (!listener.equals(other.listener))
			return false;
		return true;
	}
}
