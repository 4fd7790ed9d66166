/*
 * Defines integer codes for widget event kinds and subkinds, a reusable holder that carries one
 * event, and a converter that fills that holder from an Android MotionEvent. convertTouchEvent
 * sets the type and subtype and writes coordinates into a payload obtained from the holder.
 * Readers then call getEventArgs or a typed getter, which pick the payload by the stored type and
 * subtype. Each holder lazily creates at most one payload per kind and reuses it, so each new
 * event overwrites earlier values. copyFrom duplicates codes and payload values from another
 * holder into this holder's own payloads.
 */
package hmi.packages;

import android.view.MotionEvent;

public class HPWidgetEvent {
	public class HPWidgetFocusEvent{
		public static final int eWidgetFocusEvent_Nothing = 0;
		public static final int eWidgetFocusEvent_FocusIn = eWidgetFocusEvent_Nothing + 1;
		public static final int eWidgetFocusEvent_FocusOut = eWidgetFocusEvent_FocusIn +1;
	}
	
	public class  HPWidgetDragEvent{
		public static final int eWidgetDragEvent_Nothing=0;
	    public static final int eWidgetDragEvent_Entered=eWidgetDragEvent_Nothing+1;
	    public static final int eWidgetDragEvent_Started=eWidgetDragEvent_Entered+1;
	    public static final int eWidgetDragEvent_Drop=eWidgetDragEvent_Started+1;
	    public static final int eWidgetDragEvent_Exited=eWidgetDragEvent_Drop+1;
	    public static final int eWidgetDragEvent_Ended=eWidgetDragEvent_Exited+1;
	}
	
	/**
	 * Before is 1 and After is 2, so the declaration order does not match the numeric order.
	 */
	public class HPWidgetUpdateEvent{
		public static final int eWidgetUpdateEvent_Nothing=0;
	    public static final int eWidgetHoverEvent_After  =   eWidgetUpdateEvent_Nothing+2;
	    public static final int eWidgetHoverEvent_Before =   eWidgetUpdateEvent_Nothing+1;
	}
	
	/**
	 * Top-level kinds numbered 0 to 7 in declaration order; eventType holds one of these.
	 */
	public class HPWidgetEventType{
		public static final int eWidgetEventType_Nothing = 0;
		public static final int eWidgetEventType_Key     = eWidgetEventType_Nothing+1;
		public static final int eWidgetEventType_Touch   = eWidgetEventType_Key+1;
		public static final int eWidgetEventType_Click   = eWidgetEventType_Touch+1;
		public static final int eWidgetEventType_Drag    = eWidgetEventType_Click+1;
		public static final int eWidgetEventType_Focus   = eWidgetEventType_Drag+1;
	    public static final int eWidgetEventType_Hover   = eWidgetEventType_Focus+1;
	    public static final int eWidgetEventType_Update  = eWidgetEventType_Hover+1;
	}
	/**
	 * Down, Up and Move share the single-point payload, while Multi uses the two-point payload.
	 */
	public class HPWidgetTouchEvent{
	    public static final int eWidgetTouchEvent_Nothing = 0;
	    public static final int eWidgetTouchEvent_Down    = eWidgetTouchEvent_Nothing+1;
	    public static final int eWidgetTouchEvent_Up      = eWidgetTouchEvent_Down+1;
	    public static final int eWidgetTouchEvent_Move    = eWidgetTouchEvent_Up+1;
	    public static final int eWidgetTouchEvent_Multi   = eWidgetTouchEvent_Move+1;
	}
	
	public class HPWidgetKeyEvent{
		public static final int eWidgetKeyEvent_Nothing=0;
		public static final int eWidgetKeyEvent_Down   = eWidgetKeyEvent_Nothing+1;
		public static final int eWidgetKeyEvent_Up     = eWidgetKeyEvent_Down+1;
	}
	
	/**
	 * Only Key and Touch events carry a payload; other kinds are described by their two codes
	 * alone.
	 */
	public static class HPWidgetEventArgument{
		public int eventType;
		public int eventSubtype;

		public int getEventType(){
			return eventType;
		}

		public int getEventSubtype(){
			return eventSubtype;
		}

		/**
		 * Each payload stays null until first obtained, then lives as long as the holder, so
		 * reusing the holder overwrites the same object.
		 */
		private Object mKeyArgs = null;
		private Object mTouchArgs = null;
		private Object mMTouchArgs = null;
		
