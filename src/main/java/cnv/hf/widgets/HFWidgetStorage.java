/*
 * Holds the properties of screen widgets as nested static classes, with HFObjectStorage at the
 * root, HFBaseStorage adding parent, alpha, focus order and visibility, and most widget types
 * extending one of those two. Constructors create their nested parts (drawables, bounds, margins,
 * fonts, buttons, labels) up front, so callers fill in the objects the getters return. Many
 * drawable, bound, margin and font setters copy values into those existing objects instead of
 * swapping references, but a few setters do replace the reference. Types that hold lists share one
 * pattern: a create method returns the item at an index or appends a new one, and a get method
 * returns null for any index out of range. Extra attributes are kept as type and value pairs in a
 * list and read back by typed lookups that scan it.
 */
package cnv.hf.widgets;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Only a namespace for the nested storage classes; it has no fields or methods of its own.
 */
public class HFWidgetStorage {
	
	/**
	 * Frame list for an animation; bitmapAlpha and oneshot are plain ints stored beside the frames
	 * that createFrame builds.
	 */
	public static class HFAnimationStorage extends HFBaseStorage
	{	
		private int bitmapAlpha;
		private int oneshot;
		private ArrayList<HFImageFrameStorage> frames;
		
		public HFAnimationStorage() {
			frames = new ArrayList<HFImageFrameStorage>();
		}

		public int getBitmapAlpha() {
			return bitmapAlpha;
		}

		public void setBitmapAlpha(int bitmapAlpha) {
			this.bitmapAlpha = bitmapAlpha;
		}

		public int getOneshot() {
			return oneshot;
		}

		public void setOneshot(int oneshot) {
			this.oneshot = oneshot;
		}	
		public int getNumOfFrames() {
			return frames.size();
		}
		/**
		 * Returns the frame already at aIndex, or appends a new empty frame when aIndex is out of
		 * range, so the new frame lands at the end and not at aIndex: with two frames,
		 * createFrame(5) adds a frame at index 2 and a later getFrame(5) still returns null.
		 * Filling frames in index order starting from 0 keeps the indexes matched.
		 */
		public Object createFrame(int aIndex) {
			HFImageFrameStorage iframe;
			iframe = getFrame(aIndex);
			if(iframe == null)
			{
				iframe = new HFImageFrameStorage();
				frames.add(iframe);
			}	
			return iframe;
		}
		/**
		 * Bounds check that gives null instead of an IndexOutOfBoundsException for negative or too
		 * large indexes.
		 */
		public HFImageFrameStorage getFrame(int aIndex)
		{	
			return (aIndex >= 0 && aIndex < getNumOfFrames())?frames.get(aIndex):null;
		}
	}

	/**
	 * Common widget state shared by most storage types; the four direction orders and order are
	 * kept as shorts, so each int setter narrows its argument.
	 */
	public static class HFBaseStorage extends HFObjectStorage {

		/**
		 * Created in the constructor and never replaced here, so a reference from
		 * getDefaultDrawable stays the live object across setDefaultDrawable calls.
		 */
		private Object DefaultDrawable;
		private long Parent;
		private short Alpha;
		private short order;
		private short leftOrder;
		private short rightOrder;
		private short upOrder;
		private short downOrder;
		private short visible;
		private int binder;
		
		public HFBaseStorage() {		
			DefaultDrawable = new HFDrawableStorage();
		}

		public HFDrawableStorage getDefaultDrawable() {
			return (HFDrawableStorage) DefaultDrawable;
		}

		/**
		 * Copies the given drawable's fields into the existing default drawable through
		 * HFDrawableStorage.setDrawable instead of keeping the argument; a null argument leaves
		 * the current values unchanged.
		 */
		public void setDefaultDrawable(HFDrawableStorage defaultDrawable) {
			HFDrawableStorage hfDrawableStorage = (HFDrawableStorage) DefaultDrawable;
			if (defaultDrawable == null || hfDrawableStorage == null) {
				return;
			}
			hfDrawableStorage.setDrawable(defaultDrawable);
		}

		public long getParent() {
			return Parent;
		}

		public void setParent(long parent) {
			Parent = parent;
		}

		public int getAlpha() {
			return Alpha;
		}

		/**
		 * The cast keeps only the low 16 bits, so values outside -32768..32767 wrap:
		 * setAlpha(40000) stores -25536, which getAlpha returns sign-extended.
		 */
		public void setAlpha(int alpha) {
			Alpha = (short) alpha;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = (short) order;
		}

		public int getLeftOrder() {
			return leftOrder;
		}

		public void setLeftOrder(int leftOrder) {
			this.leftOrder = (short) leftOrder;
		}

		public int getRightOrder() {
			return rightOrder;
		}

		public void setRightOrder(int rightOrder) {
			this.rightOrder = (short) rightOrder;
		}

		public int getUpOrder() {
			return upOrder;
		}

		public void setUpOrder(int upOrder) {
			this.upOrder = (short) upOrder;
		}

		public int getDownOrder() {
			return downOrder;
		}

		public void setDownOrder(int downOrder) {
			this.downOrder = (short) downOrder;
		}

		public int getVisible() {
			return visible;
		}

		public void setVisible(int visible) {
			this.visible = (short) visible;
		}

		public int getBinder() {
			return binder;
		}

		public void setBinder(int binder) {
			this.binder = binder;
		}
	};

	/**
	 * Text item with three more state drawables for focus, click and disable, each created in the
	 * constructor alongside the default drawable inherited from HFBaseStorage.
	 */
	public static class HFButtonStorage extends HFTextItemStorage {
		private Object FocusDrawable;
		private Object ClickDrawable;
		private Object DisableDrawable;

		public HFButtonStorage() {
			FocusDrawable = new HFDrawableStorage();
			ClickDrawable = new HFDrawableStorage();
			DisableDrawable = new HFDrawableStorage();
		}

		public HFDrawableStorage getFocusDrawable() {
			return (HFDrawableStorage) FocusDrawable;
		}

		/**
		 * Like the other drawable setters in this class, copies the fields into the held drawable,
		 * so objects handed out by getFocusDrawable see the new values; a null argument is
		 * ignored.
		 */
		public void setFocusDrawable(HFDrawableStorage focusDrawable) {
			HFDrawableStorage hfDrawableStorage = (HFDrawableStorage) FocusDrawable;
			if (focusDrawable == null || hfDrawableStorage == null) {
				return;
			}
			hfDrawableStorage.setDrawable(focusDrawable);
		}

		public HFDrawableStorage getClickDrawable() {
			return (HFDrawableStorage) ClickDrawable;
		}

		public void setClickDrawable(HFDrawableStorage clickDrawable) {
			HFDrawableStorage hfDrawableStorage = (HFDrawableStorage) ClickDrawable;
			if (clickDrawable == null || hfDrawableStorage == null) {
				return;
			}
			hfDrawableStorage.setDrawable(clickDrawable);
		}

