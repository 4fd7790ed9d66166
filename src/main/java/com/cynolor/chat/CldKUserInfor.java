/*
 * Holds one member's profile and map data, mostly small numeric codes kept in char fields, and
 * renders parts of it into views. The setters and getters only copy values, except
 * setUserPosition, which keeps one PointF and updates it in place. drawUserDistantInfo and
 * drawUserHeadInfo both read ucIsOnLine, where codes 1 and 4 count as having a position. For the
 * head icon, the sex code picks one of three drawable families, then online state, group type and
 * privacy type pick the variant.
 */
package com.cynolor.chat;

import android.graphics.PointF;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

public class CldKUserInfor {
	long ulUserID;
	String Name;
	/**
	 * Compared against 1 and 2 by drawUserHeadInfo; any other value uses the third icon family.
	 */
	char ucSex;
	char ucGroupType;     // 群类型
	char ucPrivacyType;   // 私密类型
	char ucIsOnLine;      // 在线状态： 0x01、0x04 显示位置
	char ucIconIdx;          // 头像索引
	char ucDistrub;         // 免打扰
	char ucCreditLine;        // 级别标识
	char ucLevel;           // 等级
	long ulRegisterTime;    // 注册时间
	long ulCharmValue;      // 魅力值

	/**
	 * Shown as metres by drawUserDistantInfo; the full constructor receives it as a long and casts
	 * it.
	 */
	float distant;        // 成员到中心的距离
	PointF userPositon;
	String addrString;

	/**
	 * Leaves every field at its default (0 or null), so both draw methods see code 0 for sex and
	 * online state until setters run.
	 */
	public CldKUserInfor()
	{
		
	}
	
	public CldKUserInfor(long userid, String username) {
		
		this.ulUserID = userid;
		this.Name = username;
	}
	
	/**
	 * Copies all arguments as given; userPositon stays null until setUserPosition is called.
	 */
	public CldKUserInfor(long lUserid, String strName, 
			char ucsex, char ucgroupType, char ucPrivacyType, char ucIsOnLine,
			char ucIconidx ,char ucdistrub, char uccredicLine, 
			char uclevel, long lregisieTime, long lCharmV,  long ldistant, String addr) {
		this.ulUserID = lUserid;
		this.Name = strName;
		this.ucSex = ucsex;
		this.ucGroupType = ucgroupType;
		this.ucPrivacyType = ucPrivacyType;
		this.ucIsOnLine = ucIsOnLine;
		this.ucIconIdx = ucIconidx;
		this.ucDistrub = ucdistrub;
		this.ucCreditLine = uccredicLine;
		this.ucLevel = uclevel;
		this.ulRegisterTime = lregisieTime;
		this.ulCharmValue = lCharmV;
		this.distant = (float)ldistant;
		this.addrString = addr;
		
	}
	public void setUserID(long UID)
	{
		this.ulUserID = UID;
	}
	
	public void setUserName(String usrName)
	{
		this.Name = usrName;
	}
	
	public void setUserSex(char sex)
	{
		this.ucSex = sex;
	}
	
	public void setUserGroupType(char groupType)
	{
		this.ucGroupType = groupType;
	}
	
	public void setUserPrivacyType(char privacyType)
	{
		this.ucPrivacyType = privacyType;
	}
	
	public void setUserIsOnLine(char linked)
	{
		this.ucIsOnLine = linked;
	}

	public void setUserDisToCenter(float distant)
	{
		this.distant = distant;
	}
	
	public void setUserIconIdx(char iconIdx)
	{
		this.ucIconIdx = iconIdx;
	}
	
	public void setUserDistrub(char distrub)
	{
		this.ucDistrub = distrub;
	}

	public void setUserCreditLine(char creditLine)
	{
		this.ucCreditLine = creditLine;
	}
	
	public void setUserLevel(char level)
	{
		this.ucLevel = level;
	}

	/**
	 * Takes a char, so only values from 0 to 65535 can be stored through this setter, widened into
	 * the long field.
	 */
	public void setUserRegisterTime(char registerTime)
	{
		this.ulRegisterTime = registerTime;
	}
	
	/**
	 * Like setUserRegisterTime, the char parameter limits the stored value to 0 to 65535.
	 */
	public void setUserCharmValue(char charmValue)
	{
		this.ulCharmValue = charmValue;
	}

	/**
	 * The first call creates the point; later calls overwrite x and y of the same object, so a
	 * reference obtained from getUserPosition sees the new values.
	 */
	public void setUserPosition(long x, long y)
	{
		if(userPositon ==  null)
		  userPositon=new PointF((float)x,(float)y);
		else
			{
			   userPositon.x=(float)x;
			   userPositon.y=(float)y;
		    }   
	}	
	public void setUserAddStr(String address)
	{
		this.addrString = address;	
	}
	public long getUserID()
	{
		return this.ulUserID;
	}
	
	public String getUserName()
	{
		return this.Name;
	}
	
	public char getUserSex()
	{
		return this.ucSex;
	}
	
	public char getUserGroupType()
	{
		return this.ucGroupType;
	}
	
