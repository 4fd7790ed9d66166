package com.belbetra.ols.module.team.bean;

/**
 * Share request parameters. Every int field starts at -1 and every String at null until assigned.
 * Which fields apply depends on tp, so a field left at its default may simply not belong to that
 * share type.
 */
public class CldKTeamShareParm {

    /// <summary>
    /// 分享类型
    /// 0表示普通分享，1表示位置分享，2表示线路分享
    /// 3,4 组队分享
    /// </summary>
    public int tp = -1;
    /// <summary>
    /// 车友名
    /// </summary>
    public String caruser;
    /// <summary>
    /// 车名
    /// </summary>
    public String carname;
    /// <summary>
    /// 车牌
    /// </summary>
    public String cardress;
    /// <summary>
    /// 唯一识别码
    /// </summary>
    public String scode;
    /// <summary>
    /// 目的地点名称
    /// </summary>
    public String name;
    /// <summary>
    /// 目的地点坐标x
    /// </summary>
    public int x = -1;
    /// <summary>
    /// 目的地点坐标y
    /// </summary>
    public int y = -1;
    /// <summary>
    /// tp=2时是线路起点坐标，tp=0时是跳转车友会坐标x
    /// </summary>
    public int fromx = -1;
    /// <summary>
    /// tp=2时是线路起点坐标，tp=0时是跳转车友会坐标y
    /// </summary>
    public int fromy = -1;
    /// <summary>
    /// tp==2时是线路终点辅助点坐标
    /// </summary>
    public int tox = -1;
    /// <summary>
    /// tp==2时是线路终点辅助点坐标
    /// </summary>
    public int toy = -1;

    /// <summary>
    /// tp=3 车队标示
    /// </summary>
    public int duid = -1;
    /// <summary>
    /// tp=3 车队用户标示
    /// </summary>
    public int kuid = -1;
    
    /***tp==3时为定位分享时会对于到地址id***/
    public String itemid;
}
