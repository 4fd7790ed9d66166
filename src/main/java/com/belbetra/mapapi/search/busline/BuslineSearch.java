/*
 * Wraps bus line, line detail and bus station searches behind three separately set listeners.
 * Callers obtain an instance through newInstance, register listeners and then start a query.
 * Results arrive through the three protected setters overridden from AbsBuslineSearch. These cache
 * the latest line and detail results and the total counts, then forward to the matching listener.
 * The getters only reflect what those setters last stored, and destroy resets all of it before
 * delegating to the base class.
 */
package com.belbetra.mapapi.search.busline;

/**
 * <p>
 * <strong>公交线路查询，先通过 newInstance 获取实例，然后设置查询监听
 * </strong>
 * </p>
 */
public class BuslineSearch extends AbsBuslineSearch {
	private BuslineResult buslineResult;
	private BuslineResult buslineResultDetail;
	private OnBuslineSearchResultListener mOnBuslineSearchListener = null;    
	private OnBuslineSearchResultListener mOnBuslineDetailSearchListener = null;
	private OnBusStationSearchResultListener mOnBusStationSearchResultListener = null;
	private int totalCountBusStation;
	private int totalCountBusLine;
    
    /**
     * Private, so newInstance is the only way to create an instance from outside the class.
     */
    private BuslineSearch(){
    	super();
    }
    
    /**
     * <p>
     * <strong>获取BuslineSearch对象实例，获取实例后setListener，调用查询方法后，在回调中处理查询结果；</strong>
     * </p>
     */
    public static BuslineSearch newInstance() {  
        return new BuslineSearch();  
    }
    
    /**
     * 获取最后一次回调给OnBuslineSearchResultListener的公交线的结果；
     * @return 公交线路的查询结果，具体数据解析，参见BuslineResult的详细说明；
     */
    public BuslineResult getLastBusLines(){
    	return this.buslineResult;
    }
    
    /**
     * 获取最后一次回调给公交线路详情监听的公交线路详情；
     * @return 公交线路的详情，具体数据解析，参见BuslineResult的详细说明；
     */
    public BuslineResult getLastBusLinesDetail(){
    	return this.buslineResultDetail;
    }
    
    /**
     * 设置公交查询结果监听
     * @param listener : 公交线路查询监听.
     */
	public void setOnBuslineSearchResultListener(OnBuslineSearchResultListener listener) {
		mOnBuslineSearchListener = listener;
	}
	
	/**
	 * 设置公交站点的查询结果监听
	 * @param listener : 公交站点查询监听.
	 */
	public void setOnBusStationSearchResultListener(OnBusStationSearchResultListener listener) {
		mOnBusStationSearchResultListener = listener;
	}
	
	/**
	 * 设置公交线路详情的查询结果监听
	 * @param listener : 公交线路详情查询监听.
	 */
	public void setOnBuslineDetailSearchResultListener(OnBuslineSearchResultListener listener) {
		mOnBuslineDetailSearchListener = listener;
	}
	
	@Override
	protected void setBuslineData(int errorCode, AbsBuslineResult data){
		// Reset first, so the count reads 0 whenever no listener is set or the data is not a
		// BuslineResult; for example, a null response leaves getTotalBusLinesCount at 0.
		totalCountBusLine = 0;
		// Without a line listener the response is dropped entirely, and the cached result is not
		// updated.
		if (mOnBuslineSearchListener != null) {
			if(data != null && data instanceof BuslineResult){
				buslineResult = (BuslineResult) data;
				if(buslineResult != null){
					totalCountBusLine = buslineResult.totalCount;
				}
				mOnBuslineSearchListener.onGetBuslineSearchResult(errorCode, buslineResult);
			}else{
				// A missing or wrong-typed response still reaches the listener, but with error
				// code -1 and an empty result instead of the passed code, so getLastBusLines
				// returns a non-null result after such a callback.
				buslineResult = new BuslineResult();
				mOnBuslineSearchListener.onGetBuslineSearchResult(-1, buslineResult);
			}
		}
	}
	 
	@Override
	protected void setBuslineDetailData(int errorCode, AbsBuslineResult data){
		if (mOnBuslineDetailSearchListener != null) {
			if(data != null && data instanceof BuslineResult){
				// Unlike the line setter, this path keeps no count; only the cached detail result
				// changes, and only when a detail listener is set.
				buslineResultDetail = (BuslineResult) data;
				mOnBuslineDetailSearchListener.onGetBuslineSearchResult(errorCode, buslineResultDetail);
			}else{
				buslineResultDetail = new BuslineResult();
				mOnBuslineDetailSearchListener.onGetBuslineSearchResult(-1, buslineResultDetail);
			}
		}
	}
	
	@Override
	protected void setBusStationData(int errorCode,	BusStationResult data) {
		// The station count is updated even when no station listener is registered, and a null
		// result leaves it at 0; the listener receives errorCode and data unchanged, null
		// included.
		totalCountBusStation = 0;
		if (data != null) {
			totalCountBusStation = data.totalCount;
		}
		if (mOnBusStationSearchResultListener != null) {
			mOnBusStationSearchResultListener.onGetBusStationResult(errorCode, data);
		}
	}
	
	/**
	 * 获取最后一次公交站点查询的结果的公交点总数
	 * @return 公交点总数
	 */
	public int getTotalBusStationsCount(){
		return totalCountBusStation;
	}
	
	/**
	 * 获取最后一次公交线路查询的结果的公交线路总数.
	 * @return 公交线路总数
	 */
	public int getTotalBusLinesCount(){
		return totalCountBusLine;
	}
	
	@Override
	public void destroy() {
		// Clears cached results and listeners before super.destroy(), so later getters return null
		// or 0 and these setters find no listener to call.
		buslineResult = null;
		buslineResultDetail = null;
		mOnBuslineSearchListener = null;
		mOnBuslineDetailSearchListener = null;
		mOnBusStationSearchResultListener = null;
		totalCountBusStation = 0;
		totalCountBusLine = 0;
		super.destroy();
	}
}
