/*
 * Plain holder for one group's ID, creator name, group name, description and end time, filled by
 * the constructor or field by field.
 */
package com.cynolor.kgroup;

public class GroupInfo {
	public GroupInfo(long GroupID, String CreatorName, String GroupName, String Desc, String EndTime){
		this.GroupID = GroupID;
		this.CreatorName = CreatorName;
		this.GroupName = GroupName;
		this.Desc = Desc;
		this.EndTime = EndTime;
	}
	public GroupInfo(){
		
	}
	 public long GroupID;
	 public String CreatorName;
	 public String GroupName;
	 public String Desc;
	 public String EndTime;
}
