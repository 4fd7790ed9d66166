/*
 * Translates Android touch input into a reusable widget event argument made of an int event type,
 * an int subtype and a payload object created on first use. convertTouchEvent marks the argument
 * as touch, asks obtainEventArgs for the payload that fits the subtype, fills in coordinates and
 * stores the subtype. Readers then call getEventArgs or a typed getter, which choose the payload
 * from the stored type and subtype, so both must be set before reading. copyFrom duplicates
 * another argument through the same type and subtype dispatch.
 */
package cnv.hf.widgets;

import android.view.MotionEvent;

public class HFWidgetEvent {
	
	public class HFWidgetEventType {
		public final static int	eWidgetEventType_Nothing = 0;
		public final static int	eWidgetEventType_Key = 1;
		public final static int	eWidgetEventType_Touch = 2;
		public final static int	eWidgetEventType_Click = 3;
		public final static int	eWidgetEventType_Drag = 4;
		public final static int	eWidgetEventType_Focus = 5;
		public final static int	eWidgetEventType_Hover = 6;
		public final static int	eWidgetEventType_Update = 7;
	}
	
	public class HFWidgetKeyEvent {
		public final static int	eWidgetKeyEvent_Nothing = 0;
		public final static int eWidgetKeyEvent_Down = 1;
		public final static int	eWidgetKeyEvent_Up = 2;
	}
	
	public class HFWidgetTouchEvent {
		public final static int eWidgetTouchEvent_Nothing = 0;
		public final static int eWidgetTouchEvent_Down = 1;
		public final static int eWidgetTouchEvent_Up = 2;
		public final static int eWidgetTouchEvent_Move = 3;
		public final static int eWidgetTouchEvent_Multi = 4;
	}
	
	public class HFWidgetDragEvent {
		public final static int eWidgetDragEvent_Nothing = 0;
		public final static int eWidgetDragEvent_Entered = 1;
		public final static int eWidgetDragEvent_Started = 2;
		public final static int eWidgetDragEvent_Drop = 3;
		public final static int eWidgetDragEvent_Exited = 4;
		public final static int eWidgetDragEvent_Ended = 5;
	}
	
	public class HFWidgetFocusEvent {
		public final static int	eWidgetFocusEvent_Nothing = 0;
		public final static int eWidgetFocusEvent_FocusIn = 1;
		public final static int eWidgetFocusEvent_FocusOut = 2;
	}
	
	public class HFWidgetUpdateEvent {
		public final static int	eWidgetUpdateEvent_Nothing = 0;
		public final static int eWidgetHoverEvent_Before = 1;
		public final static int eWidgetHoverEvent_After = 2;
	}
	
	public static class HFWidgetKeyArgument
	{
		private int keyCode;
		private int keyStatus;
		
		public int getKeyCode() {
	        return keyCode;
	    }
	
	    public void setKeyCode(int iKeyCode) {
	        this.keyCode = iKeyCode;
	    }
	    
	    public int getKeyStatus() {
	        return keyStatus;
	    }
	
	    public void setKeyStatus(int iKeyStatus) {
	        this.keyStatus = iKeyStatus;
	    }
	    
	    /**
	     * Returns false and leaves both fields unchanged when the source is null; otherwise it
	     * copies both values and returns true. The touch and multi-touch payloads follow the same
	     * rule.
	     */
	    protected boolean copyFrom(HFWidgetKeyArgument newArgument) {
	    	if (null == newArgument){
	    		return false;
	    	}
	    	setKeyCode(newArgument.getKeyCode());
	    	setKeyStatus(newArgument.getKeyStatus());
	    	return true;
	    }
	}
	
	public static class HFWidgetTouchArgument
	{
		private int iX;
	    private int iY;
	    
	    public int getX() {
	        return iX;
	    }
	
	    public void setX(int iX) {
	        this.iX = iX;
	    }
	    
