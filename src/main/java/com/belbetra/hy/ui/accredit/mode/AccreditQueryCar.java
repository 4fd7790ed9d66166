/*
 * Plain holder for one vehicle authorization query entry, with a getter and setter for every field
 * and no logic of its own. Its constructors fill separate groups of fields: phone number, remark
 * and timeout together, or an authorization time id with an optional time. Any field a constructor
 * skips stays null until its setter is called.
 */
package com.belbetra.hy.ui.accredit.mode;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

public class AccreditQueryCar {
    private String accreditTimeId;
    private String accreditTime;
	
	private String phoneNumber;
	private String remark;
	private CldSapKDeliveryParam.CldAuthTimeOut timeOut;

    /**
     * Sets only the phone number, remark and timeout; accreditTimeId and accreditTime stay null.
     */
    public AccreditQueryCar(String phoneNumber, String remark, CldSapKDeliveryParam.CldAuthTimeOut timeOut) {
        super();
        this.phoneNumber = phoneNumber;
        this.remark = remark;
        this.timeOut = timeOut;
    }

    /**
     * Sets only the id; the time, phone number, remark and timeout all stay null.
     */
    public AccreditQueryCar(String accreditTimeId){
        super();
        this.accreditTimeId = accreditTimeId;
    }

    /**
     * Sets the id and time; the phone number, remark and timeout stay null.
     */
    public AccreditQueryCar(String accreditTimeId, String accreditTime) {
        super();
        this.accreditTimeId = accreditTimeId;
        this.accreditTime = accreditTime;
    }

    public CldSapKDeliveryParam.CldAuthTimeOut getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(CldSapKDeliveryParam.CldAuthTimeOut timeOut) {
        this.timeOut = timeOut;
    }

    public AccreditQueryCar() {
        super();
    }


    public String getAccreditTimeId() {
        return accreditTimeId;
    }

    public void setAccreditTimeId(String accreditTimeId) {
        this.accreditTimeId = accreditTimeId;
    }

    public String getAccreditTime() {
        return accreditTime;
    }

    public void setAccreditTime(String accreditTime) {
        this.accreditTime = accreditTime;
    }

    public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
