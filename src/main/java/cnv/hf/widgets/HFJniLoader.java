/*
 * Bridges Java to a native library that reads widget data. The native methods take a path or a
 * long pData, and return counts and values or fill storage objects passed to them.
 * createWidgetData supplies an empty storage object of the matching class for each widget type
 * constant.
 */
package cnv.hf.widgets;

import cnv.hf.widgets.HFWidgetsManager.HFWidgetType;

import java.io.UnsupportedEncodingException;

public class HFJniLoader {
	
	private Object widgetData;
	
	public HFJniLoader(){
		widgetData = null;
	}
	
	/**
	 * The cast throws ClassCastException if the held object is not a base storage; it gives null
	 * while the field is null.
	 */
	public HFWidgetStorage.HFBaseStorage getWidgetData(){
		return (HFWidgetStorage.HFBaseStorage)widgetData;
	}
	
	/**
	 * Returns null both for null input and when the GBK charset is unavailable, after printing the
	 * stack trace.
	 */
	public byte[] getGBKBytes(String src){
		if(src != null)
		try {
			return src.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Typed wrappers over the private natives, which accept any Object, so callers can only pass
	 * the matching storage class.
	 */
	public int getLayerData(long pData, int index, HFWidgetStorage.HFLayerStorage tLayerData){
		return hfGetLayerData(pData, index, tLayerData);
	}
	public int getModeData(long pData, HFWidgetStorage.HFModeStorage tModeData){
		return hfGetModeData(pData, tModeData);
	}
	
	/**
	 * Each known type constant gets a new empty storage object; the list type gets expandable-list
	 * storage, and an unknown type gives null.
	 */
	public Object createWidgetData(int type){
		switch (type) {
		case HFWidgetType.eWidgetType_Animation:
			return new HFWidgetStorage.HFAnimationStorage();
		case HFWidgetType.eWidgetType_Button:
			return new HFWidgetStorage.HFButtonStorage();
		case HFWidgetType.eWidgetType_Checkbox:
			return new HFWidgetStorage.HFCheckBoxStorage();
		case HFWidgetType.eWidgetType_PageControl:
			return new HFWidgetStorage.HFPageControlStorage();
		case HFWidgetType.eWidgetType_RadioButton:
			return new HFWidgetStorage.HFRadioButtonStorage();
		case HFWidgetType.eWidgetType_Label:
			return new HFWidgetStorage.HFLabelStorage();
		case HFWidgetType.eWidgetType_Edit:
			return new HFWidgetStorage.HFEditStorage();
		case HFWidgetType.eWidgetType_SearchEdit:
			return new HFWidgetStorage.HFSearchEditStorage();
			
		case HFWidgetType.eWidgetType_VarLabel:
			return new HFWidgetStorage.HFVarLabelStorage();
		case HFWidgetType.eWidgetType_List:
			return new HFWidgetStorage.HFExpandableListStorage();
			
		case HFWidgetType.eWidgetType_Image:
			return new HFWidgetStorage.HFImageStorage();
		case HFWidgetType.eWidgetType_ImageList:
			return new HFWidgetStorage.HFImageListStorage();
		case HFWidgetType.eWidgetType_Slider:
			return new HFWidgetStorage.HFSliderStorage();
		case HFWidgetType.eWidgetType_Progress:
			return new HFWidgetStorage.HFProgressStorage();
		case HFWidgetType.eWidgetType_TabBar:
			return new HFWidgetStorage.HFTabBarStorage();
		case HFWidgetType.eWidgetType_MapView:
			return new HFWidgetStorage.HFMapStorage();
			
		default:
			return null;
		}
	}
	
	public native long load(String path);
	public native void close(long pData);
	public native int getNumOfLayers(long pData);	
	public native long getNextWidgetData(long pData, int type, long ptr);
	public native int getOrientation(long pData);
	
	private native int 	hfGetLayerData(long pData, int index, Object tLayerData);
	private native int 	hfGetModeData(long pData, Object tModeData);
}