	    public int getY() {
	        return iY;
	    }
	
	    public void setY(int iY) {
	        this.iY = iY;
	    }
	    
	    protected boolean copyFrom(HFWidgetTouchArgument newArgument) {
	    	if (null == newArgument){
	    		return false;
	    	}
	    	setX(newArgument.getX());
	    	setY(newArgument.getY());
	    	return true;
	    }
	}
	
	public static class HFWidgetMultiArgument
	{
		private int iX1;
	    private int iY1;
	    private int iX2;
	    private int iY2;
	    
	    public int getX1() {
	        return iX1;
	    }
	
	    public void setX1(int iX) {
	        this.iX1 = iX;
	    }
	    
	    public int getY1() {
	        return iY1;
	    }
	
	    public void setY1(int iY) {
	        this.iY1 = iY;
	    }
	    
	    public int getX2() {
	        return iX2;
	    }
	    
	    public void setX2(int iX) {
	        this.iX2 = iX;
	    }
	    
	    public int getY2() {
	        return iY2;
	    }
	    
	    public void setY2(int iY) {
	        this.iY2 = iY;
	    }
	    
	    protected boolean copyFrom(HFWidgetMultiArgument newArgument) {
	    	if (null == newArgument){
	    		return false;
	    	}
	    	setX1(newArgument.getX1());
	    	setY1(newArgument.getY1());
	    	setX2(newArgument.getX2());
	    	setY2(newArgument.getY2());
	    	return true;
	    }
	}
	
	/**
	 * Keeps one payload slot for each shape: key, single touch and two-pointer touch. A slot, once
	 * created, is reused for every later event of that shape, so it keeps the values of the last
	 * event written into it.
	 */
	public static class HFWidgetEventArgument
	{
		/**
		 * The slots are typed Object, so callers cast the result to the class that matches the
		 * subtype they asked for.
		 */
		private Object mKeyArgs = null;
		private Object mTouchArgs = null;
		private Object mMTouchArgs = null;
		
		// 记录事件的类型  1，key事件；2,触摸事件
		private int eventType;
		
		// keyEvent；1，down；2，up
		// touchEvent；1，down；2，up；3，move;4,multi_touch
		private int eventSubtype;
		
		public int getEventType() {
	        return eventType;
	    }
	
	    public void setEventType(int iEventType) {
	        this.eventType = iEventType;
	    }
	    
	    public int getEventSubtype() {
	        return eventSubtype;
	    }
	
	    public void setEventSubtype(int iEventSubtype) {
	        this.eventSubtype = iEventSubtype;
	    }
	    
	    /**
	     * Creates the key payload on the first call and returns that same instance on every later
	     * call; the two touch helpers below work the same way.
	     */
	    private Object obtainKeyArgs(){
			if(null == mKeyArgs){
				mKeyArgs = new HFWidgetKeyArgument();
			}
			
			return mKeyArgs;
		}
	    
	    private Object obtainTouchArgs(){
			if(null == mTouchArgs){
				mTouchArgs = new HFWidgetTouchArgument();
			}
			
			return mTouchArgs;
		}
	    
	    private Object obtainMultiTouchArgs(){
			if(null == mMTouchArgs){
				mMTouchArgs = new HFWidgetMultiArgument();
			}
			
			return mMTouchArgs;
		}
	    