		public HFDrawableStorage getDisableDrawable() {
			return (HFDrawableStorage) DisableDrawable;
		}

		public void setDisableDrawable(HFDrawableStorage disableDrawable) {
			HFDrawableStorage hfDrawableStorage = (HFDrawableStorage) DisableDrawable;
			if (disableDrawable == null || hfDrawableStorage == null) {
				return;
			}
			hfDrawableStorage.setDrawable(disableDrawable);
		}
	};

	/**
	 * Adds nothing to HFSwitchStorage; it differs from it only by its type.
	 */
	public static class HFCheckBoxStorage extends HFSwitchStorage {

	}

	/**
	 * Seven drawable attributes; Effect, Render, Width and Height are shorts, so their int setters
	 * narrow and wrap large values, for example setWidth(70000) stores 4464.
	 */
	public static class HFDrawableStorage {
		private short Effect;
		private short Render;
		private int Color;
		private int Bitmap;
		private int ColorFilter; 
		private short Width;
		private short Height;
		public int getEffect() {
			return Effect;
		}
		public void setEffect(int effect) {
			Effect = (short)effect;
		}
		/**
		 * Unlike the other getters here, returns the stored short without widening it to int.
		 */
		public short getRender() {
			return Render;
		}
		public void setRender(int render) {
			Render = (short)render;
		}
		public int getColor() {
			return Color;
		}
		public void setColor(int color) {
			Color = color;
		}
		public int getBitmap() {
			return Bitmap;
		}
		public void setBitmap(int bitmap) {
			Bitmap = bitmap;
		}
		public int getColorFilter() {
			return ColorFilter;
		}
		public void setColorFilter(int colorFilter) {
			ColorFilter = colorFilter;
		}
		public int getWidth() {
			return Width;
		}
		public void setWidth(int width) {
			Width = (short)width;
		}
		public int getHeight() {
			return Height;
		}
		public void setHeight(int height) {
			Height = (short)height;
		}
		/**
		 * Field-by-field copy from another drawable, the routine every copying drawable setter in
		 * this file goes through; after it the two objects share no state, so later changes to the
		 * source do not reach this one. A null source changes nothing.
		 */
		public void setDrawable(HFDrawableStorage drawable) {
			if(drawable == null)
				return;			
			this.setBitmap(drawable.getBitmap());
			this.setColor(drawable.getColor());
			this.setColorFilter(drawable.getColorFilter());
			this.setEffect(drawable.getEffect());
			this.setHeight(drawable.getHeight());
			this.setWidth(drawable.getWidth());
			this.setRender(drawable.getRender());			
		}	
	};

	/**
	 * Text item with a border created in the constructor; there is no border setter, so callers
	 * change the HFWidgetBorder returned by getBorder.
	 */
	public static class HFEditStorage extends HFTextItemStorage {
		private Object border;
		private int inputType;
		public HFEditStorage() {
			border = new HFWidgetBorder();
		}
		public HFWidgetBorder getBorder() {
			return (HFWidgetBorder) border;
		}
		public int getInputType() {
			return inputType;
		}
		public void setInputType(int inputType) {
			this.inputType = inputType;
		}
		
	};
	/**
	 * Button-based item for the expandable list; group and child layer ids and the two item type
	 * values are plain ints stored with it.
	 */
	public static class HFExpandableListItemStorage extends HFButtonStorage{
		private int grouplayerId;
		private int childLayerId;
		private int listItemType;
		private int listItemTypeExt;
		public int getChildLayerId() {
			return childLayerId;
		}
		public void setChildLayerId(int childLayerId) {
			this.childLayerId = childLayerId;
		}
		public int getGrouplayerId() {
			return grouplayerId;
		}
		public void setGrouplayerId(int grouplayerId) {
			this.grouplayerId = grouplayerId;
		}
		public int getListItemType() {
			return listItemType;
		}
		public void setListItemType(int listItemType) {
			this.listItemType = listItemType;
		}
		public int getListItemTypeExt() {
			return listItemTypeExt;
		}
		public void setListItemTypeExt(int listItemTypeExt) {
			this.listItemTypeExt = listItemTypeExt;
		}
	};
	/**
	 * Expandable list holding its items, a scroll bar and the first item position, all created in
	 * the constructor, so getScrollBar and getFirstItemPos return objects to fill in rather than
	 * null.
	 */
	public static class HFExpandableListStorage extends HFBaseStorage {
		private short gapOfItems;
		private short scrollBarPos;
		private int listStyle;
		private ArrayList<HFExpandableListItemStorage> listItems;
		private Object scrollBar;
		private Object firstItemPos;
		public HFExpandableListStorage() {
			listItems = new ArrayList<HFExpandableListItemStorage>();
			scrollBar = new HFScrollBarStorage();
			firstItemPos = new HFPointStorage();
		}
		public int getGapOfItems() {
			return gapOfItems;
		}
		/**
		 * Narrows to short like the HFBaseStorage setters; the scrollBarPos setter below does the
		 * same.
		 */
		public void setGapOfItems(int gapOfItems) {
			this.gapOfItems = (short) gapOfItems;
		}
		public short getScrollBarPos() {
			return scrollBarPos;
		}
		public void setScrollBarPos(int scrollBarPos) {
			this.scrollBarPos = (short)scrollBarPos;
		}
		public int getListStyle() {
			return listStyle;
		}
		public void setListStyle(int listStyle) {
			this.listStyle = listStyle;
		}
		public int getNumOfListItems() {
			return listItems.size();
		}
		/**
		 * Appends without any index check or null check, so mixing addItem and createItem changes
		 * which index each later createItem call fills.
		 */
		public void addItem(HFExpandableListItemStorage item) {
			listItems.add(item);
		}
		/**
		 * Same get-or-append rule as HFAnimationStorage.createFrame: an out-of-range index appends
		 * a new item at the end, which is the position aIndex then refers to only when aIndex
		 * equals the old count.
		 */
		public Object createItem(int aIndex) {
			HFExpandableListItemStorage item;
			item = getItem(aIndex);
			if (item == null) {
				item = new HFExpandableListItemStorage();
				listItems.add(item);
			}
			return item;
		}
		public HFExpandableListItemStorage getItem(int aIndex) {
			return (aIndex >= 0 && aIndex < getNumOfListItems()) ? listItems
					.get(aIndex) : null;
		}
		public HFScrollBarStorage getScrollBar() {
			return (HFScrollBarStorage) scrollBar;
		}
		public HFPointStorage getFirstItemPos() {
			return (HFPointStorage) firstItemPos;
		}
	};
	/**
	 * One type and value pair; HFObjectStorage reads types 1, 2 and 3 through getRadius,
	 * getBorderColor and getFixedShapeEnabled, and HFModeStorage keeps its own list of these.
	 */
	public static class HFExtendAttrStorage {
		private int lType;
		private int lValue;
		public int getType() {
			return lType;
		}
		public void setType(int type) {
			this.lType = type;
		}
		public int getValue() {
			return lValue;
		}
		public void setValue(int value) {
			this.lValue = value;
		}
	};
	
