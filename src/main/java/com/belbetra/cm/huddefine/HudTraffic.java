/*
 * Mutable holder for two traffic condition codes, one at the cursor position and one ahead, on the
 * scale described at the fields. The setters store any int unchecked.
 */
package com.belbetra.cm.huddefine;

public class HudTraffic {
    //光标所在位置：0表示无，1表示拥堵，2表示缓行，3表示畅通，-1表示未知状况
    int curTrafficCode;
    //0表示无状况，1表示拥堵，2表示缓行，3表示畅通，-1表示未知状况
    int nextTrafficCode;
    
    public int getCurTrafficCode() {
        return this.curTrafficCode;
    }
    public void setCurTrafficCode(int trafficCode) {
        this.curTrafficCode = trafficCode;
    }
    public int getNextTrafficCode() {
        return nextTrafficCode;
    }
    public void setNextTrafficCode(int nextTrafficCode) {
        this.nextTrafficCode = nextTrafficCode;
    }

}