		/**
		 * 
		 * @return object,instance of HPWidgetKeyArgument
		 */
		private Object obtainKeyArgs(){
			if (mKeyArgs == null){
				mKeyArgs = new HPWidgetKeyArgument();
			}
			return mKeyArgs;
		}
		
		/**
		 * 
		 * @return object,instance of HPWidgetTouchArgument
		 */
		private Object obtainTouchArgs(){
			if (mTouchArgs == null){
				mTouchArgs = new HPWidgetTouchArgument();
			}
			return mTouchArgs;
		}
		
		/**
		 * 
		 * @return object,instance of HPWidgetMultiArgument
		 */
		private Object obtainMultiTouchArgs(){
			if (mMTouchArgs == null){
				mMTouchArgs = new HPWidgetMultiArgument();
			}
			return mMTouchArgs;
		}
		
		/**
		 * 
		 * @return object, instance of detail event arguments obtained
		 */
		public Object obtainEventArgs(int eventType, int eventSubType){
			// Chooses the payload from the passed codes, not the stored fields, so callers must
			// also set eventType and eventSubtype for getEventArgs to find it; Touch with subtype
			// 0, or any kind other than Key or Touch, yields null.
			if (eventType == HPWidgetEventType.eWidgetEventType_Key){
				return obtainKeyArgs();
			} else if (eventType == HPWidgetEventType.eWidgetEventType_Touch){
				if ((eventSubType == HPWidgetTouchEvent.eWidgetTouchEvent_Down)
					|| (eventSubType == HPWidgetTouchEvent.eWidgetTouchEvent_Up)
					|| (eventSubType == HPWidgetTouchEvent.eWidgetTouchEvent_Move))
				{
					return obtainTouchArgs();
				} else if (eventSubType == HPWidgetTouchEvent.eWidgetTouchEvent_Multi){
					return obtainMultiTouchArgs();
				}
			}
			return (Object)null;
		}
		
		/**
		 * Returns the existing payload for the stored codes without creating it, so it is null if
		 * obtainEventArgs was never called for that kind.
		 */
		public Object getEventArgs(){
			if (this.eventType == HPWidgetEventType.eWidgetEventType_Key){
				return mKeyArgs;
			} else if (this.eventType == HPWidgetEventType.eWidgetEventType_Touch){
				if ((this.eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Down)
						|| (this.eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Up)
						|| (this.eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Move))
				{
					return mTouchArgs;
				} else if (this.eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Multi){
					return mMTouchArgs;
				}
			}
			return (Object)null;
		}
		
		/**
		 * Null when the stored type is not Key or the key payload has not been created yet.
		 */
		public HPWidgetKeyArgument getKeyEventArgs(){
			Object oBj = getEventArgs();
			if (oBj instanceof HPWidgetKeyArgument){
				return (HPWidgetKeyArgument)(oBj);
			}
			return (HPWidgetKeyArgument)null;
		}
		
		public HPWidgetTouchArgument getTouchEventArgs(){
			Object oBj = getEventArgs();
			if (oBj instanceof HPWidgetTouchArgument){
				return (HPWidgetTouchArgument)(oBj);
			}
			return (HPWidgetTouchArgument)null;
		}
		
		/**
		 * Named like the type it returns; null unless the stored codes are Touch and Multi and the
		 * two-point payload exists.
		 */
		public HPWidgetMultiArgument HPWidgetMultiArgument(){
			Object oBj = getEventArgs();
			if (oBj instanceof HPWidgetMultiArgument){
				return (HPWidgetMultiArgument)(oBj);
			}
			return (HPWidgetMultiArgument)null;
		}
		
		/**
		 * Sets this holder's codes before copying, so the codes are already changed even when
		 * false is returned. The source payload comes from source.getEventArgs(), so a source
		 * whose payload was never created makes the nested copy return false.
		 */
		public boolean copyFrom(HPWidgetEventArgument source){
			if (null == source){
				return false;
			}
			eventType = source.eventType;
			eventSubtype = source.eventSubtype;
			
			if (eventType == HPWidgetEventType.eWidgetEventType_Key){
				HPWidgetKeyArgument dest = (HPWidgetKeyArgument)obtainKeyArgs();
				if (null != dest){
					return dest.copyFrom((HPWidgetKeyArgument)source.getEventArgs());
				} else {
					return false;
				}
			} else if (eventType == HPWidgetEventType.eWidgetEventType_Touch){
				if ((eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Down)
						|| (eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Up)
						|| (eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Move)) {
					
					HPWidgetTouchArgument dest = (HPWidgetTouchArgument)obtainTouchArgs();
					if (null != dest ){
						return dest.copyFrom((HPWidgetTouchArgument)source.getEventArgs());
					}else{
						return false;
					}
					
				} else if (eventSubtype == HPWidgetTouchEvent.eWidgetTouchEvent_Multi){
					HPWidgetMultiArgument dest = (HPWidgetMultiArgument)obtainMultiTouchArgs();
					if (null != dest){
						return dest.copyFrom((HPWidgetMultiArgument)source.getEventArgs());
					}else{
						return false;
					}
						
				} else {
					return false;
				}
			}
			// Reached for Focus, Drag, Click and the other kinds, which have no payload to copy.
			return false;
		}
	}
	
