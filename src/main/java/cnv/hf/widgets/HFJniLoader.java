package cnv.hf.widgets;

import java.io.UnsupportedEncodingException;

public class HFJniLoader {
	
	private Object widgetData;
	
	public HFJniLoader(){
		widgetData = null;
	}
	
	public HFWidgetStorage.HFBaseStorage getWidgetData(){
		return (HFWidgetStorage.HFBaseStorage)widgetData;
	}
	
	/**
	 * Returns null for null input or when the GBK charset is unavailable.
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
	
	public int getLayerData(long pData, int index, HFWidgetStorage.HFLayerStorage tLayerData){
		return hfGetLayerData(pData, index, tLayerData);
	}
	public int getModeData(long pData, HFWidgetStorage.HFModeStorage tModeData){
		return hfGetModeData(pData, tModeData);
	}
	
	/**
	 * Maps a widget type code to a new, empty storage object of the matching class. Codes not
	 * listed return null.
	 */
	public Object createWidgetData(int type){
		switch (type) {
		case 9:
			return new HFWidgetStorage.HFAnimationStorage();
		case 1:
			return new HFWidgetStorage.HFButtonStorage();
		case 3:
			return new HFWidgetStorage.HFCheckBoxStorage();
		case 18:
			return new HFWidgetStorage.HFPageControlStorage();
		case 2:
			return new HFWidgetStorage.HFRadioButtonStorage();
		case 4:
			return new HFWidgetStorage.HFLabelStorage();
		case 5:
			return new HFWidgetStorage.HFEditStorage();
		case 6:
			return new HFWidgetStorage.HFSearchEditStorage();
			
		case 25:
			return new HFWidgetStorage.HFVarLabelStorage();
		case 10:
			return new HFWidgetStorage.HFExpandableListStorage();
			
		case 8:
			return new HFWidgetStorage.HFImageStorage();
		case 26:
			return new HFWidgetStorage.HFImageListStorage();
		case 24:
			return new HFWidgetStorage.HFSliderStorage();
		case 11:
			return new HFWidgetStorage.HFProgressStorage();
		case 13:
			return new HFWidgetStorage.HFTabBarStorage();
		case 21:
			return new HFWidgetStorage.HFMapStorage();
			
		default:
			return null;
		}
	}
	
	/**
	 * The long values are handles produced on the native side. Pass back only a handle obtained
	 * from this loader.
	 */
	public native long load(String path);
	public native void close(long pData);
	public native int getNumOfLayers(long pData);	
	public native long getNextWidgetData(long pData, int type, long ptr);
	public native int getOrientation(long pData);
	
	private native int 	hfGetLayerData(long pData, int index, Object tLayerData);
	private native int 	hfGetModeData(long pData, Object tModeData);
}