	/**
	 * Typed holder of extension data for HFModeStorage; objectArrData is untyped, and
	 * HFModeStorage.getMargin casts it to HFWidgetRect[] when lType is 2.
	 */
	public static class HFExtendMeta {
		private int lType;
		private int ulNumOfData;
		private Object objectArrData;
		public int getlType() {
			return lType;
		}
		public void setlType(int lType) {
			this.lType = lType;
		}
		public int getUlNumOfData() {
			return ulNumOfData;
		}
		public void setUlNumOfData(int ulNumOfData) {
			this.ulNumOfData = ulNumOfData;
		}
		public Object getObjectArrData() {
			return objectArrData;
		}
		public void setObjectArrData(Object objectArrData) {
			this.objectArrData = objectArrData;
		}
		
		
	}
	/**
	 * One animation frame: a drawable created in the constructor and a duration int; the drawable
	 * has no setter, so it is filled through getDrawable.
	 */
	public static class HFImageFrameStorage {
		private Object drawable;
		private int duration;
		public HFImageFrameStorage() {
			drawable = new HFDrawableStorage();
		}
		public HFDrawableStorage getDrawable() {
			return (HFDrawableStorage) drawable;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
	};
	/**
	 * Keyed image entry; unlike the copying setters elsewhere, setDrawable replaces the held
	 * reference, so a drawable fetched earlier is no longer the one stored here.
	 */
	public static class HFImageItemStorage {
		private int lKey;
		private Object tDrawable;
		public HFImageItemStorage() {
			tDrawable=new HFDrawableStorage();
		}
		public int getlKey() {
			return lKey;
		}
		public void setlKey(int lKey) {
			this.lKey = lKey;
		}
		public HFDrawableStorage getDrawable() {
			return (HFDrawableStorage) tDrawable;
		}
		/**
		 * Stores the argument itself, null included, in which case getDrawable then returns null.
		 */
		public void setDrawable(HFDrawableStorage drawable) {
			tDrawable = drawable;
		}
	};
	public static class HFImageListStorage extends HFBaseStorage {
		/**
		 * Count kept apart from tImages; setNumOfImages does not add or remove items, and
		 * createImageItem does not update it.
		 */
		private int lNumOfImages;
		private ArrayList<HFImageItemStorage> tImages;
		
		public HFImageListStorage() {
			this.settImages(new ArrayList<HFImageItemStorage>());
		}
		/**
		 * Get-or-append like the other create methods: an out-of-range index appends a new item to
		 * tImages, and a set count in lNumOfImages stays as it was.
		 */
		public Object createImageItem(int aIndex) {
			HFImageItemStorage item = getImageItem(aIndex);
			if (item == null) {
				item = new HFImageItemStorage();
				tImages.add(item);
			}
			return item;
		}
		public HFImageItemStorage getImageItem(int aIndex) {
			return (aIndex >= 0 && aIndex < this.tImages.size()) ? tImages
					.get(aIndex) : null;
		}
		/**
		 * Returns the stored count, which can differ from tImages.size(), for example 3 after
		 * setNumOfImages(3) while the list still holds one item.
		 */
		public int getNumOfImages() {
			return lNumOfImages;
		}
		public void setNumOfImages(int lNumOfImages) {
			this.lNumOfImages = lNumOfImages;
		}
		/**
		 * Returns the live list, so changes made through it are seen by getImageItem and
		 * createImageItem.
		 */
		public ArrayList<HFImageItemStorage> gettImages() {
			return tImages;
		}
		public void settImages(ArrayList<HFImageItemStorage> tImages) {
			this.tImages = tImages;
		}		
	};

	/**
	 * Image widget; its drawable is created in the constructor and BitmapAlpha is narrowed to a
	 * short like the HFBaseStorage fields.
	 */
	public static class HFImageStorage extends HFBaseStorage {
		private Object Image; 
		private short BitmapAlpha;

		public HFImageStorage() {
			Image = new HFDrawableStorage();
		}

		public HFDrawableStorage getImage() {
			return (HFDrawableStorage) Image;
		}

		/**
		 * Replaces the reference instead of copying fields, so holders of the old drawable stop
		 * seeing updates, and a null argument makes getImage return null.
		 */
		public void setImage(HFDrawableStorage image) {
			Image = image;
		}

		public int getBitmapAlpha() {
			return BitmapAlpha;
		}

		public void setBitmapAlpha(int bitmapAlpha) {
			BitmapAlpha = (short) bitmapAlpha;
		}
	};

	/**
	 * Text item with a border created in the constructor plus ellipsize, multiLines and marquee
	 * ints, which are stored without checks.
	 */
	public static class HFLabelStorage extends HFTextItemStorage {
		private Object border;
		private int ellipsize;
		private int multiLines;
		private int marquee;
		public HFLabelStorage() {
			border = new HFWidgetBorder();
		}
		public HFWidgetBorder getBorder() {
			return (HFWidgetBorder) border;
		}
		public int getEllipsize() {
			return ellipsize;
		}
		public void setEllipsize(int ellipsize) {
			this.ellipsize = ellipsize;
		}
		public int getMultiLines() {
			return multiLines;
		}
		public void setMultiLines(int multiLines) {
			this.multiLines = multiLines;
		}
		public int getMarquee() {
			return marquee;
		}
		public void setMarquee(int marquee) {
			this.marquee = marquee;
		}
	};

