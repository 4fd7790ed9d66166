/*
 * Holds one place-share or route-share message, serializable, as ConvertMessageFormat builds it
 * and the native addMsg stores it. For a place share (flag 1), only end is filled, from the
 * record's single point. For a route share (flag 2), start, end, pass points, avoid points and
 * condition codes are filled. Times are kept in seconds. Position and list fields start as fresh
 * empty objects, so their getters return non-null values unless a setter passed null.
 */
package com.belbetra.navicm.kyun;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CldShareMsg implements Serializable {
	/**
	 * Fixed at 1; changing it makes earlier serialized forms of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	
	private String createuser;
	/**
	 * ConvertMessageFormat fills this from the record's createuser, not the createuser field
	 * below.
	 */
	private String Wherecomfrom;
	private long messageId;
	/**
	 * Filled from the record's status value.
	 */
	private int ReadMark;
	/**
	 * Seconds, as ConvertMessageFormat divides the parsed millisecond time by 1000; left 0 when
	 * parsing failed.
	 */
	private long createtime;
	/**
	 * 1 for a place share and 2 for a route share, as set by ConvertMessageFormat.
	 */
	private int flag;
	/**
	 * Initialized so getStart is not null for a place share, where the converter never calls
	 * setStart.
	 */
	private CldPosition.Position start = new CldPosition.Position();
	/**
	 * Holds the ";"-separated pass points a route share parses into positions; the setter replaces
	 * the list reference rather than copying entries.
	 */
	private List<CldPosition.Position> RoutePoint = new ArrayList<CldPosition.Position>();
	/**
	 * A route share puts at most one entry here, since only one "x,y" pair is parsed.
	 */
	private List<CldPosition.AvoidPosition> AvoidPoint = new ArrayList<CldPosition.AvoidPosition>();
	private CldPosition.Position end = new CldPosition.Position();

	/**
	 * ConvertMessageFormat writes fixed values to these counts (2 and 0), not the sizes of
	 * RoutePoint and AvoidPoint.
	 */
	private int NumOfRoutePoint;

	private int NumOfAvoidPoint;
	private int ConditionCode;
	private int ForbidCondition;
	private int AvoidCondition;
	private String Description;

	private String RouteName;

	private int LengthOfDescription;
	private String Version;
	/**
	 * Copied unchanged from the record's download time; unlike createtime it is not converted.
	 */
	private long DownloadTime;

	private String hyperlink;
	private long createuserid;
	/**
	 * Set from the record's apptype string through CldNumber.parseInt.
	 */
	private int apptype;
	private int poptype;

    /**
     * Carries the same msgType, module and createType values as the source record, so 11 or 12
     * with createType 2 here.
     */
    private int msgType;
    private int module;
    private int createType;
    private int receiveObject;
    
	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public int getReceiveObject() {
        return receiveObject;
    }

    public void setReceiveObject(int receiveObject) {
        this.receiveObject = receiveObject;
    }

    public int getReadMark() {
        return ReadMark;
    }

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}



	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public long getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(long createuserid) {
		this.createuserid = createuserid;
	}

	public int getApptype() {
		return apptype;
	}

	public void setApptype(int apptype) {
		this.apptype = apptype;
	}

	public int getPoptype() {
		return poptype;
	}

	public void setPoptype(int poptype) {
		this.poptype = poptype;
	}


	public void setReadMark(int readMark) {
		ReadMark = readMark;
	}

	public String getWherecomfrom() {
		return Wherecomfrom;
	}

	public void setWherecomfrom(String wherecomfrom) {
		Wherecomfrom = wherecomfrom;
	}

	public String getRouteName() {
		return RouteName;
	}

	public void setRouteName(String routeName) {
		RouteName = routeName;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Returns the stored object itself, so changes made through it change this message.
	 */
	public CldPosition.Position getStart() {
		return start;
	}

	public void setStart(CldPosition.Position start) {
		this.start = start;
	}

	public CldPosition.Position getEnd() {
		return end;
	}

	/**
	 * For a place share this is the only position set, built from the record's "x,y" point.
	 */
	public void setEnd(CldPosition.Position end) {
		this.end = end;
	}

	public int getNumOfRoutePoint() {
		return NumOfRoutePoint;
	}

	public void setNumOfRoutePoint(int numOfRoutePoint) {
		NumOfRoutePoint = numOfRoutePoint;
	}

	public int getNumOfAvoidPoint() {
		return NumOfAvoidPoint;
	}

	public void setNumOfAvoidPoint(int numOfAvoidPoint) {
		NumOfAvoidPoint = numOfAvoidPoint;
	}

	public int getConditionCode() {
		return ConditionCode;
	}

	public void setConditionCode(int conditionCode) {
		ConditionCode = conditionCode;
	}

	public int getForbidCondition() {
		return ForbidCondition;
	}

	public void setForbidCondition(int forbidCondition) {
		ForbidCondition = forbidCondition;
	}

	public int getAvoidCondition() {
		return AvoidCondition;
	}

	public void setAvoidCondition(int avoidCondition) {
		AvoidCondition = avoidCondition;
	}

	public int getLengthOfDescription() {
		return LengthOfDescription;
	}

	public void setLengthOfDescription(int lengthOfDescription) {
		LengthOfDescription = lengthOfDescription;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public List<CldPosition.Position> getRoutePoint() {
		return RoutePoint;
	}

	/**
	 * Stores the given list by reference; later changes to the caller's list show up here.
	 */
	public void setRoutePoint(List<CldPosition.Position> routePoint) {
		RoutePoint = routePoint;
	}

	public List<CldPosition.AvoidPosition> getAvoidPoint() {
		return AvoidPoint;
	}

	public void setAvoidPoint(List<CldPosition.AvoidPosition> avoidPoint) {
		AvoidPoint = avoidPoint;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public long getDownloadTime() {
		return DownloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		DownloadTime = downloadTime;
	}

}
