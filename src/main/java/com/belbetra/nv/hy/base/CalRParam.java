/*
 * Holds the settings for one route calculation request. The constructors that take idx set taskid
 * to the current wall-clock milliseconds, so two requests built in the same millisecond share a
 * taskid. The no-argument constructor leaves taskid at 0.
 */
package com.belbetra.nv.hy.base;

/**
 *计算参数
 */
public class CalRParam {
	public long taskid;	//任务ID
	public int condition; //起点终点匹配方式
	public int option;	//路线选项
	public int idx;		//复位，重算，切换方案
	/**
	 * Field initializers run before every constructor body, so each instance starts with olmode -1
	 * and uflag 0 whichever constructor is used.
	 */
	public int olmode = -1;//偏航重算模式
	public int uflag = 0;//路线更新标记

    public CalRParam() {}
    
    public CalRParam(int idx) {		
        this.idx = idx;
        this.taskid = System.currentTimeMillis();
    }
    
    public CalRParam(int condition, int option, int idx) {
        this.condition = condition;
        this.option = option;
        this.idx = idx;
        this.taskid = System.currentTimeMillis();
    }
    
    @Override
	public String toString() {
		StringBuilder sb =new StringBuilder(128);		
		sb.append("idx=").append(idx);
		sb.append(",taskid=").append(taskid);
		sb.append(",condition=").append(condition);
		sb.append(",option=").append(option);
		sb.append(",olmode=").append(olmode);
		return sb.toString();	
	}

}
