/*
 * Shows a set of swipeable pages, each page a layer widget built from layer IDs read from an
 * HFPageControlStorage, with a row of indicator dots laid over the top of the pager. The private
 * ViewPagerLayout holds the ViewPager and the dot strip. The inner HFViewPagerAdapter feeds the
 * pager: it creates and caches one layer per position, and lets an optional external
 * HFViewPagerAdapterWidget supply the count and fill each layer. Set the guide drawables and dot
 * size before setAdapter or notifyDataChanged, because the dots are built during those calls.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class HFViewPagerWidget extends HFBaseWidget{

	private ViewPagerLayout mViewPagerLayout;
	private HFViewPagerAdapterWidget mViewPagerAdapterWidget;
	/**
	 * Keyed by pager position, not by layer ID, so a page re-instantiated after POSITION_NONE
	 * reuses its layer until resetItem drops it.
	 */
	private HashMap<Integer, HFLayerWidget> mLayersList;			       //页对应层的映射
	private Drawable  mImgDrawable,mImgSelectedDrawable; 			       //图片的图像风格
	private int     mImgMarginLeft,mImgMarginTop;
	private int     mImgMarginRight,mImgMarginBottom;
	private int    mImgWidth, mImgHeight;

	private int mPageNum;                   //页数
	private int[] mPageLayersIDs;		    //页包含层的ID
	/**
	 * When set and more than one layer ID exists, maps each pager position to an index into
	 * mPageLayersIDs; e.g. {2,0,1} shows the third layer's page first.
	 */
	private int[] mPageIndexsMapping;

	public HFViewPagerWidget(Context context, Object storageObject) {
		super(context, storageObject);
		this.mImgMarginTop 		= 0;
		this.mImgMarginBottom 	= 0;
		this.mImgWidth 			= 0;
		this.mImgHeight 		= 0;
		initViewPagerMembers(storageObject);
	}

	@Override
	protected void setHolder(Context context, Object storageObject) {
		this.mViewPagerLayout = new ViewPagerLayout(context);
		setObject(mViewPagerLayout);
	}

	private void initViewPagerMembers(Object storageObject) {
		// The cast requires storageObject to be an HFPageControlStorage or null; with null, the
		// page count, the layer IDs and the layer cache stay unset.
		HFWidgetStorage.HFPageControlStorage storage  = (HFWidgetStorage.HFPageControlStorage) storageObject;
		if (storage != null) {
			mLayersList = new HashMap<Integer, HFLayerWidget>();
			//页数
			mPageNum = storage.getNumOfPages();
			//每页对应的层
			if (mPageNum > 0) {
				mPageLayersIDs = null;
				// Only the first mPageNum IDs are copied, so the storage's ID array must hold at
				// least that many.
				mPageLayersIDs = new int[mPageNum];
				for (int i = 0; i < mPageNum ; i++){
					mPageLayersIDs[i] = storage.getPageLayerIds()[i];
				}
			}
		}

		// Margins and dot size scale with the current mode's X factor; e.g. a factor of 1.5 gives
		// margins of (int)4.5 = 4 and dots of 24 by 24, while the top and bottom margins stay 0
		// from the constructor.
		this.mImgMarginLeft		= (int) (HFModesManager.getCurrentMode().getXScaleFactor() * 3);
		this.mImgMarginRight	= (int) (HFModesManager.getCurrentMode().getXScaleFactor() * 3);
		
		this.mImgWidth			= (int) (HFModesManager.getCurrentMode().getXScaleFactor() * 16);
		this.mImgHeight			= (int) (HFModesManager.getCurrentMode().getXScaleFactor() * 16);
	}

	/**
	 * 设置指示图片
	 * @param drawable
	 */
	public void setGuideDrawable(Drawable drawable){
		this.mImgDrawable = drawable;
	}

	/**
	 * 设置指示图片
	 * @param imgId
	 */
	public void setGuideDrawable(int imgId){
		this.mImgDrawable = mViewPagerLayout.getContext().getResources().getDrawable(imgId);
	}

	/**
	 * 设置指示图片
	 * @param drawable
	 */
	public void setGuideSelectedDrawable(Drawable drawable){
		this.mImgSelectedDrawable = drawable;
	}

	/**
	 * 设置指示图片
	 * @param imgId
	 */
	public void setGuideSelectedDrawable(int imgId){
		this.mImgSelectedDrawable = mViewPagerLayout.getContext().getResources().getDrawable(imgId);
	}

	/**
	 * 设置图片适配器
	 * @param adapter
	 */
	public void setAdapter(HFViewPagerAdapterWidget adapter){
		this.mViewPagerAdapterWidget = adapter;
		// The internal adapter is installed only when the pager has none; later calls just swap
		// the external adapter it reads from and leave the dots as they are until
		// notifyDataChanged.
		if(adapter!=null && ((ViewPagerLayout)this.getObject()).getViewPager().getAdapter() == null){
			((ViewPagerLayout)this.getObject()).getViewPager().setAdapter(new HFViewPagerAdapter());
			// Dots are counted from the external adapter here, so a count of zero gives no dots
			// even though getCount then falls back to mPageNum.
			mViewPagerLayout.addImgs(adapter.getCount());
		}

		// Clearing the pager's adapter lets a later non-null adapter reinstall the internal one
		// and rebuild the dots.
		if(adapter==null){
			((ViewPagerLayout)this.getObject()).getViewPager().setAdapter(null);
		}


	}

	/**
	 * 通知数据变更
	 */
	public void notifyDataChanged(){
		PagerAdapter adapter = ((ViewPagerLayout)this.getObject()).getViewPager().getAdapter();
		if(adapter!=null){
			// Counts through the internal adapter, so the mPageNum fallback applies here. Because
			// getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager destroy
			// and re-create every page, and the pages come back from mLayersList.
			mViewPagerLayout.addImgs(adapter.getCount());
			adapter.notifyDataSetChanged();
		}
		this.getObject().postInvalidate();
	}
	
	/**
	 * 设置图片适配器需实现的方法
	 *
	 */
	public interface HFViewPagerAdapterWidget{

		public int getCount();

		public Object instantiateItem(View container,int position);
	}

	private class HFViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			int count = 0;
			if(mViewPagerAdapterWidget != null){
				count = mViewPagerAdapterWidget.getCount();
			}

			// A negative external count yields no pages, and zero falls back to the storage page
			// count; e.g. an external count of 0 with 3 stored pages gives 3.
			if(count < 0){
				return 0;
			}

			return count == 0 ? mPageNum : count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the layer view itself, so identity
			// decides the match.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// instantiateItem returns null when no layer could be built, so a null object is
			// skipped.
			if (object != null) {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			
			if(mPageLayersIDs == null || mPageLayersIDs.length <= 0){
				return null;
			}
			
			int layerId = -1; 
			// A single layer ID serves every position. Otherwise the mapping, or else the position
			// itself, indexes the ID array, and a position past its end throws.
			if(mPageLayersIDs.length == 1){
				layerId = mPageLayersIDs[0];
			}else if(mPageIndexsMapping != null){
				layerId = mPageLayersIDs[mPageIndexsMapping[position]];
			}else{
				layerId = mPageLayersIDs[position];
			}
			
			// Layers are cached per position, so even with one layer ID each position gets its own
			// layer widget.
			HFLayerWidget layerWidget = mLayersList.get(position);
			if (layerWidget == null) {
				layerWidget = createLayerById(layerId);
				if (layerWidget == null) {
					return null;
				}
				mLayersList.put(position, layerWidget);
			}
			
			if(mViewPagerAdapterWidget != null){
				// The external adapter fills the layer each time it is attached, cached layers
				// included.
				mViewPagerAdapterWidget.instantiateItem(layerWidget, position);
			}
			
			((ViewPager) container).addView(layerWidget);
			// A cached layer is added back to the pager here after destroyItem removed it.
			return layerWidget;
		}
		
		@Override
		public int getItemPosition(Object object) {
		      // Reporting every page as gone forces the pager to re-instantiate all pages on each
		      // data change.
		      return POSITION_NONE;
		}
	}

	protected HFLayerWidget createLayerById(int layerId) {
		
		// Negative IDs, including the -1 default, build no layer.
		if(layerId <= -1){
			return null;
		}
		
		HFLayerWidget layer = null;
		View uiObject = getObject();
		if (uiObject == null)
			return null;

		// The view's context must be an HFModeWidget, which builds the layer for the ID; any other
		// context type throws ClassCastException.
		HFModeWidget mode = (HFModeWidget) uiObject.getContext();
		if (mode != null)
			layer = mode.createLayerWidgets(layerId);

		return layer;
	}

	private class ViewPagerLayout extends RelativeLayout{

		private Context mContext;
		private ViewPager mViewPager;				//图片多个子View

		private LinearLayout mLayoutImgs = null;	//图片数量--指示符

		public ViewPagerLayout(Context context, AttributeSet attrs,
				int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			addViews(context);
		}

		public ViewPagerLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			addViews(context);
		}

		public ViewPagerLayout(Context context) {
			super(context);
			addViews(context);
		}

		private void addViews(Context context){
			mContext = context;
			//图片个数指示符
			mLayoutImgs = new LinearLayout(context);

			mViewPager = new ViewPager(context);

			// The dot strip spans the full width at 28 scaled units high, pinned to the top with
			// an 8-unit margin; it is added after the pager, so it draws over it.
			RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (HFModesManager.getCurrentMode().getXScaleFactor() * 28));
			imgLayoutParams.addRule(ALIGN_PARENT_TOP);
			imgLayoutParams.topMargin = (int) (HFModesManager.getCurrentMode().getXScaleFactor() * 8);

			mLayoutImgs.setGravity(Gravity.CENTER);

			addView(mViewPager);
			addView(mLayoutImgs, imgLayoutParams);
		}

		public void addImgs(int num){
			// Old dots are removed first, so without a normal drawable the strip ends up empty.
			mLayoutImgs.removeAllViews();

			if(mImgDrawable == null){
				return;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mImgWidth, mImgHeight);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.leftMargin = mImgMarginLeft;
			params.rightMargin = mImgMarginRight;
			params.topMargin = mImgMarginTop;
			params.bottomMargin = mImgMarginBottom;
			// The dot at the pager's current item gets the selected drawable when one is set.
			int selectedIndex =  getCurrentItem();
			for (int i = 0; i < num; i++){
				ImageView imgDot = new ImageView(mContext);
				if(selectedIndex==i && mImgSelectedDrawable!=null){
					imgDot.setImageDrawable(mImgSelectedDrawable);
				}else if(mImgDrawable!=null){
					imgDot.setImageDrawable(mImgDrawable);
				}
				imgDot.setLayoutParams(params);
				mLayoutImgs.addView(imgDot);
			}

		}

		public ViewPager getViewPager(){
			return mViewPager;
		}

		public LinearLayout getImgsLayout(){
			return mLayoutImgs;
		}
	}

	/**
	 * 设置页位置
	 * @param position
	 */
	public void setCurrentItem(int position){
		((ViewPagerLayout)this.getObject()).getViewPager().setCurrentItem(position);

		// Every dot is reset to the normal drawable, then the dot at position gets the selected
		// one, which keeps the strip in step without rebuilding it.
		LinearLayout imgsLayout = mViewPagerLayout.getImgsLayout();
		if(imgsLayout!=null && imgsLayout.getChildCount()>0){
			int num = imgsLayout.getChildCount();
			for(int i=0;i<num;i++){
				if(imgsLayout.getChildAt(i) instanceof ImageView){
					ImageView img = (ImageView) imgsLayout.getChildAt(i);
					if(mImgDrawable!=null)
						img.setImageDrawable(mImgDrawable);
					if(mImgSelectedDrawable!=null){
						if(i==position){
							img.setImageDrawable(mImgSelectedDrawable);
						}
					}
				}
			}
		}
		mViewPagerLayout.postInvalidate();
	}
	
	/**
	 * 设置图片边距
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setGuideImgsMargin(int left, int top, int right, int bottom) {
		// New margins take effect only when addImgs next rebuilds the dots.
		mImgMarginLeft = left;
		mImgMarginTop = top;
		mImgMarginRight = right;
		mImgMarginBottom = bottom;
	}
	
	/**
	 * 设置图片宽高
	 * @param width
	 * @param height
	 */
	public void setGuideImgsWidthHeight(int width, int height) {
		// Like the margins, the new size applies at the next dot rebuild.
		mImgWidth = width;
		mImgHeight = height;
	}

	/**
	 * 获取页位置
	 * @return
	 */
	public int getCurrentItem(){
		return ((ViewPagerLayout)this.getObject()).getViewPager().getCurrentItem();
	}

	public void resetItem(int index){
		// A negative index empties the whole cache; otherwise only that position's layer is
		// dropped and is built again on its next instantiation.
		if(index < 0){
			mLayersList.clear();
		}else{
			mLayersList.remove(index);
		}
	}

	public int[] getPageIndexsMapping(){
		return mPageIndexsMapping;
	}

	public void setPageIndexsMapping(int[] mapping){
		// The array is stored as given and read on each instantiateItem, so its values must be
		// valid indexes into the layer IDs.
		this.mPageIndexsMapping = mapping;
	}
	
	public ViewPager getViewPager(){
		return mViewPagerLayout.getViewPager();
	}
	
	public LinearLayout getImgsLayout(){
		return mViewPagerLayout.getImgsLayout();
	}
}