	    /**
	     * Picks a slot from the given codes and never from the stored ones, for example (Touch,
	     * Multi) gives the two-pointer payload, (Key, any subtype) gives the key payload, and
	     * (Touch, Nothing) or (Click, any) gives null. It does not record the codes, so
	     * getEventArgs returns this object only after the caller also sets the matching type and
	     * subtype.
	     */
	    public Object obtainEventArgs(int iEventType, int iEventSubtype){
	    	if(HFWidgetEventType.eWidgetEventType_Key == iEventType){
	    		return obtainKeyArgs();
	    	}else if(HFWidgetEventType.eWidgetEventType_Touch  == iEventType){
	    		switch(iEventSubtype){
		    		case HFWidgetTouchEvent.eWidgetTouchEvent_Down:
		    		case HFWidgetTouchEvent.eWidgetTouchEvent_Up:
		    		case HFWidgetTouchEvent.eWidgetTouchEvent_Move:
		    			return obtainTouchArgs();
		    		case HFWidgetTouchEvent.eWidgetTouchEvent_Multi:
		    			return obtainMultiTouchArgs();
	    		}
	    	}
	    	
	    	return null;
	    }
	    
	    /**
	     * Only reads a slot and never creates one, so it returns null when the stored type or
	     * subtype has no payload or when that slot was never obtained.
	     */
	    public Object getEventArgs(){
	    	if(HFWidgetEventType.eWidgetEventType_Key == eventType){
	    		return mKeyArgs;
	    	}else if(HFWidgetEventType.eWidgetEventType_Touch == eventType){
	    		switch(eventSubtype){
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Down:
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Up:
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Move:
	    				return mTouchArgs;
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Multi:
	    				return mMTouchArgs; 
	    		}
	    	}
	    	
	    	return null;
	    }
	    
	    /**
	     * Returns null unless the stored type is key and its slot exists.
	     */
	    public HFWidgetKeyArgument getKeyEventArgs(){
	    	Object argEvents = getEventArgs();
			if(argEvents instanceof HFWidgetKeyArgument){
				return (HFWidgetKeyArgument)argEvents;
			}else
				return null;
	    }
	    
	    public HFWidgetTouchArgument getTouchEventArgs(){
	    	Object argEvents = getEventArgs();
			if(argEvents instanceof HFWidgetTouchArgument){
				return (HFWidgetTouchArgument)argEvents;
			}else
				return null;
	    }
	    
	    /**
	     * Despite its name, this is the typed getter for the two-pointer payload and returns null
	     * unless the stored subtype is Multi and that slot exists.
	     */
	    public HFWidgetMultiArgument HFWidgetMultiArgument(){
	    	Object argEvents =  getEventArgs();
			if(argEvents instanceof HFWidgetMultiArgument){
				return (HFWidgetMultiArgument)argEvents;
			}else
				return null;
	    }
	    
	    /**
	     * Copies the type and subtype first, because the dispatch below reads the copied values to
	     * choose the same slot on both sides. The result is false for a null source, for types
	     * without a payload such as Click, or when the source never created the payload for its
	     * own type, because the inner copyFrom gets null from the typed getter.
	     */
	    public boolean copyFrom(HFWidgetEventArgument newArgument){
	    	boolean bSucceeded = false;
	    	 
	    	if(null == newArgument){
	    		return false;
	    	}
	    	
	    	setEventType(newArgument.getEventType());
		    setEventSubtype(newArgument.getEventSubtype()); 
	    	
	    	if(HFWidgetEventType.eWidgetEventType_Key == eventType) {
	    		HFWidgetKeyArgument argKeyArgs = (HFWidgetKeyArgument)obtainKeyArgs();
	            if(null != argKeyArgs){
	            	bSucceeded = argKeyArgs.copyFrom(newArgument.getKeyEventArgs());
	            }
	    	}else if(HFWidgetEventType.eWidgetEventType_Touch == eventType){
	    		switch(eventSubtype){
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Down:
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Up:
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Move:
	    			{
	    				HFWidgetTouchArgument argTouchArgs = (HFWidgetTouchArgument)obtainTouchArgs();
	    				if(null != argTouchArgs){
			            	bSucceeded = argTouchArgs.copyFrom(newArgument.getTouchEventArgs());
			            }   
	    			}
	    			break;
	    			case HFWidgetTouchEvent.eWidgetTouchEvent_Multi:
	    			{
	    				HFWidgetMultiArgument argMultiArgs = (HFWidgetMultiArgument)obtainMultiTouchArgs();
	    				if(null != argMultiArgs){
			            	bSucceeded = argMultiArgs.copyFrom(newArgument.HFWidgetMultiArgument());
			            }
	    			}
		    			break;
	    		}
	    	}  
	    	
	    	return bSucceeded;
	    }
	}