	/**
	 * Layer record; OffsetOfWidgets and NumOfWidgets are stored as given, and nothing here checks
	 * them against any widget list.
	 */
	public static class HFLayerStorage extends HFBaseStorage {
		private int Zorder;
		private int OffsetOfWidgets;
		private int NumOfWidgets;
		private boolean IsOptimized;
		public int getZorder() {
			return Zorder;
		}
		public void setZorder(int zorder) {
			Zorder = zorder;
		}
		public int getOffsetOfWidgets() {
			return OffsetOfWidgets;
		}
		public void setOffsetOfWidgets(int offsetOfWidgets) {
			OffsetOfWidgets = offsetOfWidgets;
		}
		public int getNumOfWidgets() {
			return NumOfWidgets;
		}
		public void setNumOfWidgets(int numOfWidgets) {
			NumOfWidgets = numOfWidgets;
		}
		public boolean isOptimized() {
			return IsOptimized;
		}
		public void setIsOptimized(boolean isOptimized) {
			IsOptimized = isOptimized;
		}

	};
	/**
	 * Button-based list entry that also stores a layer id and an item type.
	 */
	public static class HFListItemStorage extends HFButtonStorage{
		private int layerId;
		private int itemType;
		public int getLayerId() {
			return layerId;
		}
		public void setLayerId(int layerId) {
			this.layerId = layerId;
		}
		public int getItemType() {
			return itemType;
		}
		public void setItemType(int itemType) {
			this.itemType = itemType;
		}

	}
	/**
	 * Same layout as HFExpandableListStorage, except that these gap and scroll bar position
	 * setters take shorts directly, so callers narrow any int values themselves.
	 */
	public static class HFListStorage extends HFBaseStorage{
		private short gapOfItems;
		private short scrollBarPos;
		private int listStyle;
		private ArrayList<HFListItemStorage> listItems;
		private Object scrollBar;
		private Object firstItemPos;
		public HFListStorage() {
			listItems = new ArrayList<HFListItemStorage>();
			scrollBar = new HFScrollBarStorage();
			firstItemPos = new HFPointStorage();
		}
		public short getGapOfItems() {
			return gapOfItems;
		}
		public void setGapOfItems(short gapOfItems) {
			this.gapOfItems = gapOfItems;
		}
		public short getScrollBarPos() {
			return scrollBarPos;
		}
		public void setScrollBarPos(short scrollBarPos) {
			this.scrollBarPos = scrollBarPos;
		}
		public int getListStyle() {
			return listStyle;
		}
		public void setListStyle(int listStyle) {
			this.listStyle = listStyle;
		}
		public int getNumOfListItems() {
			return listItems.size();
		}
		public void addItem(HFListItemStorage item) {
			listItems.add(item);
		}
		/**
		 * Get-or-append: returns the item at aIndex, or adds a new HFListItemStorage at the end
		 * when aIndex is out of range.
		 */
		public Object createItem(int aIndex) {
			HFListItemStorage item;
			item = getItem(aIndex);
			if (item == null) {
				item = new HFListItemStorage();
				listItems.add(item);
			}
			return item;
		}
		public HFListItemStorage getItem(int aIndex) {
			return (aIndex >= 0 && aIndex < getNumOfListItems()) ? listItems
					.get(aIndex) : null;
		}

		public HFScrollBarStorage getScrollBar() {
			return (HFScrollBarStorage) scrollBar;
		}
		public HFPointStorage getFirstItemPos() {
			return (HFPointStorage) firstItemPos;
		}

	};
	/**
	 * Holder for an int result together with an error code; the error code has no setter here and
	 * keeps its default of 0 unless set by other means.
	 */
	public static class HFLongResult
	{
		private int mErrorCode;
		private int mData;

		/**
		 * Sets mData to 0 explicitly, the same value an int field gets by default.
		 */
		public HFLongResult() {
			mData = 0;
		}
		public HFLongResult(int svalue) {
			mData = svalue;
		}
		public int getData() {
			return mData;
		}
		public void setData(int aData) {
			mData = aData;
		}
		public int getErrorCode() {
			return mErrorCode;
		}
	};
	
	public static class HFMapStorage extends HFBaseStorage{
		
	}
	/**
	 * Dialog model built from other storage types: two labels, an icon and four buttons, each
	 * created in the constructor and exposed only through getters, so callers fill those objects
	 * in place.
	 */
	public static class HFMessageBoxStorage extends HFBaseStorage {
		private HFLabelStorage mTitle;
		private HFImageStorage mIcon;
		private HFLabelStorage mMessage;
		private HFButtonStorage mConfirm;
		private HFButtonStorage mCancel;
		private HFButtonStorage mReturn;
		private HFButtonStorage mOther;
		private int mDlgType;
		private int mDuration;

		public HFMessageBoxStorage() {
			mTitle = new HFLabelStorage();
			mIcon = new HFImageStorage();
			mMessage = new HFLabelStorage();
			mConfirm = new HFButtonStorage();
			mCancel = new HFButtonStorage();
			mReturn = new HFButtonStorage();
			mOther = new HFButtonStorage();
		}

		public HFLabelStorage getTitle() {
			return mTitle;
		}

		public HFImageStorage getIcon() {
			return mIcon;
		}

		public HFLabelStorage getMessage() {
			return mMessage;
		}

		public HFButtonStorage getConfirm() {
			return mConfirm;
		}

		public int getDlgType() {
			return mDlgType;
		}

		public void setDlgType(int aType) {
			mDlgType = aType;
		}

		public int getDuration() {
			return mDuration;
		}

		public void setDuration(int aDuration) {
			mDuration = aDuration;
		}

		public HFButtonStorage getCancel() {
			return mCancel;
		}

		public HFButtonStorage getmReturn() {
			return mReturn;
		}

		public HFButtonStorage getOther() {
			return mOther;
		}

	};

	/**
	 * Screen mode record: id, name, size and an orientation digest, plus two kinds of extension
	 * data, an HFExtendMeta array and a list of type and value pairs.
	 */
	public static class HFModeStorage {
		private int ModeId;
		private String ModeName;
		private short Width;
		private short Height;
		private String OrientsMd5;
		private int NumOfOrients;
		private byte b4ExtendCount1;
		private byte b2VeiledEffect;
		private byte b4ExtendCount2;
		private Object ExtendObjectArr;
		/**
		 * Created empty in the constructor; setExtendObjectArr2 can replace it with another list,
		 * null included, after which the attribute lookups below would fail.
		 */
		private ArrayList<HFExtendAttrStorage> ExtendObjectArr2;
		
		public HFModeStorage() {
			ExtendObjectArr2 =new ArrayList<HFExtendAttrStorage>();
		}
		
		public String getOrientsMd5() {
			return OrientsMd5;
		}
		public void setOrientsMd5(String orientsMd5) {
			OrientsMd5 = orientsMd5;
		}
		public int getModeId() {
			return ModeId;
		}
		public void setModeId(int modeId) {
			ModeId = modeId;
		}
		/**
		 * Substitutes a single space when no name was set, so callers never receive null from this
		 * getter.
		 */
		public String getModeName() {
			return (ModeName == null ? " " : ModeName);
		}
		public void setModeName(String modeName) {
			ModeName = modeName;
		}
		public int getWidth() {
			return Width;
		}
		public void setWidth(int width) {
			Width = (short)width;
		}
		public int getHeight() {
			return Height;
		}
		public void setHeight(int height) {
			Height = (short)height;
		}
		public int getNumOfOrients() {
			return NumOfOrients;
		}
		public void setNumOfOrients(int numOfOrients) {
			NumOfOrients = numOfOrients;
		}
		public byte getExtendCount1() {
			return b4ExtendCount1;
		}
		/**
		 * Writes b4ExtendCount1, the value getExtendCount1 returns; b4ExtendCount2 is written only
		 * through setExtendCount2.
		 */
		public void setExtendCount(byte extendCount) {
			this.b4ExtendCount1 = extendCount;
		}
		/**
		 * The cast succeeds on null, so this returns null until setExtendObjectArr is called.
		 */
		public HFExtendMeta[] getExtendObjectArr() {
			return (HFExtendMeta[])ExtendObjectArr;
		}
		public void setExtendObjectArr(HFExtendMeta[] extendObjectArr) {
			ExtendObjectArr = extendObjectArr;
		}
		/**
		 * Scans the meta array in order and returns the data of the first entry whose lType is 2,
		 * cast to HFWidgetRect[]; it returns null when no array was set or no entry matches, and
		 * later entries of type 2 are not reached.
		 */
		public HFWidgetRect[] getMargin() {
			if(ExtendObjectArr != null) {
				HFExtendMeta[] metas = this.getExtendObjectArr();
				for (HFExtendMeta meta : metas) {
					if(meta.lType == 2) {
						return (HFWidgetRect[]) meta.objectArrData;
					}				
				}
				return null;
			}else
				return null;
		}
		public byte getB2VeiledEffect() {
			return b2VeiledEffect;
		}
		public void setB2VeiledEffect(byte effect) {
			this.b2VeiledEffect = effect;
		}		
		public byte getExtendCount2() {
			return b4ExtendCount2;
		}
		public void setExtendCount2(byte extendCount2) {
			this.b4ExtendCount2 = extendCount2;
		}
		/**
		 * Get-or-append over ExtendObjectArr2 with the same rule as the other create methods: an
		 * out-of-range index adds a new pair at the end.
		 */
		public Object createExtendAttrItem(int aIndex) {
			HFExtendAttrStorage attr;
			attr = getExtendAttrItem(aIndex);
			if (attr == null) {
				attr = new HFExtendAttrStorage();
				ExtendObjectArr2.add(attr);
			}
			return attr;
		}

