/*
 * Builds widgets from a numeric type code, handing each new widget the context given at
 * construction and the caller's origin data. createWidget switches on the code, constructs the
 * matching widget class and returns it as a plain Object for the caller to cast. The nested
 * HFWidgetType holds the codes, and codes with no case in the switch produce null.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.util.Log;

public class HFWidgetsManager {

	/**
	 * Shared by every widget this manager creates, and never replaced after construction.
	 */
	private Context mContext = null;

	public HFWidgetsManager(Context context) {
		this.mContext = context;
	}

	/**
	 * originData is passed through without a cast, and each widget constructor decides how to read
	 * it; e.g. the page control case expects an HFPageControlStorage or null.
	 */
	public Object createWidget(int widgetTypeIndex, Object originData) {
		Object exchangeFormatWidget = null;

		switch (widgetTypeIndex) {
		case HFWidgetType.eWidgetType_Layer:
			// A null context is only logged; the layer widget is still built with it.
			if (this.mContext == null)
				Log.e("CLDLOGTAG", "context is null.\n");
			HFLayerWidget layerWidget = new HFLayerWidget(this.mContext,
					originData);
			exchangeFormatWidget = layerWidget;
			break;
		case HFWidgetType.eWidgetType_Label:
			exchangeFormatWidget = (Object) new HFLabelWidget(this.mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_VarLabel:
			exchangeFormatWidget = (Object) new HFVarLabelWidget(mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_Image:
			exchangeFormatWidget = (Object) new HFImageWidget(this.mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_Button:
			exchangeFormatWidget = (Object) new HFButtonWidget(this.mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_RadioButton:
			exchangeFormatWidget = (Object) new HFRadioButtonWidget(
					this.mContext, originData);
			break;
		case HFWidgetType.eWidgetType_Checkbox:
			exchangeFormatWidget = (Object) new HFCheckBoxWidget(this.mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_Edit:
			exchangeFormatWidget = (Object) new HFEditWidget(this.mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_TabBar:
			exchangeFormatWidget = (Object) new HFTabBarWidget(this.mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_Progress:
			exchangeFormatWidget = (Object) new HFProgressWidget(this.mContext,
					originData);
			break;
		// The List code builds an expandable list widget.
		case HFWidgetType.eWidgetType_List:
			exchangeFormatWidget = (Object) new HFExpandableListWidget(
					mContext, originData);
			break;
		case HFWidgetType.eWidgetType_Animation:
			exchangeFormatWidget = (Object) new HFAnimationWidget(mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_MapView:
			exchangeFormatWidget = (Object) new HFMapWidget(mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_PageControl:
			exchangeFormatWidget = (Object) new HFViewPagerWidget(mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_Slider:
			exchangeFormatWidget = (Object) new HFSliderWidget(this.mContext,
					originData);
			break;
		case HFWidgetType.eWidgetType_ImageList:
			exchangeFormatWidget = (Object) new HFImageListWidget(this.mContext,
					originData);
			break;
		// Codes with no case, such as 0, 6, 7 or 12, leave the result null, so callers must check
		// it.
		default:
			break;
		}
		return exchangeFormatWidget;

	}

	/**
	 * Values run from 0 to 29, with 0 meaning no widget; createWidget handles 16 of them.
	 */
	public class HFWidgetType {
		public static final int eWidgetType_Button = 1;
		public static final int eWidgetType_RadioButton = 2;
		public static final int eWidgetType_Checkbox = 3;
		public static final int eWidgetType_Label = 4;
		public static final int eWidgetType_Edit = 5;
		public static final int eWidgetType_SearchEdit = 6;
		public static final int eWidgetType_Combox = 7;
		public static final int eWidgetType_Image = 8;
		public static final int eWidgetType_Animation = 9;
		public static final int eWidgetType_List = 10;
		public static final int eWidgetType_Progress = 11;
		public static final int eWidgetType_ScrollView = 12;
		public static final int eWidgetType_TabBar = 13;
		public static final int eWidgetType_Layer = 14;
		public static final int eWidgetType_PickerView = 15;
		public static final int eWidgetType_ActionSheet = 16;
		public static final int eWidgetType_WebView = 17;
		public static final int eWidgetType_PageControl = 18;
		public static final int eWidgetType_MessageBox = 19;
		public static final int eWidgetType_Mode = 20;
		public static final int eWidgetType_MapView = 21;
		public static final int eWidgetType_NavigatorBar = 22;
		public static final int eWidgetType_Custom = 23;
		public static final int eWidgetType_Slider = 24;
		public static final int eWidgetType_VarLabel = 25;
		public static final int eWidgetType_ImageList = 26;
		public static final int eWidgetType_ListItem = 27;
		public static final int eWidgetType_Marquee = 28;
		public static final int eWidgetType_Numbers = 29;
		public static final int eWidgetType_Nothing = 0;
	}

}