	public char getUserPrivacyType()
	{
		return this.ucPrivacyType;
	}
	
	public char getUserIsOnLine()
	{
		return this.ucIsOnLine;
	}
	
	public float getUserDisToCenter()
	{
		return this.distant;
	}
	
	public char getUserIconIdx()
	{
		return this.ucIconIdx;
	}
	
	public char getUserDistrub()
	{
		return this.ucDistrub;
	}

	public char getUserCreditLine()
	{
		return this.ucCreditLine;
	}
	
	public char getUserLevel()
	{
		return this.ucLevel;
	}

	public long getUserRegisterTime()
	{
		return this.ulRegisterTime;
	}
	
	public long getUserCharmValue()
	{
		return this.ulCharmValue;
	}
	
	/**
	 * Returns null until setUserPosition has been called, since no constructor sets the point.
	 */
	public PointF getUserPosition()
	{
		return this.userPositon;
	}
	public String getUserAddStr()
	{
		return this.addrString;
	}
	/**
	 * Always makes the view visible. Above 1000 the distance shows in kilometres as a float
	 * quotient, e.g. 1500 gives "1.5km"; 1000 or less shows whole metres with the fraction
	 * dropped, e.g. 800.7 gives "800m". Any online code other than 1 or 4 gets the fixed
	 * no-location text instead.
	 */
	public void drawUserDistantInfo(TextView tview)
	{
		float dist = this.getUserDisToCenter();
		
		tview.setVisibility(TextView.VISIBLE);
		
		// 仅状态为 0x01、0x04 的成员显示距离
		if(1 == this.ucIsOnLine 
				|| 4 == this.ucIsOnLine)
		{
			if (dist > 1000.0)
			{
				tview.setText( dist/1000 + "km");
			}
			else
			{
				tview.setText((long) dist + "m");
			}
		}
		else
		{
			tview.setText("无位置信息");
		}		
	}
	
	// 按性别、在线状态、群类型和私密类型选择头像
	public void drawUserHeadInfo(ImageView iview)
	{
		// Within each family, online (1 or 4) in group type 1 picks the _3 icon for privacy 2,
		// else _1; other online members get _2 or the plain icon; every other online code,
		// including 2 and 3, gets _4 for privacy 2, else _5.
		int id;
		
		// A char switch matches case 1 and case 2 by numeric value, not by the characters '1' and
		// '2'.
		switch(getUserSex())
		{
			case 1:
				if((1 == this.ucIsOnLine 
						|| 4 == this.ucIsOnLine)
						&& 1 == this.ucGroupType)
				{
					if(2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1490_3;
					}
					else
					{
						id = R.drawable.btn_1490_1;
					}

				}
				else if(1 == this.ucIsOnLine 
						|| 4 == this.ucIsOnLine)
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1490_2;
					}
					else
					{
						id = R.drawable.btn_1490;
					}
				}
				// 显示离线
				else if(2 == this.ucIsOnLine 
						|| 3 == this.ucIsOnLine )
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1490_4;
					}
					else
					{
						id = R.drawable.btn_1490_5;
					}

				}
				else
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1490_4;
					}
					else
					{
						id = R.drawable.btn_1490_5;
					}
				}
				break;
			case 2:
				// 判断是否在线
				if((1 == this.ucIsOnLine 
						|| 4 == this.ucIsOnLine)
						&& 1 == this.ucGroupType)
				{
					if(2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1489_3;
					}
					else
					{
						id = R.drawable.btn_1489_1;
					}

				}
				else if(1 == this.ucIsOnLine 
						|| 4 == this.ucIsOnLine)
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1489_2;
					}
					else
					{
						id = R.drawable.btn_1489;
					}
				}
				// 显示离线
				else if(2 == this.ucIsOnLine 
						|| 3 == this.ucIsOnLine )
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1489_4;
					}
					else
					{
						id = R.drawable.btn_1489_5;
					}

				}
				else
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1489_4;
					}
					else
					{
						id = R.drawable.btn_1489_5;
					}
				}
				break;
			default:
				 
				// Sex codes other than 1 and 2, including the default 0, use the btn_1494 icons.
				if((1 == this.ucIsOnLine 
				|| 4 == this.ucIsOnLine)
				&& 1 == this.ucGroupType)
				{
					if(2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1494_3;
					}
					else
					{
						id = R.drawable.btn_1494_1;
					}

				}
				else if(1 == this.ucIsOnLine 
				|| 4 == this.ucIsOnLine)
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1494_2;
					}
					else
					{
						id = R.drawable.btn_1494;
					}
				}
				// 显示离线
				else if(2 == this.ucIsOnLine 
						|| 3 == this.ucIsOnLine )
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1494_4;
					}
					else
					{
						id = R.drawable.btn_1494_5;
					}

				}
				else
				{
					if ( 2 == this.ucPrivacyType)
					{
						id = R.drawable.btn_1494_4;
					}
					else
					{
						id = R.drawable.btn_1494_5;
					}
				}
		}	
		
		iview.setImageResource(id);

	}
	
	
}
