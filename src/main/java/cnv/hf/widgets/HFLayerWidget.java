/*
 * Hosts one layer of a mode screen as an absolute layout. The layer's stored description supplies
 * its background, bound and veiled-effect byte. Child widgets are read from a mode loader, scaled,
 * created through HFWidgetsManager and placed at coordinates relative to the layer. Loading is
 * lazy: making the layer visible calls inflate, which loads the widgets through loadWidgets, marks
 * the layer ready and then lets setBinderRelationship link buttons to image lists. mWidgets keeps
 * the widget objects beside the child views, and relayout and both changeOrientation methods
 * rebuild a widget's placement after its bound changes, matching widgets by name.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.AbsoluteLayout;

import cnv.hf.widgets.HFWidgetStorage.HFBaseStorage;
import cnv.hf.widgets.HFWidgetStorage.HFDrawableStorage;
import cnv.hf.widgets.HFWidgetStorage.HFExpandableListStorage;
import cnv.hf.widgets.HFWidgetStorage.HFLayerStorage;
import cnv.hf.widgets.HFWidgetStorage.HFSliderStorage;
import cnv.hf.widgets.HFWidgetStorage.HFSwitchStorage;
import cnv.hf.widgets.HFWidgetStorage.HFTextItemStorage;
import cnv.hf.widgets.HFWidgetsManager.HFWidgetType;

import java.util.ArrayList;
import java.util.Vector;

public class HFLayerWidget extends AbsoluteLayout {

	/**
	 * Lets outside code take over the layer's drawing: when a listener is set, draw hands it the
	 * canvas instead of drawing the layer, and the listener may call superDraw for the normal
	 * output.
	 */
	public interface ILayerDrawListener{

		void draw(Canvas canvas, AbsoluteLayout layout);
	}

    /**
     * Stored description of the layer, the source of its bound, name, parent, sub type, widget
     * count and background; the first changeOrientation replaces it.
     */
    private HFWidgetStorage.HFLayerStorage mLayerData = null;
    private Context mContext = null;
    /**
     * Widget objects of this layer in list order; this order is the key used by addWidget,
     * reLayoutWidget and getWidgetByIndex, and it need not match the child view order.
     */
    private Vector<HFBaseWidget> mWidgets = null;
    private ILayerDrawListener mDraw = null;

    /**
     * Extra tag kept only for callers; it stays -1 until setTagEx is called.
     */
    private long    mTagEx = -1;
    /**
     * Number of list-type widgets created by loadWidgets; widgets added in any other way are not
     * counted.
     */
    private int     mListWidgetCount = 0;

    /**
     * Set by loadWidgets; while it is true, inflate does nothing, so the widgets are loaded only
     * once.
     */
    private boolean mIsReady = false;

    private int mLayerId = 0;       // 新建Layer Id，默认为0


    // 默认颜色值
    private int defaultColor = 0;

    private byte b2VeiledEffect = 0; // 预盖状态
    private boolean checkLayoutSizeChange = false; // 控制是否检查窗口布局改变


    public HFLayerWidget(Context context)
    {
        super(context);
        mContext = context;
        mLayerData = new HFWidgetStorage.HFLayerStorage();
        mWidgets = new Vector<HFBaseWidget>();
        mListWidgetCount = 0;
    }

    public HFLayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mLayerData = new HFWidgetStorage.HFLayerStorage();
        mWidgets = new Vector<HFBaseWidget>();
    }

    public HFLayerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mLayerData = new HFWidgetStorage.HFLayerStorage();
        mWidgets = new Vector<HFBaseWidget>();
    }

    /**
     * Builds a layer from an existing storage object, which must be an HFLayerStorage or the cast
     * fails, and applies its background and veiled-effect byte at once; widgets are not loaded
     * until inflate.
     */
    public HFLayerWidget(Context context, Object object)
    {
        super(context);
        mContext = context;
        mLayerData = (HFWidgetStorage.HFLayerStorage)object;
        mWidgets = new Vector<HFBaseWidget>();
        initLayerMembers(object);
    }

    /**
     * Same as the one-argument constructor, but also records whether layout size changes are to be
     * checked.
     */
    public HFLayerWidget(Context context, boolean bCheckLayoutSize)
    {
        super(context);
        mContext = context;
        mLayerData = new HFWidgetStorage.HFLayerStorage();
        mWidgets = new Vector<HFBaseWidget>();
        mListWidgetCount = 0;
        checkLayoutSizeChange = bCheckLayoutSize;
    }

    private void initLayerMembers(Object object)
    {
        setStateDrawable(mLayerData);
    }

    /**
     * Copies the veiled-effect byte and, when bit 0 of the default drawable's effect is set,
     * installs a colour background; with that bit clear the view keeps whatever background it had.
     * The default drawable must not be null.
     */
    private void setStateDrawable(HFWidgetStorage.HFLayerStorage storage){
        if(storage != null){

            // 预盖状态设置
            b2VeiledEffect = storage.getB2VeiledEffect();

            HFDrawableStorage drawable = storage.getDefaultDrawable();

            if((drawable.getEffect() & 0x00000001) == 1){      // 显示

                StateListDrawable listDrawable = getBackGroundListDrawable(drawable);
                if(listDrawable != null)
                {
                    this.setBackgroundDrawable(listDrawable);
                }
                Log.d("SDK", "initLayerMembers color");
            }
        }

    }

    /**
     * Wraps the stored colour in a state list with a single entry for the enabled state.
     */
    public StateListDrawable getBackGroundListDrawable(HFDrawableStorage drawableStorage){


        ColorDrawable defaultdraw = new ColorDrawable(drawableStorage.getColor());         // 正常状态

        ColorDrawable disableddraw = new ColorDrawable(defaultColor);

        StateListDrawable backlist = new StateListDrawable();

        backlist.addState(new int[]{android.R.attr.state_enabled}, defaultdraw);

        return backlist;
    }

    /**
     * Bit 0 of the effect is always 0 or 1, so both branches build the same drawable and that bit
     * does not change the result; null comes back only when there is no layer data.
     */
    public StateListDrawable getBackGroundListDrawable(){
        HFDrawableStorage drawableStorage = null;

        if(mLayerData == null){
            return null;
        }

        drawableStorage = mLayerData.getDefaultDrawable();

        if((drawableStorage.getEffect() & 0x00000001) == 1){
            return getBackGroundListDrawable(drawableStorage);
        }else if((drawableStorage.getEffect() & 0x00000001) == 0) {    // 隐藏
            return getBackGroundListDrawable(drawableStorage);
        }

        return null;

    }

    /**
     * With no layer data, or with bit 0 of the effect clear, the result is -1.
     */
    public int getDefaultColor(){
        HFDrawableStorage drawableStorage = null;

        if(mLayerData == null){
            return -1;
        }

        drawableStorage = mLayerData.getDefaultDrawable();
        if((drawableStorage.getEffect() & 0x00000001) == 1){
            return drawableStorage.getColor();
        }

        return -1;

    }

    /**
     * The bound moves only in scale mode, by adding the point as an offset: a bound at (10, 20)
     * with point (5, 8) ends at (15, 28), and width and height stay as they are. A null argument
     * leaves everything untouched.
     */
    protected void scaleCoords(HFWidgetBound pBound, HFWidgetPoint point){
        if(null == pBound)
            return ;

        if(null == point)
            return ;

        if (HFModesManager.isScaleMode()) {
            pBound.setLeft(pBound.getLeft() + point.X);
            pBound.setTop(pBound.getTop() + point.Y);
        }

    }

    /**
     * Returns 0 when all entries were handled, 1 when a map view was met, or 10002 without layer
     * data or a loader. The loader is reset, then read once per stored widget count for this
     * layer's id, and null entries are skipped. Each entry is scaled in place by the mode widget,
     * so the storage is already changed when createWidget sees it. After the loop the layer is
     * marked ready and binder links are built.
     */
    protected int loadWidgets(HFModeWidget hfModeWidget, HFModeLoader hfModeLoader)
    {

        int result = 0;		// 0 OK , 1 hasnextlayer
        HFWidgetsManager hfManager = null;

        if((mLayerData == null) || (hfModeLoader == null))
        {
            return 10002;
        }

        int paramNum = mLayerData.getNumOfWidgets();

        // 注入当前Layer 的索引值
        int paramIndex = mLayerData.getId();
        HFWidgetStorage.HFBaseStorage widgetData = null;

        hfManager = new HFWidgetsManager(mContext);
        hfModeLoader.reset();
        // 从hfModeLoader 中调用每个Layer的 每个Widget
        for(int i = 0; i < paramNum; i++)
        {
            HFBaseObject child = null;
            widgetData = hfModeLoader.getNextWidgetData(paramIndex);

            if(widgetData != null)
            {
                // A map view only sets the return flag to 1; it is not created or added here.
                if (widgetData.getType() == HFWidgetType.eWidgetType_MapView) {
                    result = 1;
                } else {
                    // 获取widget的位置信息，计算其坐标，X,Y变为左，上
                    int shape = widgetData.getFixedShapeEnabled();

                    // Converts the stored bound in place; shape is the fixed-shape flag passed on
                    // to the mode widget's scaler.
                    hfModeWidget.scaleCoords(widgetData.getBound(), shape);

                    // 文本历史记录控件Size初始化
                    if (widgetData instanceof HFTextItemStorage ) {
                        HFTextItemStorage itemStorage = (HFTextItemStorage)widgetData;
                        float diffWidth = hfModeWidget.getXScaleFactor();
                        float diffHeight = hfModeWidget.getYScaleFactor();

                        // Margins scale per axis and font size by the smaller factor, and all are
                        // rounded up: with factors 1.3 and 1.5, a left margin of 5 becomes
                        // ceil(6.5) = 7, a top margin of 4 becomes 6, and font size 12 becomes
                        // ceil(15.6) = 16.
                        float minScale = Math.min(diffWidth, diffHeight);

                        if (HFModesManager.isScaleMode()) {
                            itemStorage.getMargin().setLeft((short)Math.ceil(itemStorage.getMargin().getLeft() * diffWidth));
                            itemStorage.getMargin().setRight((short)Math.ceil(itemStorage.getMargin().getRight() * diffWidth));
                            itemStorage.getMargin().setTop((short)Math.ceil(itemStorage.getMargin().getTop() * diffHeight));
                            itemStorage.getMargin().setBottom((short)Math.ceil(itemStorage.getMargin().getBottom() * diffHeight));
                            itemStorage.getFont().setSize((float)Math.ceil(itemStorage.getFont().getSize()*minScale));
                        }
                    }

                    if (widgetData instanceof HFSwitchStorage) {
                        HFSwitchStorage switchStorage = ((HFSwitchStorage)widgetData);
                        // The switch's own bound is scaled with the same shape flag as the outer
                        // bound.
                        hfModeWidget.scaleCoords(switchStorage.getSwitchBound(), shape);
                    }

                    if (widgetData instanceof HFExpandableListStorage)
                    {
                        HFExpandableListStorage itemStorage = (HFExpandableListStorage) widgetData;
                        // Each list item's bound is scaled separately from the list's own bound.
                        for (int li = 0; li < itemStorage.getNumOfListItems(); ++li) {
                            hfModeWidget.scaleCoords(itemStorage.getItem(li).getBound(), shape);
                        }
                    }

                    if (widgetData instanceof HFSliderStorage) {
                        HFSliderStorage itemStorage = (HFSliderStorage)widgetData;
                        float diffWidth = hfModeWidget.getXScaleFactor();
                        float diffHeight = hfModeWidget.getYScaleFactor();

                        hfModeWidget.scaleCoords(itemStorage.getButton().getBound(), shape);

                        // Negative orders are left as they are. Non-negative ones are scaled and
                        // truncated, vertical ones by the Y factor and horizontal ones by the X
                        // factor: an up order of 25 with a Y factor of 1.5 becomes (int) 37.5 =
                        // 37.
                        if (itemStorage.getUpOrder() >= 0) {
                            itemStorage.setUpOrder((int)(itemStorage.getUpOrder()*diffHeight));
                        }

                        if (itemStorage.getDownOrder() >= 0) {
                            itemStorage.setDownOrder((int)(itemStorage.getDownOrder()*diffHeight));
                        }

                        if (itemStorage.getLeftOrder() >= 0) {
                            itemStorage.setLeftOrder((int)(itemStorage.getLeftOrder()*diffWidth));
                        }

                        if (itemStorage.getRightOrder() >= 0) {
                            itemStorage.setRightOrder((int)(itemStorage.getRightOrder()*diffWidth));
                        }

                    }

                    // Creates the concrete widget for the stored type; a null result means nothing
                    // is counted or added.
                    child = (HFBaseObject) hfManager.createWidget(widgetData.getType(), widgetData);

                    if (child != null) {
                        if(child.getType() == HFWidgetType.eWidgetType_List)  {
                            // Counts list widgets. isHaveListWidget reads this count.
                            ++mListWidgetCount;
                        }

                        // The widget learns its owning layer before it is placed, then is appended
                        // to both the view tree and mWidgets.
                        child.setLayout(this);
                        addWidget(child, -1, -1);
                        // A widget that the layout hides starts hidden.
                        if (widgetData.getVisible() == 0 && child instanceof HFBaseWidget) {
                            ((HFBaseWidget) child).setVisible(false);
                        }
                    }
                }

            }

        }
        // Ready is set even when some entries were null or produced no widget, so inflate will not
        // try again.
        setIsReady(true);
        // Binder links need every widget of the layer to exist, so they are built only after the
        // loop.
        setBinderRelationship();

        return result;
    }

    /**
     * Links by binder value: each widget whose type number is 26 and whose binder is positive is
     * cast to HFImageListWidget and given to every button in this layer with the same binder.
     * Widgets with a binder of 0 or less start no link. The nested loops make this quadratic in
     * the widget count.
     */
    public void setBinderRelationship() {
        for (int i = 0; i < mWidgets.size(); ++i) {
            HFBaseWidget pBaseWidget = mWidgets.get(i);
            if ((26 == pBaseWidget.getType()) &&
                    (0 < pBaseWidget.getBinder())) {
                int binder = pBaseWidget.getBinder();
                for (int j = 0; j < mWidgets.size(); ++j) {
                    HFBaseWidget pWidget = mWidgets.get(j);

                    if (pWidget.getBinder() == binder) {
                        // 适用于Button
                        if (pWidget.getType() == HFWidgetType.eWidgetType_Button) {
                            ((HFButtonWidget)mWidgets.get(j)).setBinderImageListWidget((HFImageListWidget)pBaseWidget);
                        }

                    }

                }

            }
        }
    }

    /**
     * Puts a widget on this layer. The child must be an HFBaseWidget; null gives 10001 and a null
     * bound gives 10002. index is the child view position and key the position in mWidgets, and
     * negative values append. Returns 0 on success, also when the widget has no view, in which
     * case only mWidgets changes.
     */
    public int addWidget(Object child, int index, int key)
    {

        HFBaseWidget widget = (HFBaseWidget) child;
        if (widget == null) {
            return 10001;
        }

        HFWidgetBound bound = widget.getBound();
        if (bound == null) {
            return 10002;
        }

        int width 		= bound.getWidth();
        int height 	= bound.getHeight();
        int boundLeft 	= bound.getLeft();
        int boundTop 	= bound.getTop();

        // 转换为相对于本层的坐标
        HFWidgetBound parentBound = this.getBound();

        // Widget bounds are in screen coordinates, so the layer's offset is subtracted: a widget
        // at (120, 80) on a layer at (100, 50) is placed at (20, 30). getBound never returns null,
        // so this step is always taken.
        if(parentBound != null){
            boundLeft -= parentBound.getLeft();
            boundTop -= parentBound.getTop();
        }


        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, boundLeft, boundTop);

        // 容错处理
        if(widget.getObject() != null)
        {
            // A view can have only one parent, so if it is already attached, its former parent is
            // cleared of all its children before the view is added here.
            ViewGroup vp = (ViewGroup)widget.getObject().getParent();
            if(vp != null){
                vp.removeAllViews();
            }

            if(index >= 0){
                this.addView(widget.getObject(), index, params);
            }else{
                this.addView(widget.getObject(), params);
            }
        }

        // key is passed to Vector.add, so it must be no greater than the current size.
        if (key >= 0) {
            mWidgets.add(key, widget);
        } else {
            mWidgets.add(widget);
        }

        return 0;
    }

    /*
     * 改变某个特定元素坐标，从新布局
     */
    public void reLayoutWidget(int key) {
        // key indexes mWidgets. The widget's current bound is turned into layer-relative layout
        // params, as in addWidget, and applied to its existing view without removing it.
        HFBaseWidget widget = mWidgets.get(key);
        HFWidgetBound bound = widget.getBound();
        int width 		= bound.getWidth();
        int height 		= bound.getHeight();
        int boundLeft   = bound.getLeft();
        int boundTop 	= bound.getTop();

        HFWidgetBound parentBound = this.getBound();
        if(parentBound != null){
            boundLeft -= parentBound.getLeft();
            boundTop -= parentBound.getTop();
        }

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, boundLeft, boundTop);
        widget.getObject().setLayoutParams(params);
    }

    /**
     * Adds a plain view with no entry in mWidgets; the bound is used as given, not shifted by the
     * layer's position, and key here is the child view index.
     */
    public void addWidget(View widget, HFWidgetBound bound, int key)
    {
        int width 		= bound.getWidth();
        int height 		= bound.getHeight();
        int boundLeft   = bound.getLeft();
        int boundTop 	= bound.getTop();

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, boundLeft, boundTop);
        if(widget != null)
        {
            if(key >= 0){
                this.addView(widget, key, params);
            }else{
                this.addView(widget, params);
            }
        }
    }

    //
    // 按ID查找本层内的部件
    //
    public HFBaseWidget findWidgetById(int paramInt)
    {
        HFBaseWidget widget = null;

        // 同步访问 mWidgets
        synchronized (mWidgets) {

            // Returns the first match in list order, so among duplicate ids the later widgets are
            // never found.
            for (int i = 0; i < mWidgets.size(); i++)
            {
                widget = mWidgets.get(i);
                if((widget != null) && (widget.getId() == paramInt))
                {
                    return widget;
                }
            }

        }

        return null;

    }

    public HFBaseWidget findWidgetByName(String paramName)
    {
        // 同步访问 mWidgets
        synchronized (mWidgets) {
            // A null or empty name finds nothing; names are compared exactly and case-sensitively.
            if(!TextUtils.isEmpty(paramName))
            {
                int size = mWidgets.size();
                HFBaseWidget widget = null;
                for (int i = 0; i < size; i++)
                {
                    widget = mWidgets.get(i);
                    if((widget.getName() != null) && (widget.getName().compareTo(paramName) == 0))
                    {
                        return widget;
                    }
                }

            }
        }

        return null;
    }

    public HFBaseWidget getWidgetByIndex(int paramIndex)
    {

        // 同步访问 mWidgets
        synchronized (mWidgets) {
            // An index out of range gives null rather than an exception.
            if((paramIndex > -1) && (paramIndex < mWidgets.size()))
            {
                return mWidgets.get(paramIndex);
            }
        }
        return null;
    }

    public int getNumOfWidgets()
    {
        return mWidgets.size();
    }

    /*
     * 新建Layer使用
     */
    public void setWidgetId(int id){
        // Id kept only on the view, apart from the stored layer id that loadWidgets uses.
        mLayerId = id;
    }
    public int  getWidgetId(){
        return mLayerId;
    }

    protected HFBaseWidget findWidgetByObject(Object obj)
    {
        int size = mWidgets.size();
        HFBaseWidget widget = null;
        for (int i = 0; i < size; i++)
        {
            widget = mWidgets.get(i);
            // Matches by identity of the widget's view object.
            if(obj == widget.getObject())
            {
                return widget;
            }
        }
        return null;
    }

    /**
     * Re-adds a widget so that its current bound takes effect. Its list position and child view
     * position are saved, it is removed from both, and addWidget puts it back at the same two
     * positions with new layout params. The argument must be an HFBaseWidget; if this layer does
     * not hold it, both positions are -1 and addWidget appends it.
     */
    protected void relayout(Object widget){

        // 保存部件在列表中的索引，以及其视图在本层中的位置
        int index = mWidgets.indexOf(widget);
        mWidgets.remove(widget);

        HFBaseObject base = (HFBaseObject)widget;
        int parentId = this.indexOfChild(base.getObject());
        this.removeView(base.getObject());

        addWidget(widget, parentId, index);
    }

    public String getName()
    {
        // Gives an empty string rather than null when no name is stored.
        if((mLayerData != null) && (mLayerData.getName() != null))
        {
            return mLayerData.getName();
        }
        return "";
    }
    // 用于克隆LayerWidget
    @Override
    public HFLayerWidget clone()
    {
        // The context must be the HFModeWidget. It builds a new layer from the same layer storage
        // through the mode loader it supplies, and the loader is closed again. Returns null with
        // no context or no loader; Object.clone is not used.
        if (mContext != null) {
            HFModeWidget pModeWidget = (HFModeWidget)mContext;

            HFModeLoader pModeLoader = pModeWidget.getModeLoader();
            if (pModeLoader != null) {
                HFLayerWidget pLayerWidget = pModeWidget.createLayerWidgets(pModeLoader, mLayerData);
                pModeWidget.closeModeLoader(pModeLoader);
                return pLayerWidget;
            }
        }
        return null;
    }

    public void inflate()
    {
        // Loads the widgets the first time they are needed. Nothing happens when the layer is
        // already ready, has no context or layer data, or is not marked optimized. The context
        // must be the HFModeWidget, whose loader is closed after loading.
        if(isReady()){
            return ;
        }

        if(mContext != null)
        {
            if(mLayerData == null){
                return ;
            }

            /* 仅填充已优化的层 */
            if(!mLayerData.isOptimized()){
                return ;
            }

            HFModeWidget hfModeWidget = (HFModeWidget)mContext;
            HFModeLoader mHFModeLoader = hfModeWidget.getModeLoader();
            if (mHFModeLoader != null)  {
                loadWidgets(hfModeWidget, mHFModeLoader);
                hfModeWidget.closeModeLoader(mHFModeLoader);
            }

        }
    }

    public HFWidgetBound getBound()
    {
        // The stored bound is used when present; otherwise a new bound is filled from the layout
        // params, or left as created when the view has none.
        if((mLayerData != null) && (mLayerData.getBound() != null))
        {
            return mLayerData.getBound();
        }

        HFWidgetBound bound = new HFWidgetBound();
        LayoutParams param = (LayoutParams) getLayoutParams();
        if(param != null)
        {
            bound.setLeft(param.x);
            bound.setTop(param.y);
            bound.setWidth(param.width);
            bound.setHeight(param.height);
        }
        return bound;
    }

    public void setBound(HFWidgetBound bound)
    {
        // Stores the bound and mirrors it into the layout params, creating them when the view has
        // none, so getBound and the placement agree. Nothing happens without layer data or a
        // bound.
        if(mLayerData == null || bound == null){
            return ;
        }

        mLayerData.setBound(bound);

        LayoutParams param = (LayoutParams)getLayoutParams();
        if(param == null){
            int width 		= bound.getWidth();
            int height 		= bound.getHeight();
            int boundLeft   = bound.getLeft();
            int boundTop 	= bound.getTop();

            param = new LayoutParams(width , height , boundLeft , boundTop);

        }else{
            param.x			= bound.getLeft();
            param.y			= bound.getTop();
            param.width		= bound.getWidth();
            param.height	= bound.getHeight();
        }
        setLayoutParams(param);
    }

    public int getParentId()
    {
        if(mLayerData != null)
        {
            // The stored parent is narrowed to int; the result is 0 without layer data.
            return (int) mLayerData.getParent();
        }
        return 0;
    }

    public int getSubType() {
        if (this.mLayerData != null) {
            return this.mLayerData.getSubType();
        }

        return HFLayerSubType.eLayerSubType_Mode;	// Default is Mode Layer
    }

    public boolean getVisible()
    {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        if(this.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    public void setVisible(boolean flags){

        // Hiding uses INVISIBLE, so the layer keeps its place in its parent's layout.
        this.setVisibility(flags ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing loads the widgets first, so a layer that has never been shown stays empty, and
        // the load finishes before the view becomes visible.
        if(visibility == View.VISIBLE){              // 显示前先填充部件
            inflate();
        }
        super.setVisibility(visibility);
    }

    protected void reloadDrawable(){
        HFBaseWidget base = null;
        HFDrawableWidget drawableWidget = null;
        // Reapplies each widget's default drawable to that widget when it has a bitmap; a widget
        // whose drawable has no bitmap is left alone.
        for (int i=0; i< mWidgets.size(); ++i ){
            base = mWidgets.get(i);
            if(base != null){
                drawableWidget = base.getDefaultDrawable();
                if((drawableWidget != null) && (drawableWidget.getBitmap() != null)){
                    base.setDefaultDrawable(drawableWidget);
                }

            }
        }
    }
    // 界面旋转
    protected int changeOrientation(HFModeWidget hfModeWidget, HFModeLoader hfModeLoader, HFLayerStorage layer, ArrayList<HFLayerWidget> layerWidgetList){


        // Switches this layer to another stored description for a new orientation; the new storage
        // replaces the old one even when the loader is null. Each stored widget is scaled as in
        // loadWidgets, then matched to an existing widget by name, given the current mode id,
        // updated and laid out again. Stored widgets with no match are not created.
        mLayerData = layer;
        if((mLayerData == null) || (hfModeLoader == null)){
            return 10002;
        }

        // The layer bound is set first because relayout subtracts it from each widget bound.
        this.setBound(mLayerData.getBound());

        int paramNum = mLayerData.getNumOfWidgets();

        // 注入当前Layer 的索引值
        int paramIndex = mLayerData.getId();

        HFBaseStorage widgetData = null;

        // 对每层Widget进行跟新
        hfModeLoader.reset();

        for(int i = 0; i < paramNum; i++)
        {
            widgetData = hfModeLoader.getNextWidgetData(paramIndex);

            if(widgetData != null){

                int shape = widgetData.getFixedShapeEnabled();

                hfModeWidget.scaleCoords(widgetData.getBound(), shape);

                if (widgetData instanceof HFTextItemStorage ) {
                    HFTextItemStorage itemStorage = (HFTextItemStorage)widgetData;

                    float diffWidth = hfModeWidget.getXScaleFactor();
                    float diffHeight = hfModeWidget.getYScaleFactor();

                    // Same rounding as in loadWidgets; the font size is multiplied in the other
                    // order, which gives the same value.
                    float minScale = Math.min(diffWidth, diffHeight);
                    if (HFModesManager.isScaleMode()) {
                        itemStorage.getMargin().setLeft((short)Math.ceil(itemStorage.getMargin().getLeft() * diffWidth));
                        itemStorage.getMargin().setRight((short)Math.ceil(itemStorage.getMargin().getRight() * diffWidth));
                        itemStorage.getMargin().setTop((short)Math.ceil(itemStorage.getMargin().getTop() * diffHeight));
                        itemStorage.getMargin().setBottom((short)Math.ceil(itemStorage.getMargin().getBottom() * diffHeight));
                        itemStorage.getFont().setSize((float)Math.ceil(minScale*itemStorage.getFont().getSize()));
                    }
                }

                if (widgetData instanceof HFSwitchStorage) {
                    HFSwitchStorage switchStorage = ((HFSwitchStorage)widgetData);
                    hfModeWidget.scaleCoords(switchStorage.getSwitchBound(), shape);
                }

                if (widgetData instanceof HFExpandableListStorage)
                {
                    HFExpandableListStorage itemStorage = (HFExpandableListStorage) widgetData;
                    for (int li = 0; li < itemStorage.getNumOfListItems(); ++li) {
                        hfModeWidget.scaleCoords(itemStorage.getItem(li).getBound(), shape);
                    }
                }

                if (widgetData instanceof HFSliderStorage) {
                    HFSliderStorage itemStorage = (HFSliderStorage)widgetData;

                    float diffWidth = hfModeWidget.getXScaleFactor();
                    float diffHeight = hfModeWidget.getYScaleFactor();

                    hfModeWidget.scaleCoords(itemStorage.getButton().getBound(), shape);

                    if (itemStorage.getUpOrder() >= 0) {
                        itemStorage.setUpOrder((int)(itemStorage.getUpOrder()*diffHeight));
                    }

                    if (itemStorage.getDownOrder() >= 0) {
                        itemStorage.setDownOrder((int)(itemStorage.getDownOrder()*diffHeight));
                    }

                    if (itemStorage.getLeftOrder() >= 0) {
                        itemStorage.setLeftOrder((int)(itemStorage.getLeftOrder()*diffWidth));
                    }

                    if (itemStorage.getRightOrder() >= 0) {
                        itemStorage.setRightOrder((int)(itemStorage.getRightOrder()*diffWidth));
                    }

                }




                // 不改变布局层次，根据Widget的名称进行重新的布局
                HFBaseWidget hfbase = findWidgetByName(widgetData.getName());
                // Only widgets already in this layer are updated; list widgets also receive the
                // list of layers for their own change.
                if(hfbase != null){

                    hfbase.setModeId(HFModesManager.getCurrentMode().getModeId());

                    // 控件布局变化
                    if(hfbase.getType() == HFWidgetType.eWidgetType_List)  {
                        ((HFExpandableListWidget)hfbase).changeOrientation(widgetData ,layerWidgetList);
                    }else{
                        hfbase.changeOrientation(widgetData);
                    }

                    // Re-adds the widget at its old positions so that its new bound becomes its
                    // layout params.
                    this.relayout(hfbase);
                }
            }
        }

        return 0;
    }

    // Layer与Layer之间的对应
    protected int changeOrientation(HFLayerWidget layer){

        // 不同种类Layer，之间的转换
        if( !( (layer == null) || (mWidgets == null) ) ){

            // Takes orientation data from another layer. Each widget here copies the widget in the
            // other layer that has the same name and type, then is laid out again; widgets with no
            // counterpart are left alone. Returns 0, or 10002 when there is no other layer.
            int widgetnum = mWidgets.size();            // 当前Layer widget的个数
            HFBaseWidget base = null;
            HFBaseWidget layerbase = null;
            int i = 0;
            for (i = 0; i < widgetnum; ++i )
            {
                base = mWidgets.get(i);
                layerbase = layer.findWidgetByName(base.getName());
                if((layerbase != null) && (base.getType() == layerbase.getType())){

                    base.changeOrientation(layerbase);

                    // 不改变布局层次，根据Widget的名称
                    this.relayout(base);
                }
            }

            return 0;
        }


        return 10002;
    }

    protected long getTagEx() {
        return mTagEx;
    }
    protected void setTagEx(long tagEx) {
        this.mTagEx = tagEx;
    }

    protected int getListWidgetCount() {
        return mListWidgetCount;
    }

    protected  boolean isHaveListWidget() {
        // True only when loadWidgets created at least one list widget.
        return getListWidgetCount() > 0 ? true : false;
    }


    /**
     * 位移动画
     */
    public void startTranslateAnimation(float fromXDelta, float toXDelta,
                                        float fromYDelta, float toYDelta, long durationMillis,
                                        Interpolator interpolator,
                                        Animation.AnimationListener listener){
        // Builds the animation through HFAnimationFactory and starts it on the whole layer, so all
        // children move with it.
        Animation mTranslatetAnim = HFAnimationFactory.getTranslateAnimation(fromXDelta, toXDelta,
                fromYDelta, toYDelta, durationMillis,
                interpolator, listener);

        startAnimation(mTranslatetAnim);
    }

    /**
     * 缩放动画
     */
    public void startScaleAnimation(float fromXDelta, float toXDelta,
                                    float fromYDelta, float toYDelta,
                                    float pivotX, float pivotY,
                                    long durationMillis, Interpolator interpolator, Animation.AnimationListener listener){
        // Same as the translate helper, with a scale animation around the given pivot.
        Animation mScaleAnim = HFAnimationFactory.getScaleAnimation(fromXDelta, toXDelta,
                fromYDelta, toYDelta,
                pivotX, pivotY,
                durationMillis, interpolator, listener);

        startAnimation(mScaleAnim);
    }

    /**
     * 透明动画
     */
    public void  startAlphaAnimation(float fromAlpha, float toAlpha,
                                     long durationMillis, Interpolator interpolator,
                                     Animation.AnimationListener listener){
        // Same pattern with an alpha animation; children fade together with the layer.
        Animation mAlphaAnim = HFAnimationFactory.getAlphaAnimation(fromAlpha, toAlpha,
                durationMillis, interpolator, listener);

        startAnimation(mAlphaAnim);

    }


    /**
     * 旋转动画
     */
    public void startRotateAnimation(float fromDegrees, float toDegrees,
                                     float pivotX, float pivotY, long durationMillis,
                                     Interpolator interpolator, Animation.AnimationListener listener)
    {
        // Same pattern with a rotation around the given pivot.
        Animation mRotateAnim = HFAnimationFactory.getRotateAnimation(fromDegrees, toDegrees,
                pivotX, pivotY, durationMillis,
                interpolator, listener);
        startAnimation(mRotateAnim);
    }

    // 判断是否为可用状态
    public boolean isReady() {
        return mIsReady;
    }
    // 设置为可用状态
    public void setIsReady(boolean flage){
        mIsReady = flage;
    }

    public class HFLayerSubType {

        /**
         * Child follows Mode by one, so the values are 1 and 2; getSubType returns Mode when there
         * is no layer data.
         */
        public static final int eLayerSubType_Mode = 1;                            // 主模块层
        public static final int eLayerSubType_Child = eLayerSubType_Mode + 1;    // 套层
    }


    // 每层 绘图监听
    @Override
    public void draw(Canvas canvas){

        // With a listener set, the default drawing, children included, is skipped entirely; the
        // listener must call superDraw to get it.
        if(mDraw != null){
            mDraw.draw(canvas, this);
        }else{
            super.draw(canvas);
        }
    }

    // 将父类实现绘图内容
    public void superDraw(Canvas canvas){
        // A null canvas is ignored.
        if(canvas != null){
            super.draw(canvas);
        }
    }

    public void setLayerDrawListener(ILayerDrawListener listener){

        // Passing null restores normal drawing.
        mDraw = listener;
    }

    /**
     * 返回模块预盖状态
     */

    public byte getB2VeiledEffect(){
        // Set from layer storage in setStateDrawable or by setB2VeiledEffect; it is 0 otherwise.
        return b2VeiledEffect;
    }

    /**
     * 设置模块预盖状态
     */
    public void setB2VeiledEffect(byte data){
        this.b2VeiledEffect = data;
    }


}