	public static class HPWidgetTouchArgument{
		public int iX;
		public int iY;
		
		protected boolean copyFrom(HPWidgetTouchArgument source){
			if (null == source){
				return false;
			}
			iX = source.iX;
			iY = source.iY;
			return true;
		}
	}
	
	public static class HPWidgetMultiArgument{
		public int iX1;
		public int iY1;
		public int iX2;
		public int iY2;
		
		protected boolean copyFrom(HPWidgetMultiArgument source){
			if (null == source ){
				return false;
			}
			iX1 = source.iX1;
			iY1 = source.iY1;
			iX2 = source.iX2;
			iY2 = source.iY2;
			return true;
		}
	}
	
	public static class HPWidgetKeyArgument{
		public int keyCode;
		public int keyStatus;

		public int getKeyCode(){
			return keyCode;
		}
		
		protected boolean copyFrom(HPWidgetKeyArgument source){
			if (null == source){
				return false;
			}
			keyCode = source.keyCode;
			keyStatus = source.keyStatus;
			return true;
		}
	}
	
	/**
	 * Returns true only when a down, up, or one- or two-pointer move was converted; args must be
	 * non-null. eventType is set to Touch before the switch, so it changes even when false is
	 * returned.
	 */
	public static boolean convertTouchEvent(MotionEvent event, HPWidgetEventArgument args){

		args.eventType = HPWidgetEventType.eWidgetEventType_Touch;
		// Compares the raw getAction() value, so pointer-down and pointer-up actions for extra
		// fingers match none of these cases and return false.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		{
			HPWidgetTouchArgument touchArg = (HPWidgetTouchArgument)args.obtainEventArgs(HPWidgetEventType.eWidgetEventType_Touch,HPWidgetTouchEvent.eWidgetTouchEvent_Down);
			args.eventSubtype = HPWidgetTouchEvent.eWidgetTouchEvent_Down;
			// The int cast truncates toward zero, e.g. 12.7 becomes 12.
			touchArg.iX = (int)event.getX();
			touchArg.iY = (int)event.getY();
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			HPWidgetTouchArgument touchArg = (HPWidgetTouchArgument)args.obtainEventArgs(HPWidgetEventType.eWidgetEventType_Touch,HPWidgetTouchEvent.eWidgetTouchEvent_Up) ;
			args.eventSubtype  =HPWidgetTouchEvent.eWidgetTouchEvent_Up;
			touchArg.iX = (int)event.getX();
			touchArg.iY =(int) event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE:{
			// A move with three or more pointers returns false and leaves the previous subtype in
			// place.
			if (event.getPointerCount() == 1){
				HPWidgetTouchArgument touchArg = (HPWidgetTouchArgument)args.obtainEventArgs(HPWidgetEventType.eWidgetEventType_Touch, HPWidgetTouchEvent.eWidgetTouchEvent_Move) ;
				touchArg.iX = (int)event.getX();
				touchArg.iY = (int)event.getY();
				args.eventSubtype = HPWidgetTouchEvent.eWidgetTouchEvent_Move;
			} else if (event.getPointerCount() == 2){
				HPWidgetMultiArgument multiArgs = (HPWidgetMultiArgument)args.obtainEventArgs(HPWidgetEventType.eWidgetEventType_Touch,HPWidgetTouchEvent.eWidgetTouchEvent_Multi);
				// Pointer indices 0 and 1 fill the first and second point.
				multiArgs.iX1 = (int)event.getX(0);
				multiArgs.iY1 = (int)event.getY(0);
				multiArgs.iX2 = (int)event.getX(1);
				multiArgs.iY2 = (int)event.getY(1);
				args.eventSubtype = HPWidgetTouchEvent.eWidgetTouchEvent_Multi;
			}else{
				return false;
			}
			break;
		}
		// Cancel, scroll and any other action are not converted.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_SCROLL:
		default:
			return false;
		}
		return true;
	}
		
	
}