		public HFExtendAttrStorage getExtendAttrItem(int aIndex) {
			return (aIndex >= 0 && aIndex < ExtendObjectArr2.size()) ? ExtendObjectArr2
					.get(aIndex) : null;
		}
		public ArrayList<HFExtendAttrStorage> getExtendObjectArr2() {
			return ExtendObjectArr2;
		}
		public void setExtendObjectArr2(
				ArrayList<HFExtendAttrStorage> extendObjectArr2) {
			ExtendObjectArr2 = extendObjectArr2;
		}
		
	};

	/**
	 * Root of the storage hierarchy: id, name, bound, type and subtype, plus a list of type and
	 * value attributes that the typed accessors below scan.
	 */
	public static class HFObjectStorage {
		private int Id;
		/**
		 * Holds a 32-byte buffer from the constructor until getName decodes it, after which it is
		 * set to null.
		 */
		private Object Name;
		/**
		 * Number of bytes in Name still waiting to be decoded; getName turns it back to 0 once it
		 * has decoded them.
		 */
		private int Length = 0;
		private Object WidgetName = "";
		private Object Bound;	
		private short Type;
		private short SubType;
		private ArrayList<HFExtendAttrStorage> ExtendAttrs;
		private byte b2VeiledEffect;
		private byte b7ExtendAttr;

		public HFObjectStorage() {
			Name = new byte[32];
			Bound = new HFWidgetBound(0, 0, 0, 0);
			ExtendAttrs = new ArrayList<HFExtendAttrStorage>();
		}

		public int getId() {
			return Id;
		}

		public void setId(int Id) {
			this.Id = Id;
		}

