/*
 * Turns touch events on the map widget into map actions: a tap jumps to the point, a long press
 * scrolls continuously toward the finger, a drag pans, and other outcomes raise gesture or
 * cursor-change callbacks. wndProc handles Down, Move and Up events. On Down it runs a polling
 * loop, in browser or navigation mode according to the view's cursor mode, which sorts the press
 * into a numeric status that wndProc then acts on. All methods share the map control status held
 * by the global vars object: the gesture point list, the moving flags and step counters, the
 * timing limits and the event switch bits. A drag started on Down (moving event 3) is continued by
 * Move with panTo(2) and ended by Up with panTo(0) followed by stopMoving.
 */
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPMapWarper;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetTouchEvent;

public class HPMapView extends HPMapAPI {
	public static byte	mMapViewType = 0;	//实体类型：地图窗口

	/**
	 * Supplies the global vars, the OS helper and the map API objects that wndProc and the mode
	 * loops look up on each call.
	 */
	HPSysEnv mSysEnv = null;
	HPMapWarper mMapWarper = null;
	
	public HPMapView(HPSysEnv SysEnv) {
		mSysEnv = SysEnv;
	}
	
	/**
	 * True only while a move is active and the bit of iNoUpEvent that matches the current moving
	 * event (1 or 2) is set. For example, with iMovingEvent 2 the move stops when iNoUpEvent is 3
	 * but not when it is 1.
	 */
	private boolean isStopMoving(HPGlobalVars GlobalVars) {
		if (GlobalVars.getMapCtrlStatus().iIsMoving) {
			if (GlobalVars.getMapCtrlStatus().iMovingEvent == 2 
					&& (GlobalVars.getMapCtrlStatus().iNoUpEvent & 2 )	== 2) {
				return true;
			}
			if (GlobalVars.getMapCtrlStatus().iMovingEvent == 1
					&&  (GlobalVars.getMapCtrlStatus().iNoUpEvent & 1 ) == 1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Notifies the panning-stop listener first, then clears the moving state. It resets the step
	 * to 2, so the next continuous scroll starts slowly again.
	 */
	private void stopMoving(HPGlobalVars GlobalVars) {
		HPMapEvent MapEvent = GlobalVars.getMapEvent();
		if (MapEvent != null && MapEvent.getOnPanningStopListener() != null){
			MapEvent.getOnPanningStopListener().OnPanningStop();
		}
		GlobalVars.getMapCtrlStatus().iCurrOfMovingStep = 2;
		GlobalVars.getMapCtrlStatus().iIsMoving = false;
		GlobalVars.getMapCtrlStatus().iMovingEvent = 0;
		GlobalVars.getMapCtrlStatus().iMovingDelta = 0;
	}

	/**
	 * Writes into OffsetCenter one step per axis toward the touch point, then grows the step by
	 * one up to iMaxOfMovingStep, so repeated calls speed up the scroll.
	 */
	private void getTouchOffsetCenter(HPGlobalVars GlobalVars, 
			HPWidgetEvent.HPWidgetEventArgument WidgetEventArgument, HPDefine.HPPoint Center,
			HPDefine.HPPoint OffsetCenter) {
		HPWidgetEvent.HPWidgetTouchArgument TouchArgument = WidgetEventArgument.getTouchEventArgs();
		if (TouchArgument == null) {
			return;
		}
		
		int dX = (TouchArgument.iX - Center.x >= 0 ? TouchArgument.iX-Center.x : Center.x -TouchArgument.iX );
		int dY = (TouchArgument.iY - Center.y >= 0 ? TouchArgument.iY-Center.y : Center.y-TouchArgument.iY );
		
		// The sign points from the center toward the touch point. A zero difference gets the
		// negative step here, but it is set to 0 just below.
		OffsetCenter.x = (short) (TouchArgument.iX - Center.x > 0 ? GlobalVars.getMapCtrlStatus().iCurrOfMovingStep : -GlobalVars.getMapCtrlStatus().iCurrOfMovingStep);
		OffsetCenter.y = (short) ( TouchArgument.iY - Center.y > 0 ? GlobalVars.getMapCtrlStatus().iCurrOfMovingStep : -GlobalVars.getMapCtrlStatus().iCurrOfMovingStep);

		// Equal coordinates skip the division, whose divisor would be zero.
		if (TouchArgument.iX == Center.x)  {
			OffsetCenter.x = 0;			
		}  else {
			// Integer division keeps an axis only while the other axis is less than three times as
			// far. For example, with touch (105,150), center (100,100) and step 3, dY/dX is 10, so
			// x becomes 0; dX/dY is 0, so y keeps 3, giving (0,3).
			OffsetCenter.x = (dY / dX) <= 2 ? OffsetCenter.x : 0;
		}
				
		if ( TouchArgument.iY == Center.y)  {
			OffsetCenter.y = 0;		
		}
		else {
			OffsetCenter.y = (dX / dY) <= 2 ? OffsetCenter.y : 0;
		}
		
		if (GlobalVars.getMapCtrlStatus().iCurrOfMovingStep < GlobalVars.getMapCtrlStatus().iMaxOfMovingStep) {
			GlobalVars.getMapCtrlStatus().iCurrOfMovingStep++;
		}
	}
	
	/**
	 * Compares each later point only with the first one and returns true as soon as either axis
	 * has moved at least Threshold. For example, (100,100) then (130,145) with threshold 40 counts
	 * as moving because dY is 45. Fewer than two points never counts as moving.
	 */
	private boolean isTouchMoving(HPDefine.HPPoint PointArray[], int PointCount, int Threshold) {
		boolean bIsMoving = false;
		int dX, dY;
		for(int i = 1; i < PointCount; i++) {
			dX = (PointArray[i].x - PointArray[0].x >= 0 ? PointArray[i].x - PointArray[0].x : PointArray[0].x - PointArray[i].x);
			dY = (PointArray[i].y - PointArray[0].y >= 0 ? PointArray[i].y - PointArray[0].y : PointArray[0].y - PointArray[i].y);
			if ( dX >= Threshold || dY >= Threshold) {
				bIsMoving = true;
				break;
			}
		}
		return bIsMoving;
	}
	
	/**
	 * Appends (x,y) only when the list is empty or the point differs from the last stored one, so
	 * a finger that stays still adds nothing. Returns whether it appended, and returns false when
	 * the status, the list or the last point is null.
	 */
	private boolean addGesturePoint(HPMapCtrlStatus MapCtrlStatus, int x, int y) {
		boolean bAddToArray = false;
		if (MapCtrlStatus == null)
			return bAddToArray;
		short iCurr = MapCtrlStatus.iNumOfGesturePoint;
		int iLastIndex = 0;
		if (iCurr > 0)
			iLastIndex = iCurr - 1; 
				
		HPMapCtrlStatus.HPPointArray PointArray = MapCtrlStatus.parrGesturePoint;
		if (PointArray == null)
			return bAddToArray;
				
		if (iCurr != 0){
			HPDefine.HPPoint Point = PointArray.get(iLastIndex);
			if (Point == null) 
				return bAddToArray;
			if (Point.x != x || Point.y !=y) {
				bAddToArray = true;
			}
		} else {
			bAddToArray = true;
		}
		if (bAddToArray) {			
			PointArray.add(iCurr, x, y);
			MapCtrlStatus.iNumOfGesturePoint++;			
		}
		return bAddToArray;
	}
	
	/**
	 * Polls a press in browser mode. It returns 16 for a drag of at least 40 pixels when switch
	 * bit 0x10 is on, and 2 when the press is held past iJumpInternalTime. After the loop it
	 * returns 1 for a short tap and 0 otherwise. It also returns 0 when the touch argument,
	 * globals or OS helper is missing.
	 */
	private int mapCtrlModeOfBroswer(HPSysEnv SysEnv, HPWidgetEvent.HPWidgetEventArgument WidgetEventArgument) {
		HPWidgetEvent.HPWidgetTouchArgument TouchArgument = WidgetEventArgument.getTouchEventArgs();
		if (TouchArgument == null)
			return 0;
				
		HPGlobalVars GlobalVars = (HPGlobalVars)SysEnv.getObject(22);
		if (GlobalVars == null)
			return 0;
		
		HPOSEXAPI OSExAPI = (HPOSEXAPI)SysEnv.getObject(16);
		if (OSExAPI == null)
			return 0;
		
		// The count and the list are cleared together so that each press starts with an empty
		// gesture.
		GlobalVars.getMapCtrlStatus().iNumOfGesturePoint = 0;
		GlobalVars.getMapCtrlStatus().parrGesturePoint.clear();
		
		boolean bIsMoving = false;
		long lTickCount = OSExAPI.getTickCount();
		long lDeltaTickCount = 0;
		int iStatus = 0;
		while(iStatus == 0) {			
			lDeltaTickCount = OSExAPI.getTickCount() -lTickCount;
			// A press held this long counts as a long press, which wndProc answers (status 2) with
			// a continuous scroll.
			if (lDeltaTickCount > GlobalVars.getMapCtrlStatus().iJumpInternalTime) {
				return 2;
			}
			
			// A stop request for the current move ends polling early and falls through to the time
			// test below.
			if (isStopMoving(GlobalVars)) {
				break;
			}
						
			if (WidgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Touch && (GlobalVars.getMapCtrlStatus().ulEventSwitch & 0x10)== 0x10) {
				if (GlobalVars.getMapCtrlStatus().iNumOfGesturePoint < 1024) {
					// Points come from the touch argument read once at the start, and the list is
					// capped at 1024 points.
					bIsMoving = addGesturePoint(GlobalVars.getMapCtrlStatus(), TouchArgument.iX, TouchArgument.iY);
					if (bIsMoving && GlobalVars.getMapCtrlStatus().iNumOfGesturePoint >= 2) {
						bIsMoving = isTouchMoving(GlobalVars.getMapCtrlStatus().parrGesturePoint.toArray(), 
								GlobalVars.getMapCtrlStatus().iNumOfGesturePoint, 40);
						if (bIsMoving) {
							return 16;
						}
					}
				}
			}
			
			
			OSExAPI.sleep(GlobalVars.getMapCtrlStatus().iPeekSleepTime);
			// A nonzero result from the peek-up listener ends the loop; otherwise the 5000 ms
			// check below bounds it.
			iStatus = GlobalVars.getMovingPeekUpListener().OnMapMovingPeekUp(WidgetEventArgument);
			
			if (lDeltaTickCount > 5000){
				break;
			}
		}
	
		lDeltaTickCount = OSExAPI.getTickCount() -lTickCount;
		// For example, with iJumpInternalTime 300, a release measured at 120 ms gives 1 (jump to
		// the point) and one measured at 300 ms gives 0.
		if (lDeltaTickCount < GlobalVars.getMapCtrlStatus().iJumpInternalTime) {
			iStatus = 1;
		}
		else {
			iStatus = 0;
		}
		return iStatus;
	}

	/**
	 * Polls a press in navigation mode. It returns 16 for a drag of at least 40 pixels when only
	 * bit 0x10 is on, and 8 when no movement is seen within iChangeCursorModeTime. It returns 4
	 * with Param set to 0 when a touch-type peek-up ends a press that moved. Otherwise it returns
	 * 0, including after 5000 ms or when an input is missing.
	 */
	private int mapCtrlModeOfNavigation(HPSysEnv SysEnv, HPWidgetEvent.HPWidgetEventArgument WidgetEventArgument, HPDefine.HPIntResult Param) {
		HPWidgetEvent.HPWidgetTouchArgument TouchArgument = WidgetEventArgument.getTouchEventArgs();
		if (TouchArgument == null)
			return 0;
		
		if (SysEnv == null)
			return 0;
		
		HPGlobalVars GlobalVars = (HPGlobalVars)SysEnv.getObject(22);
		if (GlobalVars == null)
			return 0;
		
		HPOSEXAPI OSExAPI = (HPOSEXAPI)SysEnv.getObject(16);
		if (OSExAPI == null)
			return 0;
		//清空手势数组节点数
		GlobalVars.getMapCtrlStatus().iNumOfGesturePoint = 0;
		GlobalVars.getMapCtrlStatus().parrGesturePoint.clear();
		
		boolean bIsMoving = false;
		long lTickCount = OSExAPI.getTickCount();
		long lDeltaTickCount = 0;
		int iStatus = 0;
		//获取GestureEvent事件
		while(iStatus == 0) {
			if (WidgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Touch) {
				if  ((GlobalVars.getMapCtrlStatus().ulEventSwitch & 0x04) == 0x04 
				|| (GlobalVars.getMapCtrlStatus().ulEventSwitch & 0x10) == 0x10) {
					if (GlobalVars.getMapCtrlStatus().iNumOfGesturePoint < 1024) {
					// addGesturePoint runs on every pass before the short-circuit tests, so the
					// list keeps growing even after movement is found.
					if (addGesturePoint(GlobalVars.getMapCtrlStatus(), TouchArgument.iX, TouchArgument.iY)
							&& bIsMoving == false && GlobalVars.getMapCtrlStatus().iNumOfGesturePoint >= 2 ){
							// Bit 0x04 takes precedence with the lower 20-pixel threshold and only
							// marks the press as moving. The 40-pixel drag return applies only
							// when 0x04 is clear.
							if ((GlobalVars.getMapCtrlStatus().ulEventSwitch & 0x04) == 0x04 ) {
								bIsMoving = isTouchMoving(GlobalVars.getMapCtrlStatus().parrGesturePoint.toArray(), 
										GlobalVars.getMapCtrlStatus().iNumOfGesturePoint, 20);
							} else {
								if ((GlobalVars.getMapCtrlStatus().ulEventSwitch & 0x10) == 0x10 ) {
									bIsMoving = isTouchMoving(GlobalVars.getMapCtrlStatus().parrGesturePoint.toArray(), 
											GlobalVars.getMapCtrlStatus().iNumOfGesturePoint, 40);
									if (bIsMoving) {
										return 16;
									}
								}
							}																		
						}
					}					
				}
			}
			
			lDeltaTickCount = OSExAPI.getTickCount() -lTickCount;
			// Once movement is seen, the cursor-mode timeout no longer applies.
			if (bIsMoving == false 
					&& lDeltaTickCount > GlobalVars.getMapCtrlStatus().iChangeCursorModeTime) {
				return 8;
			}
			OSExAPI.sleep(GlobalVars.getMapCtrlStatus().iPeekSleepTime);
			iStatus = GlobalVars.getMovingPeekUpListener().OnMapMovingPeekUp(WidgetEventArgument);
			
			// A peek-up result for a non-touch event is discarded and polling continues.
			if (iStatus != 0) {
				if ( WidgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Touch) {
					if ( bIsMoving) {
						Param.setData(0);
						return 4;
					}
					return 0;
				}
				iStatus = 0;
			}
						
			if (lDeltaTickCount > 5000){
				break;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns false when the event has no touch data, an environment object is missing, or
	 * getDriveMode() is 2 while the emulator is not paused. Every other event returns true,
	 * whether it was handled or not.
	 */
	public boolean  wndProc(HPWidgetEvent.HPWidgetEventArgument WidgetEventArgument){
		HPSysEnv SysEnv = mSysEnv;
		HPDefine.HPPoint MSCenter = new HPDefine.HPPoint();
		HPDefine.HPPoint HVDiff = new HPDefine.HPPoint();
		HPDefine.HPPoint Point = new HPDefine.HPPoint();
		HPDefine.HPIntResult Param = new HPDefine.HPIntResult();
		
		HPWidgetEvent.HPWidgetTouchArgument TouchArgument = WidgetEventArgument.getTouchEventArgs();
		if (TouchArgument == null)
			return false;
		
		if (SysEnv == null)
			return false;
		
		HPGlobalVars GlobalVars = (HPGlobalVars)SysEnv.getObject(22);
		if (GlobalVars == null)
			return false;
		
		HPMapAPI MapAPI = (HPMapAPI)SysEnv.getObject(0);		
		if (MapAPI == null)
			return false;

		if (MapAPI.getDriveMode()== 2 && !SysEnv.getEmuAPI().isPaused() ){
			return false;
		}
		
		HPMapView MapView = GlobalVars.getMapView();
		HPMapEvent MapEvent = GlobalVars.getMapEvent();
		HPMapControl MapControl = GlobalVars.getMapControl(); 
		int iMapCtrlModeStatus;
		int  iStatus;
		
		if ( WidgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Touch){
			switch (WidgetEventArgument.eventSubtype) {
			case HPWidgetTouchEvent.eWidgetTouchEvent_Up:
				// A touch listener that returns true consumes the release before any pan or stop.
				if (MapEvent != null && MapEvent.getOnTouchListener() != null){
					if (MapEvent.getOnTouchListener().OnTouch(WidgetEventArgument)){
						break;
					}
				}
				// Ends an ongoing move; a drag (event 3) is first finished with panTo(0) at the
				// release point.
				if (GlobalVars.getMapCtrlStatus().iIsMoving){
					if (GlobalVars.getMapCtrlStatus().iMovingEvent == 3){
						Point.x 	= (short) TouchArgument.iX;
						Point.y	= (short) TouchArgument.iY;
						MapControl.panTo(0, Point);
					}
					stopMoving(GlobalVars);
				}
				break;
			case HPWidgetTouchEvent.eWidgetTouchEvent_Down:
				Point.x 	  = (short) TouchArgument.iX;
				Point.y 	  = (short) TouchArgument.iY;				

				// A new press during a move only stops that move and starts no new gesture.
				if (GlobalVars.getMapCtrlStatus().iIsMoving){
					if (GlobalVars.getMapCtrlStatus().iMovingEvent == 3){
						MapControl.panTo(0, Point);
					}
					stopMoving(GlobalVars);
					break;
				}

				/* Map Cursor Mode	1	Broswer Mode
				 *					otherwise	Navigation Mode
				 */
				if (MapView.getCursorMode()== 1) {
					iMapCtrlModeStatus = mapCtrlModeOfBroswer(SysEnv, WidgetEventArgument);
				}
				else {
					iMapCtrlModeStatus = mapCtrlModeOfNavigation(SysEnv,  WidgetEventArgument, Param);					
				}		
				
				// Acts on the polling status: 1 jumps, 16 starts a drag, 4 raises the gesture
				// callback, 8 changes the cursor mode, and 2 starts a continuous scroll.
				switch(iMapCtrlModeStatus) {
				case 1:
					MSCenter.x = Point.x;
					MSCenter.y = Point.y;					
					// The jump listener may take over; moveTo runs only when the listener is
					// absent or returns false.
					if (MapEvent==null || MapEvent.getOnJumpListener() == null  || !MapEvent.getOnJumpListener().OnJump(MSCenter) ){
						MapControl.moveTo(MSCenter);
						if (GlobalVars.getMapViewUpdateListener() != null) {
							GlobalVars.getMapViewUpdateListener().OnUpdate(true);
						}						
					}					
					break;
					
				case 16:
					if (MapEvent != null && MapEvent.getOnTouchListener() != null){
						if (MapEvent.getOnTouchListener().OnTouch(WidgetEventArgument)){
							break;
						}
					}
					// Marks a drag so that later Move and Up events continue it with panTo(2) and
					// panTo(0).
					GlobalVars.getMapCtrlStatus().iIsMoving = true;
					GlobalVars.getMapCtrlStatus().iMovingEvent = 3;
					MapControl.panTo(1, Point);
					break;
					
				case 4:
					if (MapEvent != null && MapEvent.getOnGestureListener() != null){
						MapEvent.getOnGestureListener().OnGestureEvent(null, 0, Param.getData());
					}
					break;
					
				case 8:
					if (MapEvent != null && MapEvent.getOnCursorChangedListener() != null){
						if (MapEvent.getOnCursorChangedListener().OnCursorChanged() ) {
							break;
						}
					}
					// Switches to browser mode unless the cursor-changed listener returns true.
					MapView.setCursorMode(1);
					break;
					
				case 2:
					if (MapEvent != null && MapEvent.getOnTouchListener() != null){
						if (MapEvent.getOnTouchListener().OnTouch(WidgetEventArgument)){
							break;
						}
					}
					
					// A continuous scroll is moving event 1, so isStopMoving watches bit 1 of
					// iNoUpEvent.
					GlobalVars.getMapCtrlStatus().iIsMoving = true;
					GlobalVars.getMapCtrlStatus().iMovingEvent = 1;
					
					iStatus = 0;
					// Each pass reads the current center, adds the growing offset toward the touch
					// point, moves the map and redraws it. This repeats until a stop request or a
					// nonzero peek-up result; the stop path returns right after stopMoving.
					while(iStatus == 0) {
						if (isStopMoving(GlobalVars)) {
							stopMoving(GlobalVars);
							return true;
						} else {
							getMSCenter(MSCenter);
							getTouchOffsetCenter(GlobalVars, WidgetEventArgument, MSCenter, HVDiff);
							MSCenter.x =(short)( MSCenter.x + HVDiff.x);
							MSCenter.y =(short)( MSCenter.y + HVDiff.y);
							
							MapControl.moveTo(MSCenter);	
							if (GlobalVars.getMapViewUpdateListener() != null) {
								GlobalVars.getMapViewUpdateListener().OnUpdate(true);
							}
							
							iStatus = GlobalVars.getMovingPeekUpListener().OnMapMovingPeekUp(WidgetEventArgument);
						}				
					}
					stopMoving(GlobalVars);
					break;
				default:
					break;
				}				
				break;
			case HPWidgetTouchEvent.eWidgetTouchEvent_Move:
				if (MapEvent != null && MapEvent.getOnTouchListener() != null){
					if (MapEvent.getOnTouchListener().OnTouch(WidgetEventArgument)){
						break;
					}
				}
				
				// Only a drag (event 3) follows the finger; a continuous scroll ignores Move
				// events.
				if (GlobalVars.getMapCtrlStatus().iIsMoving){
					if (GlobalVars.getMapCtrlStatus().iMovingEvent == 3){
						Point.x 	  = (short) TouchArgument.iX;
						Point.y	  = (short) TouchArgument.iY;
						MapControl.panTo(2, Point);				 
					}
				}
				break;
			default:
				break;
			}
		}
			
		return true;
	}
	
	/**
	 * @return the mMapWarper
	 */
	public HPMapWarper getMapWarper() {
		return mMapWarper;
	}

	/**
	 * @param mapWarper the mMapWarper to set
	 */
	public void setMapWarper(HPMapWarper mapWarper) {
		this.mMapWarper = mapWarper;
	}

}