    /**
     * getAction() returns the raw action, so pointer-down, pointer-up and cancel values fall
     * through the switch and give false. A null event or argEvent throws NullPointerException.
     */
    public static boolean convertTouchEvent(MotionEvent event, HFWidgetEventArgument argEvent)
	{
		boolean bSucceeded = false;
		
		// The type is set before the switch, so on a false return the argument is already marked
		// as touch, while the subtype keeps whatever value it held before.
		argEvent.setEventType(HFWidgetEventType.eWidgetEventType_Touch);
		int action = event.getAction();
		switch(action) {
			case MotionEvent.ACTION_DOWN:
			{
				HFWidgetTouchArgument argTouchArgs = (HFWidgetTouchArgument)argEvent.obtainEventArgs(
						HFWidgetEventType.eWidgetEventType_Touch, HFWidgetTouchEvent.eWidgetTouchEvent_Down);
				
				argEvent.setEventSubtype(HFWidgetTouchEvent.eWidgetTouchEvent_Down);
				// The (int) cast truncates toward zero: 12.7 becomes 12 and -0.5 becomes 0. getX()
				// and getY() read the first pointer.
				argTouchArgs.setX((int)event.getX());
				argTouchArgs.setY((int)event.getY());
				bSucceeded = true;
			}
			break;
			case MotionEvent.ACTION_MOVE:
			{
				// Three or more pointers match neither branch, so the subtype and payloads stay
				// unchanged and the method returns false.
				if(event.getPointerCount() == 1){
					HFWidgetTouchArgument argTouchArgs = (HFWidgetTouchArgument)argEvent.obtainEventArgs(
							HFWidgetEventType.eWidgetEventType_Touch, HFWidgetTouchEvent.eWidgetTouchEvent_Move);
					argTouchArgs.setX((int)event.getX());
					argTouchArgs.setY((int)event.getY());
					argEvent.setEventSubtype(HFWidgetTouchEvent.eWidgetTouchEvent_Move);
					bSucceeded = true;
				}else if(event.getPointerCount() == 2){
					HFWidgetMultiArgument argMultiArgs = (HFWidgetMultiArgument)argEvent.obtainEventArgs(
							HFWidgetEventType.eWidgetEventType_Touch, HFWidgetTouchEvent.eWidgetTouchEvent_Multi);
				
					// 0 and 1 here are pointer indices in this event, not pointer ids, so the pair
					// can change order when a finger lifts.
					argMultiArgs.setX1((int)event.getX(0));
					argMultiArgs.setY1((int)event.getY(0));
					argMultiArgs.setX2((int)event.getX(1));
					argMultiArgs.setY2((int)event.getY(1));
					argEvent.setEventSubtype(HFWidgetTouchEvent.eWidgetTouchEvent_Multi);
					bSucceeded = true;
				}
			}
			break;
			case MotionEvent.ACTION_UP:
			{
				HFWidgetTouchArgument argTouchArgs = (HFWidgetTouchArgument)argEvent.obtainEventArgs(
						HFWidgetEventType.eWidgetEventType_Touch, HFWidgetTouchEvent.eWidgetTouchEvent_Up);
				// Up writes into the same single-touch slot as down and move and replaces their
				// coordinates.
				argEvent.setEventSubtype(HFWidgetTouchEvent.eWidgetTouchEvent_Up);
				argTouchArgs.setX((int)event.getX());
				argTouchArgs.setY((int)event.getY());
				bSucceeded = true;
			}
			break;
		}
		
		return bSucceeded;
	}	
    
}