		/**
		 * Decodes lazily and only once: when Length is positive and Name still holds bytes, the
		 * first Length bytes become WidgetName as UTF-8, then Name is dropped and Length zeroed so
		 * later calls return the cached string. Example: Length 3 over the bytes of "OK!" gives
		 * "OK!". With no pending bytes it returns WidgetName, the empty string by default.
		 */
		public String getName() {
			if (Length > 0 && Name != null && Name instanceof byte[]) {
				byte[] bytes = (byte[]) Name;
				try {
					// If decoding throws, the exception is swallowed and WidgetName keeps its
					// earlier value, but Name and Length are still cleared below.
					WidgetName = new String(bytes, 0, Length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				Name = null;
				Length = 0;
			}
			return (String) WidgetName;
		}

		/**
		 * While bytes are still pending (Length positive and Name a byte array), the next getName
		 * decodes them over the value set here, so setting a name is lasting only after the
		 * pending bytes have been decoded.
		 */
		public void setName(String NAME) {
			this.WidgetName = NAME;
		}
		
		public HFWidgetBound getBound() {
			return (HFWidgetBound) Bound;
		}
		
		/**
		 * Writes into the existing bound object, so a reference from getBound sees the new values;
		 * nothing is done if Bound were null.
		 */
		public void setBound(int aLeft, int aTop, int aWidth, int aHeight) {
			if (Bound != null) {
				((HFWidgetBound) Bound).setLeft(aLeft);
				((HFWidgetBound) Bound).setTop(aTop);
				((HFWidgetBound) Bound).setWidth(aWidth);
				((HFWidgetBound) Bound).setHeight(aHeight);
			}
		}
		
		/**
		 * Copies the four values from aBound and keeps no reference to it; a null argument is
		 * ignored.
		 */
		public void setBound(HFWidgetBound aBound) {
			if (aBound == null || Bound == null)
				return;
			((HFWidgetBound) Bound).setLeft(aBound.getLeft());
			((HFWidgetBound) Bound).setTop(aBound.getTop());
			((HFWidgetBound) Bound).setWidth(aBound.getWidth());
			((HFWidgetBound) Bound).setHeight(aBound.getHeight());
		}
		
		public short getType() {
			return Type;
		}

		public void setType(short type) {
			this.Type = type;
		}

		public short getSubType() {
			return SubType;
		}

		public void setSubType(short subType) {
			this.SubType = subType;
		}

		protected int getLength() {
			return Length;
		}

		/**
		 * Stored count only; it is not kept in step with ExtendAttrs.size().
		 */
		public byte getNumOfExtendAttr() {
			return b7ExtendAttr;
		}

		public void setNumOfExtendAttr(byte numOfExtendAttr) {
			this.b7ExtendAttr = numOfExtendAttr;
		}

		/**
		 * Get-or-append: an out-of-range index adds a fresh pair, with type 0 and value 0, at the
		 * end of ExtendAttrs.
		 */
		public Object createExtendAttrItem(int aIndex) {
			HFExtendAttrStorage attr;
			attr = getExtendAttrItem(aIndex);
			if (attr == null) {
				attr = new HFExtendAttrStorage();
				ExtendAttrs.add(attr);
			}
			return attr;
		}

		public HFExtendAttrStorage getExtendAttrItem(int aIndex) {
			return (aIndex >= 0 && aIndex < ExtendAttrs
					.size()) ? ExtendAttrs
					.get(aIndex) : null;
		}

		/**
		 * Returns the live list, so items added through it are seen by the typed lookups below.
		 */
		public ArrayList<HFExtendAttrStorage> getExtendAttrs() {
			return ExtendAttrs;
		}

		public void setExtendAttrs(ArrayList<HFExtendAttrStorage> extendAttrs) {
			ExtendAttrs = extendAttrs;
		}
		/**
		 * Returns the value of the first type 3 entry whose value is positive, or 0 when none is
		 * found or the list is null; an entry of type 3 with value 0 is passed over, so a later
		 * entry of type 3 can still win.
		 */
		public int getFixedShapeEnabled() {
			HFExtendAttrStorage attr = null;
			if (ExtendAttrs != null) {
				for (int i = 0; i < ExtendAttrs
						.size(); i++) {
					attr = ExtendAttrs.get(i);
					if (attr.getType() == 3 && attr.getValue() > 0) {
						return attr.getValue();
					}
				}
				return 0;
			} else
				return 0;
		}
		/**
		 * Writes 1 or 0 into every existing type 3 entry; when none exists nothing is added, so
		 * getFixedShapeEnabled keeps returning 0 until such an entry is created.
		 */
		public void setFixedShapeEnabled(boolean isEnabled) {
			HFExtendAttrStorage attr = null;
			if (ExtendAttrs != null) {
				for (int i = 0; i < ExtendAttrs
						.size(); i++) {
					attr = ExtendAttrs.get(i);
					if (attr.getType() == 3) {
						attr.setValue(isEnabled==true?1:0);
					}
				}
			} else
				return;
		}
		/**
		 * Same scan as getFixedShapeEnabled for type 1: the first positive value is returned,
		 * otherwise 0.
		 */
		public int getRadius() {
			HFExtendAttrStorage attr = null;
			if (ExtendAttrs != null) {
				for (int i = 0; i < ExtendAttrs
						.size(); i++) {
					attr = ExtendAttrs.get(i);
					if (attr.getType() == 1 && attr.getValue() > 0) {
						return attr.getValue();
					}
				}
				return 0;
			} else
				return 0;
		}

		/**
		 * Overwrites the value of every type 1 entry; with no such entry the call changes nothing,
		 * and a radius of 0 or less then reads back as 0 from getRadius.
		 */
		public void setRadius(int radius) {
			HFExtendAttrStorage attr = null;
			if (ExtendAttrs != null) {
				for (int i = 0; i < ExtendAttrs
						.size(); i++) {
					attr = ExtendAttrs.get(i);
					if (attr.getType() == 1) {
						attr.setValue(radius);
					}
				}
			} else
				return;
		}

		public byte getB2VeiledEffect() {
			return b2VeiledEffect;
		}

		public void setB2VeiledEffect(byte b2VeiledEffect) {
			this.b2VeiledEffect = b2VeiledEffect;
		}
		/**
		 * Scans for the first type 2 entry with a positive value; zero and negative values are
		 * passed over, and -1 is returned when nothing matches or the list is null.
		 */
		public int getBorderColor() {
			HFExtendAttrStorage attr = null;
			if (ExtendAttrs != null) {
				for (int i = 0; i < ExtendAttrs
						.size(); i++) {
					attr = ExtendAttrs.get(i);
					if (attr.getType() == 2 && attr.getValue() > 0) {
						return attr.getValue();
					}
				}
				return -1;
			} else
				return -1;
		}
		/**
		 * Sets the value of every type 2 entry and adds none, so getBorderColor returns -1
		 * afterwards if no such entry exists or the color is not positive.
		 */
		public void setBorderColor(int color) {
			HFExtendAttrStorage attr = null;
			if (ExtendAttrs != null) {
				for (int i = 0; i < ExtendAttrs.size(); i++) {
					attr = ExtendAttrs.get(i);
					if (attr.getType() == 2 ) {
						attr.setValue(color);
					}
				}
			}else {
				return;
			}
		}
	};

	/**
	 * Page control holding a page count and an array of layer ids; the two are set separately and
	 * nothing checks that they agree.
	 */
	public static class HFPageControlStorage extends HFBaseStorage {

		private int uiNumOfPages;
		private int[] tPageLayerId;

		public int getNumOfPages() {
			return uiNumOfPages;
		}

		public void setNumOfPages(int uiNumOfPages) {
			this.uiNumOfPages = uiNumOfPages;
		}

		/**
		 * Returns the stored array itself, so changes to its elements show up in this object; it
		 * is null until settPageLayerId is called.
		 */
		public int[] getPageLayerIds() {
			return tPageLayerId;
		}

		public void settPageLayerId(int[] pageLayerIds) {
			tPageLayerId = pageLayerIds;
		}

	};

	/**
	 * Two-dimensional point kept in shorts; the setters take shorts, so any narrowing happens at
	 * the caller.
	 */
	public static class HFPointStorage {

		private short x;
		
		private short y;

		public short getX() {
			return x;
		}

		public void setX(short x) {
			this.x = x;
		}

		public short getY() {
			return y;
		}

		public void setY(short y) {
			this.y = y;
		}

	};
	/**
	 * Start, end and center drawables for a progress item, each created in the constructor with no
	 * setters, so they are changed through the getters.
	 */
	public static class HFProgressItemStorage {
		private Object startDrawable;
		private Object endDrawable;
		private Object centerDrawable;
		public HFProgressItemStorage() {
			startDrawable = new HFDrawableStorage();
			endDrawable = new HFDrawableStorage();
			centerDrawable = new HFDrawableStorage();
		}
		public HFDrawableStorage getStartDrawable() {
			return (HFDrawableStorage) startDrawable;
		}
		public HFDrawableStorage getEndDrawable() {
			return (HFDrawableStorage) endDrawable;
		}
		public HFDrawableStorage getCenterDrawable() {
			return (HFDrawableStorage) centerDrawable;
		}
	};
	/**
	 * Progress widget with its own bound and progress item, both created in the constructor, plus
	 * a style int stored as given.
	 */
	public static class HFProgressStorage extends HFBaseStorage{
		private Object pogressBound;
		private Object progressItem;
		private int progressStyle;
		public HFProgressStorage() {
			pogressBound = new HFWidgetBound();
			progressItem = new HFProgressItemStorage();
		}
		public HFWidgetBound getPogressBound() {
			return (HFWidgetBound) pogressBound;
		}
		public HFProgressItemStorage getProgressItem() {
			return (HFProgressItemStorage) progressItem;
		}
		public int getProgressStyle() {
			return progressStyle;
		}
		public void setProgressStyle(int progressStyle) {
			this.progressStyle = progressStyle;
		}
	};
	/**
	 * Switch that also stores a group id; how radio buttons sharing a group id affect each other
	 * is not handled in this class.
	 */
	public static class HFRadioButtonStorage extends HFSwitchStorage {
		private int groupId;
		
		public int getGroupId() {
			return groupId;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}
	};
	/**
	 * Scroll bar built from two buttons and two labels created in the constructor; HFListStorage
	 * and HFExpandableListStorage each create one of these for their own scroll bar.
	 */
	public static class HFScrollBarStorage extends HFBaseStorage {

		/**
		 * The null initialisers run before the constructor body, which then replaces each of the
		 * four with a new object.
		 */
		private Object pageUpButton = null;
		private Object pageDownButton = null;
		private Object pageBox = null;
		private Object pageSlider = null;
		private int numPerPage;	
		private int longPressTimes;
		private int responseMode;
		
		public HFScrollBarStorage() {
			pageUpButton = new HFButtonStorage();
			pageDownButton = new HFButtonStorage();
			pageBox = new HFLabelStorage();
			pageSlider = new HFLabelStorage();
		}

		public HFButtonStorage getPageUpButton() {
			return (HFButtonStorage) pageUpButton;
		}
		
		public HFButtonStorage getPageDownButton() {
			return (HFButtonStorage) pageDownButton;
		}
		
		public HFLabelStorage getPageBox() {
			return (HFLabelStorage) pageBox;
		}
		
		public HFLabelStorage getPageSlider() {
			return (HFLabelStorage) pageSlider;
		}
		
		public int getNumPerPage() {
			return numPerPage;
		}

		public void setNumPerPage(int numPerPage) {
			this.numPerPage = numPerPage;
		}
		
		public int getLongPressTimes() {
			return longPressTimes;
		}

		public void setLongPressTimes(int longPressTimes) {
			this.longPressTimes = longPressTimes;
		}

		public int getResponseMode() {
			return responseMode;
		}

		public void setResponseMode(int responseMode) {
			this.responseMode = responseMode;
		}
	};
	/**
	 * Edit field with one more button, created in the constructor after the inherited edit and
	 * border state.
	 */
	public static class HFSearchEditStorage extends HFEditStorage {
		private Object button;
		public HFSearchEditStorage() {
			button = new HFButtonStorage();
		}
		public HFButtonStorage getButton() {
			return (HFButtonStorage) button;
		}
	};
	
	/**
	 * Slider holding a range, a position, offsets and four parts; nothing here keeps the position
	 * between ulMinRange and ulMaxRange, so callers enforce that range themselves.
	 */
	public static class HFSliderStorage extends HFBaseStorage {

		private Object tButton;
		private int ulMinRange;
		private int ulMaxRange;
		private short uiSliderStyle;
		private short iStartOffset;
		private short iEndOffset;
		private Object tStart;
		private Object tCenter;
		private Object tEnd;
		private int ulPosition;
		private byte ucReserveredf1;
		private byte ucReserveredf2;
		private int ulLongPressTimes;

		/**
		 * Uses the setters so each part starts as a new object; these setters store references, so
		 * later calls replace the parts rather than copy into them.
		 */
		public HFSliderStorage() {
			this.setButton(new HFButtonStorage());
			this.setStart(new HFDrawableStorage());
			this.setCenter(new HFDrawableStorage());
			this.setEnd(new HFDrawableStorage());
		}

		public HFButtonStorage getButton() {
			return (HFButtonStorage) tButton;
		}

		public void setButton(HFButtonStorage button) {
			this.tButton = button;
		}

		public int getMinRange() {
			return ulMinRange;
		}

		public void setMinRange(int minRange) {
			this.ulMinRange = minRange;
		}

		public int getMaxRange() {
			return ulMaxRange;
		}
		
		public void setMaxRange(int maxRange) {
			this.ulMaxRange = maxRange;
		}

		public short getStartOffset() {
			return iStartOffset;
		}
		
		public void setStartOffset(short startOffset) {
			this.iStartOffset = startOffset;
		}

		public short getEndOffset() {
			return iEndOffset;
		}

		public void setEndOffset(short endOffset) {
			this.iEndOffset = endOffset;
		}	

		public int getPosition() {
			return ulPosition;
		}


		public void setPosition(int position) {
			this.ulPosition = position;
		}

		public short getSliderStyle() {
			return uiSliderStyle;
		}

		public void setSliderStyle(short sliderStyle) {
			this.uiSliderStyle = sliderStyle;
		}

		public byte getReserveredf1() {
			return ucReserveredf1;
		}

		public void setReserveredf1(byte reserveredf1) {
			this.ucReserveredf1 = reserveredf1;
		}

		public byte getReserveredf2() {
			return ucReserveredf2;
		}

		public void setReserveredf2(byte reserveredf2) {
			this.ucReserveredf2 = reserveredf2;
		}

		public int getLongPressTimes() {
			return ulLongPressTimes;
		}

		public void setLongPressTimes(int longPressTimes) {
			this.ulLongPressTimes = longPressTimes;
		}

		public HFDrawableStorage getStart() {
			return (HFDrawableStorage) tStart;
		}

		public void setStart(HFDrawableStorage start) {
			this.tStart = start;
		}

		public HFDrawableStorage getCenter() {
			return (HFDrawableStorage) tCenter;
		}

		public void setCenter(HFDrawableStorage center) {
			this.tCenter = center;
		}

		public HFDrawableStorage getEnd() {
			return (HFDrawableStorage) tEnd;
		}

		/**
		 * Stores the given reference, null included, in which case getEnd returns null.
		 */
		public void setEnd(HFDrawableStorage end) {
			this.tEnd = end;
		}
	};
	/**
	 * Button with a separate bound and eight drawables, covering the default, focus, click and
	 * disable states for both on and off; all are created in the constructor and changed through
	 * the getters.
	 */
	public static class HFSwitchStorage  extends HFButtonStorage {
		private Object switchBound;
		private Object switchOnDefaultDrawable;
		private Object switchOnFocusDrawable;
		private Object switchOnClickDrawable;
		private Object switchOnDisableDrawable;
		private Object switchOffDefaultDrawable;
		private Object switchOffFocusDrawable;
		private Object switchOffClickDrawable;
		private Object switchOffDisableDrawable;
		public HFSwitchStorage() {
			switchBound = new HFWidgetBound();
			switchOnDefaultDrawable = new HFDrawableStorage();
			switchOnFocusDrawable = new HFDrawableStorage();
			switchOnClickDrawable = new HFDrawableStorage();
			switchOnDisableDrawable = new HFDrawableStorage();
			switchOffDefaultDrawable = new HFDrawableStorage();
			switchOffFocusDrawable = new HFDrawableStorage();
			switchOffClickDrawable = new HFDrawableStorage();
			switchOffDisableDrawable = new HFDrawableStorage();
		}
		
		public HFWidgetBound getSwitchBound() {
			return (HFWidgetBound) switchBound;
		}
		public HFDrawableStorage getSwitchOnDefaultDrawable() {
			return (HFDrawableStorage) switchOnDefaultDrawable;
		}
		public HFDrawableStorage getSwitchOnFocusDrawable() {
			return (HFDrawableStorage) switchOnFocusDrawable;
		}
		public HFDrawableStorage getSwitchOnClickDrawable() {
			return (HFDrawableStorage) switchOnClickDrawable;
		}
		public HFDrawableStorage getSwitchOnDisableDrawable() {
			return (HFDrawableStorage) switchOnDisableDrawable;
		}
		public HFDrawableStorage getSwitchOffDefaultDrawable() {
			return (HFDrawableStorage) switchOffDefaultDrawable;
		}
		public HFDrawableStorage getSwitchOffFocusDrawable() {
			return (HFDrawableStorage) switchOffFocusDrawable;
		}
		public HFDrawableStorage getSwitchOffClickDrawable() {
			return (HFDrawableStorage) switchOffClickDrawable;
		}
		public HFDrawableStorage getSwitchOffDisableDrawable() {
			return (HFDrawableStorage) switchOffDisableDrawable;
		}
	};
	/**
	 * Tab bar holding its tab items and a style int; tabs are added by addTab or by createItem.
	 */
	public static class HFTabBarStorage extends HFBaseStorage {
		private ArrayList<HFTabItemStorage> mTabItems = null;
		private int tabStyle;
		public HFTabBarStorage() {
			mTabItems = new ArrayList<HFTabItemStorage>();
		}
		public int getNumOfTabs() {
			return mTabItems.size();
		}
		public void addTab(HFTabItemStorage tab) {
			mTabItems.add(tab);
		}
		/**
		 * Get-or-append: an index past the end adds a new tab at the end, so building tabs in
		 * order from 0 keeps each index matched to its tab.
		 */
		public Object createItem(int aIndex) {
			HFTabItemStorage item;
			item = getTab(aIndex);
			if(item == null) {
				item = new HFTabItemStorage();
				mTabItems.add(item);
			}	
			return item;
		}	
		public HFTabItemStorage getTab(int aIndex) {
			return (aIndex >= 0 && aIndex < getNumOfTabs())?mTabItems.get(aIndex):null;
		}
		public int getTabStyle() {
			return tabStyle;
		}
		public void setTabStyle(int tabStyle) {
			this.tabStyle = tabStyle;
		}
	};
	/**
	 * Tab entry that stores the id of its widget and the id of its content as plain ints.
	 */
	public static class HFTabItemStorage extends HFBaseStorage{
		private int tabWidgetId;
		private int tabcontentId;
		public int getTabWidgetId() {
			return tabWidgetId;
		}
		public void setTabWidgetId(int tabWidgetId) {
			this.tabWidgetId = tabWidgetId;
		}
		public int getTabcontentId() {
			return tabcontentId;
		}
		public void setTabcontentId(int tabcontentId) {
			this.tabcontentId = tabcontentId;
		}
	};

	/**
	 * Base for text widgets: the text plus a margin and a font created in the constructor, four
	 * state colors and an alignment narrowed to a short.
	 */
	public static class HFTextItemStorage extends HFBaseStorage {		
		private Object text;
		/**
		 * Number of pending characters; getText converts text to a String only while this is
		 * positive.
		 */
		private int textLength = 0;
		private Object Margin;
		private Object Font;	
		private int NormalColor;
		private int ClickColor;
		private int FocusColor;
		private int DisableColor;
		private short Align;
		
		public HFTextItemStorage() {
			// Starts as a 12-char array whose chars all default to the NUL character; getText
			// trims these away when it converts the array.
			text = new char[12];
			Margin = new HFWidgetRect();
			Font = new HFWidgetFont();
		}
		
		public HFWidgetRect getMargin() {
			return (HFWidgetRect) Margin;
		}
		
		/**
		 * Copies the four sides into the existing margin object and ignores a null argument, so a
		 * margin fetched earlier stays current.
		 */
		public void setMargin(HFWidgetRect margin) {

			HFWidgetRect myMargin = (HFWidgetRect) Margin;
			if (margin == null || myMargin == null)
				return;
			myMargin.setLeft(margin.getLeft());
			myMargin.setTop(margin.getTop());
			myMargin.setRight(margin.getRight());
			myMargin.setBottom(margin.getBottom());
		}
		
		public HFWidgetFont getFont() {
			return (HFWidgetFont) Font;
		}
		
		/**
		 * Copies size, style and typeface into the held font and keeps no reference to the
		 * argument.
		 */
		public void setFont(HFWidgetFont font) {
			HFWidgetFont hfWidgetFont = (HFWidgetFont) Font;
			if (font == null || hfWidgetFont == null)
				return;

			hfWidgetFont.setSize(font.getSize());
			hfWidgetFont.setStyle(font.getStyle());
			hfWidgetFont.setTypeface(font.getTypeface());
		}
		
		public int getNormalColor() {
			return NormalColor;
		}
		
		public void setNormalColor(int normalColor) {
			NormalColor = normalColor;
		}
		
		public int getClickColor() {
			return ClickColor;
		}
		
		public void setClickColor(int clickColor) {
			ClickColor = clickColor;
		}
		
		public int getFocusColor() {
			return FocusColor;
		}
		
		public void setFocusColor(int focusColor) {
			FocusColor = focusColor;
		}
		
		public int getDisableColor() {
			return DisableColor;
		}
		
		public void setDisableColor(int disableColor) {
			DisableColor = disableColor;
		}
		
		public int getAlign() {
			return Align;
		}
		
		public void setAlign(int align) {
			Align =(short) align;
		}
		
		/**
		 * Converts lazily: while textLength is positive and text is still a char array, the whole
		 * array becomes a trimmed String and textLength resets, so the work runs once. Example:
		 * 'H', 'i' followed by ten NUL chars gives "Hi", since trim removes chars at or below a
		 * space from both ends. In any other state it returns "" unless text is already a String.
		 */
		public String getText()
		{
			if(textLength> 0 && text != null && text instanceof char[]){
				char[] cs = (char[]) text;
				// The whole array is used, not just its first textLength chars; only leading and
				// trailing NUL or whitespace chars are removed.
				text = (new String(cs)).trim();
				textLength = 0;
			}
			return (text instanceof String)?(String) text:"";
		}
		
		/**
		 * Reports 0 once getText has converted the text, so the value depends on whether getText
		 * has already run.
		 */
		protected long getTextLength()
		{
		    return textLength;
		}
	};

	/**
	 * Label with start, end, center and current drawables, each created in the constructor and
	 * changed only through the getters.
	 */
	public static class HFVarLabelStorage extends HFLabelStorage {
		private Object startDrawable;
		private Object endDrawable;
		private Object centerDrawable;
		private Object CurrentDrawable;
		
		public HFVarLabelStorage() {
			startDrawable = new HFDrawableStorage();
			endDrawable = new HFDrawableStorage();
			centerDrawable = new HFDrawableStorage();
			CurrentDrawable = new HFDrawableStorage();
		}
		
		public HFDrawableStorage getStartDrawable() {
			return (HFDrawableStorage) startDrawable;
		}

		public HFDrawableStorage getEndDrawable() {
			return (HFDrawableStorage) endDrawable;
		}
		public HFDrawableStorage getCenterDrawable() {
			return (HFDrawableStorage) centerDrawable;
		}
		
		public HFDrawableStorage getCurrentDrawable() {
			return (HFDrawableStorage) CurrentDrawable;
		}
	};
}
