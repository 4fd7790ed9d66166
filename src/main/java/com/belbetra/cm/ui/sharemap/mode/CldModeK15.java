/*
 * Edits one point of interest in the share map being created: its name, description and picture,
 * and can also delete the point or its picture. onInit runs initLayers, initData, initControls and
 * setView in that order. initData picks the point from the shared
 * CldShareMapCreateUtil.mMapDetail.spot list by the "index" intent extra, and setView fills the
 * widgets from it. Pictures come from camera or gallery activities started by a menu dialog, and
 * onActivityResult loads the file at mCutPath while the flags mIsChangePic, mIsDeletePic and
 * mIsHasPic track the picture state. On completion those flags choose the size sent to
 * updatePoiInfo, and a success writes the picture path back into the shared map detail.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCreateUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldImageUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.CldZoomImageView;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldMenuDialog.CldListItemClickListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse.ICldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPCharactPoiAPI;
import hmi.packages.HPShareMapAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改兴趣点
 */
public class CldModeK15 extends BaseHFModeFragment {

	private HFEditWidget mEditName;
	private HFEditWidget mEditor;
		
	private HFButtonWidget mBtnDeleteAll ;
	
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_DELETEALL = 2;
	private final int WIDGET_ID_BTN_COMPLETE = 3;
	private final int WIDGET_ID_BTN_DELETEPIC = 4;
	private final int WIDGET_ID_IMG_PIC = 5;
	private final int WIDGET_ID_IMG_BIGPIC = 6;
	private final int WIDGET_ID_IMG_BIGPICBG = 7;
	private final int WIDGET_ID_BTN_SHOWPIC = 8;
	
	/**
	 * The same object held in the shared spot list, so writing title and desc here also changes
	 * that list entry.
	 */
	private CldSMapPoiDetail mMapPoi;
	
	private HMIOnclickListener mListener;
	private HPSysEnv mSysEnv;
	private HPShareMapAPI mShareMapAPI;
	private HPCharactPoiAPI mPoiAPI;
	private HFImageWidget mImgBigPic,mImgBigPicBg;
	private HFImageWidget mImgPic;
	/**
	 * Request codes that onActivityResult uses to tell the results apart. Camera and gallery are
	 * started from takepic; the crop request is started from the gallery result on special models.
	 */
	public final int REQUEST_PHOTO_TAKE = 1000;
	public final int REQUEST_PHOTO_GALLERY = 1001;
	public final int REQUEST_PHOTO_CUT = 1002;
	private HFLayerWidget mLayerPic = null;
	private String[] phtoMenu = new String[] {"拍照上传" , "从本地相册读取"};
	/**
	 * File path where a taken or picked picture is written. It is reset each time a menu item is
	 * chosen and read by onActivityResult, showTmcImage and the completion handler.
	 */
	public String mCutPath = null;
	private String NN_path = null;
	private boolean mIsChangePic = false; // 是否更改图片
	private HFImageWidget mImgAdd;
	private int mIndex;
	private HFButtonWidget mDeletePic;
	private boolean mIsHasPic = false; // 是否已经有图片
	private boolean mIsDeletePic = false; // 是否删除了图片
	private HFButtonWidget mBtnPOI;
	/**
	 * Set on completion and read in its result callback: -1 means the picture is unchanged, 0
	 * means it was deleted, and a positive value is the byte length of a new image.
	 */
	private int mSize = 0;	
	
	/**
	 * The order matters. mLayerPic must exist before the back-key handler or showTmcImage use it,
	 * mMapPoi must be loaded before setView reads it, and the widgets must be bound before setView
	 * writes to them.
	 */
	@Override
	protected boolean onInit() {
		initLayers();
		initData();
		initControls();	
		setView();
		return super.onInit();
	}
	
	private void initData() {
		// Falls back to 0, the first spot, when the extra is absent.
		mIndex = getIntent().getIntExtra("index" , 0);
		mMapPoi = CldShareMapCreateUtil.mMapDetail.spot.get(mIndex);
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		mShareMapAPI = mSysEnv.getShareMapAPI();
		mPoiAPI = mSysEnv.getCharactPoiAPI();
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnclickListener();
		setListener(mListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_DELETEALL, "btnDelete");
		bindControl(WIDGET_ID_BTN_COMPLETE, "btnComplete");
		bindControl(WIDGET_ID_BTN_DELETEPIC, "btnDelete1");
		bindControl(WIDGET_ID_IMG_PIC, "imgPOI");
		bindControl(WIDGET_ID_IMG_BIGPIC, "imgBG");
		bindControl(WIDGET_ID_IMG_BIGPICBG, "imgFrosting");
		bindControl(WIDGET_ID_BTN_SHOWPIC, "btnPOI");
		
		mBtnDeleteAll = getButton(WIDGET_ID_BTN_DELETEALL);
		// With a single spot left, the delete-point button is hidden, so this screen cannot empty
		// the list.
		if(CldShareMapCreateUtil.mMapDetail.spot.size()==1){
			mBtnDeleteAll.setVisible(false);
		}else{
			mBtnDeleteAll.setVisible(true);
		}
		
		mDeletePic = getButton(WIDGET_ID_BTN_DELETEPIC);
		mImgPic = getImage(WIDGET_ID_IMG_PIC);
		mImgBigPic = getImage("imgBG");
		mImgBigPicBg = getImage("imgFrosting");
		mBtnPOI = getButton("btnPOI");
		mBtnPOI.setText("");
		mImgAdd = getImage("imgAdd");
		
		mEditName = (HFEditWidget) findWidgetByName("edtMapName");
		mEditor = (HFEditWidget) findWidgetByName("edtEditor_ML");
		
		// The description box is multi-line and capped at 300 characters, and the name is capped
		// at 19. Both are also kept free of emoji by MyTextWatcher.
		EditText medit = (EditText) mEditor.getObject();
		medit.setTextColor(Color.parseColor("#000000"));
		medit.setSingleLine(false);
		EditText medit1 = (EditText) mEditName.getObject();
		medit1.setTextColor(Color.parseColor("#000000"));
		medit.addTextChangedListener(new MyTextWatcher(300, "已达最大数量", medit));//监听EditText
		medit1.addTextChangedListener(new MyTextWatcher(19, "已达最大数量", medit1));//监听EditText
		
		return true;
	}

	/**
	 * Also called from the picture button so a failed remote load can be retried. Does nothing
	 * when mMapPoi is null.
	 */
	private void setView() {
		if(mMapPoi!=null){
			mEditName.setText(mMapPoi.title);
			mEditor.setText(mMapPoi.desc);
			//设置图片
			((ImageView)mImgPic.getObject()).setScaleType(ScaleType.CENTER_CROP);
			if (!TextUtils.isEmpty(mMapPoi.image)) {
				if (mMapPoi.image.startsWith("http://")) {
					// The button over the picture shows loading text. It is cleared on success and
					// changed to a tap-to-retry prompt on error, and a tap goes back through
					// WIDGET_ID_BTN_SHOWPIC into setView.
					mBtnPOI.setText("加载中...");
					CldHttpClient.loadImageView(mMapPoi.image, (ImageView) mImgPic.getObject(),
							new ICldResponse<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							mBtnPOI.setText("");
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							mBtnPOI.setText("加载失败，点击重试");
						}

						@Override
						public void onGetReqKey(String key) {

						}

					});
				} else {				
					Bitmap btm = ImageUtils.getBitmapFromFile(mMapPoi.image);
					((ImageView)mImgPic.getObject()).setScaleType(ScaleType.CENTER_CROP);
				    if (btm != null) {
				    	((ImageView)mImgPic.getObject()).setImageBitmap(btm);
				    }
				}
				// Set whenever the point has an image value, even while the remote load is pending
				// or local decoding gave null. A tap on the picture then opens the viewer rather
				// than the picker.
				mIsHasPic = true;
				mDeletePic.setVisible(true);
				mImgAdd.setVisible(false);
			} else {
				mBtnPOI.setText("");
				mDeletePic.setVisible(false);
				mImgAdd.setVisible(true);
			}
		}
	}
	
	/**
	 * Menu item 0 starts the camera and item 1 the gallery. The path for the result is fetched
	 * before either runs.
	 */
	private void takepic() {
		CldMenuDialog.createMenuDialog(getContext(), "添加图片", null,
				phtoMenu, new CldListItemClickListener() {

					@Override
					public void onDialogItemClick(int index) {
						//拍照
						mCutPath = CldFeedbackImageUtils.getPicPath(getContext());
						Uri uri;
						switch (index) {
						case 0:
							// The camera starts only when a save path was obtained; otherwise the
							// choice is just logged.
							if (!TextUtils.isEmpty(mCutPath)) {
								// For this one device model, the photo file is built from NN_path
								// and "photo.jpg" instead of from mCutPath.
								if ("ZTE N5S".equals(Build.MODEL)) {
									CldPhotoHelper.takePhoto(getActivity(), new File(NN_path,"photo.jpg"), REQUEST_PHOTO_TAKE);
								} else {
									CldPhotoHelper.takePhoto(getActivity(), new File(mCutPath), REQUEST_PHOTO_TAKE);
								}
							} else {
								CldLog.d("L1", "未获取到保存图片的路径");
							}
							break;
						case 1:
							//从相册读取
							if (CldPhotoHelper.isSpecModel()) {
								// Special models only pick here, and cropping follows in
								// onActivityResult as a second request.
								CldPhotoHelper.startPhotoPick(getActivity(), REQUEST_PHOTO_GALLERY);
							} else {
								uri = Uri.fromFile(new File(mCutPath));
								// Other models pick and crop in one step, with a 1:1 aspect and a
								// 1024 by 1024 output written to mCutPath's uri.
								CldPhotoHelper.pickAndCropPhoto(getActivity(), uri, 1, 1, 1024, 1024, REQUEST_PHOTO_GALLERY);
							}
							break;						
						default:
							break;
						}
					}

					@Override
					public void onBack() {
						
					}
				}, true, true);
	}
	
	private boolean isClickBackDown = false;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing, and in that case the superclass is not
		// called either.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch(requestCode) {
		// The camera wrote straight to mCutPath. The file is scaled with the 200K helper before
		// decoding, and the flags mark a new picture so completion uploads it.
		case REQUEST_PHOTO_TAKE:
			mIsChangePic = true;
			mIsDeletePic = false;
			int ver = Build.VERSION.SDK_INT;
			String mModel = Build.MODEL;
			CldImageUtil.scaleImageFile200K(mCutPath);
			Bitmap btm = ImageUtils.getBitmapFromFile(mCutPath);
			((ImageView)mImgPic.getObject()).setScaleType(ScaleType.CENTER_CROP);
		    if (btm != null) {
		    	((ImageView)mImgPic.getObject()).setImageBitmap(btm);
		    	mIsHasPic = true;
				mDeletePic.setVisibility(View.VISIBLE);
				mImgAdd.setVisible(false);
		    } else {
		    	CldModeUtils.showToast("该图片不存在或已损坏");
		    }
			break;
		case REQUEST_PHOTO_GALLERY:
			// Special models return only a content Uri. A crop to 600 by 600 is started into
			// mCutPath, and its result arrives as REQUEST_PHOTO_CUT, so the flags are not touched
			// yet.
			if (CldPhotoHelper.isSpecModel()) {
				Uri uri = data.getData();
				CldPhotoHelper.startCrop(getActivity(), uri, Uri.fromFile(new File(mCutPath)), 600, 600, REQUEST_PHOTO_CUT);
			} else {
				mIsChangePic = true;
				mIsDeletePic = false;
				// The combined pick-and-crop already produced the image. It is copied to the
				// private path and then scaled like a camera photo.
				CldPhotoHelper.copyPublicToPrivateFile(getActivity(), mCutPath);
				CldImageUtil.scaleImageFile200K(mCutPath);
				Bitmap btm1 = ImageUtils.getBitmapFromFile(mCutPath);
				((ImageView)mImgPic.getObject()).setScaleType(ScaleType.CENTER_CROP);
			    if (btm1 != null) {
			    	mIsHasPic = true;
			    	((ImageView)mImgPic.getObject()).setImageBitmap(btm1);
			    	mDeletePic.setVisibility(View.VISIBLE);
					mImgAdd.setVisible(false);
			    } else {
			    	CldModeUtils.showToast("该图片不存在或已损坏");
			    }
			}
			break;
		case REQUEST_PHOTO_CUT:
			mIsChangePic = true;
			mIsDeletePic = false;
			CldPhotoHelper.copyPublicToPrivateFile(getActivity(), mCutPath);
			// Unlike the other two cases, the cropped file is scaled with scaleImageFile rather
			// than the 200K variant.
			CldImageUtil.scaleImageFile(mCutPath);
			Bitmap btm2 = ImageUtils.getBitmapFromFile(mCutPath);
			((ImageView)mImgPic.getObject()).setScaleType(ScaleType.CENTER_CROP);
		    if (btm2 != null) {
		    	mIsHasPic = true;
		    	((ImageView)mImgPic.getObject()).setImageBitmap(btm2);
		    	mDeletePic.setVisibility(View.VISIBLE);
				mImgAdd.setVisible(false);
		    } else {
		    	CldModeUtils.showToast("该图片不存在或已损坏");
		    }
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A back-key press is consumed and recorded. On release, an open picture viewer is closed and
	 * false returned; otherwise the mode is left.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEventArgument argument) {
		// 事件类型1为按键事件，子类型1为按下、2为抬起，键值4为返回键
		if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			if (argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				if (argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
					isClickBackDown = true;
					return true;
				}
			} else if (argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
					if (mLayerPic.getVisible()) {
						mLayerPic.setVisible(false);
						return false;
					} else {
						HFModesManager.returnMode();
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds the viewer on each call: old children are removed and a new zoom view is sized to
	 * the layer, or to match parent when the layer has no params. The image comes from mCutPath
	 * when mIsChangePic is set, else from the point's remote or local image. A tap on the zoom
	 * view hides the layer.
	 */
	private void showTmcImage(HFLayerWidget layerWidget) {
		if (layerWidget.getChildCount() > 0) {
			layerWidget.removeAllViews();
		}
		layerWidget.setBackgroundColor(Color.rgb(24, 30, 44));
		final  CldZoomImageView zoomImage = new CldZoomImageView(getContext());
		LayoutParams lParams = layerWidget.getLayoutParams();
		if (lParams == null) {
			zoomImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			LayoutParams pParams = new LayoutParams(lParams.width, lParams.height);
			zoomImage.setLayoutParams(pParams);
		}
		zoomImage.setScaleType(ScaleType.MATRIX);
		zoomImage.setShowType(2);
		mLayerPic.setVisible(true);
		
		// The big image takes the bounds of the frosted background image.
		mImgBigPic.setBound(mImgBigPicBg.getBound());
		//加载网络图片或本地图片
		if (mIsChangePic) {
			Bitmap bm = ImageUtils.getBitmapFromFile(mCutPath);
			zoomImage.setImageBitmap(bm);
		} else {
			// The remote image is requested at 720 by 1280 with FIT_CENTER and ARGB_4444. On error
			// the no_icon drawable is shown instead.
			if (mMapPoi.image.startsWith("http://")) {
				CldHttpClient.getImage(mMapPoi.image, new ICldResponse<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						if (response != null) {
							zoomImage.setImageBitmap(response);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						zoomImage.setImageResource(R.drawable.no_icon);
					}

					@Override
					public void onGetReqKey(String key) {
						
					}
					
				}, 720, 1280, ScaleType.FIT_CENTER, Config.ARGB_4444, true);
			} else {
				zoomImage.setImageBitmap(ImageUtils.getBitmapFromFile(mMapPoi.image));
			}
		}		
		
		zoomImage.setCldZoomOnTouchclickListener(new CldZoomImageView.ZoomTouchClickListener() {
			
			@Override
			public void onClick() {
				mLayerPic.setVisible(false);
			}
		});
		layerWidget.addView(zoomImage);
	
	}
	
	@Override
	protected boolean initLayers() {
		// The picture viewer layer starts hidden, and the back-key and tap handlers depend on its
		// visibility.
		mLayerPic = getLayer("layImg");
		mLayerPic.setVisible(false);
		return false;
	}

	/**
	 * Dispatches taps by the widget ids bound in initControls.
	 */
	public class HMIOnclickListener implements HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_SHOWPIC:
				setView();
				break;
			case WIDGET_ID_BTN_COMPLETE:
				//完成
				if(!TextUtils.isEmpty(mEditName.getText().toString().trim())){
					mMapPoi.title = mEditName.getText().toString();	
					mMapPoi.desc = mEditor.getText().toString();
					byte[] bData = null;
					// A deletion wins over an earlier change: mSize is 0 and bData stays null. A
					// new picture taken after a deletion resets mIsDeletePic in onActivityResult,
					// so it uploads; for example a 50000-byte image gives mSize 50000. An
					// untouched picture gives -1.
					if (mIsChangePic && !mIsDeletePic) {
						List<String> paths = new ArrayList<String>();
						paths.add(mCutPath);
						bData = CldImageUtil.image2Byte(paths);
						mSize = bData.length;
					} else if(mIsDeletePic){
						 mSize = 0;
					} else {
						mSize = -1;
					}
					CldProgress.showProgress("更新中，请稍候");
					// The description is passed both as its own argument and inside mMapPoi.
					CldKShareMapAPI.getInstance().updatePoiInfo(mSize, "jpg", bData , -1, null, null, mEditor.getText().toString(), mMapPoi,
							new ICldResultListener() {
	
								@Override
								public void onGetResult(int result) {
									CldProgress.cancelProgress();
									if (result == 0) {
										// On success, a positive size stores mCutPath as both the
										// map image and the spot image, 0 clears both, and -1
										// leaves both unchanged. On failure the screen stays open
										// and the code goes to dealErrorMsg.
										if (mSize > 0) {
											CldShareMapCreateUtil.mMapDetail.image = mCutPath;
											CldShareMapCreateUtil.mMapDetail.spot.get(mIndex).image =  mCutPath;
										}
										if (mSize == 0) {
											CldShareMapCreateUtil.mMapDetail.image = null;
											CldShareMapCreateUtil.mMapDetail.spot.get(mIndex).image = null;
										}
										CldShareMapUtil.trace("更新兴趣点成功");
										HFModesManager.returnMode();					
									} else {
										CldTmcSubUtil.dealErrorMsg(result);
										CldShareMapUtil.trace("更新兴趣点错误码：" + result);
									}
								}
							});
				}else{
					ToastDialog.showToast("请将必填项补充完整");
				}
				break;
			case WIDGET_ID_BTN_DELETEPIC:
				//删除图片
				mIsDeletePic = true;
				mIsHasPic = false;
				mImgPic.setImageDrawable(new BitmapDrawable());
				mDeletePic.setVisible(false);
				mImgAdd.setVisible(true);
				mBtnPOI.setText("");
				break;
			case WIDGET_ID_BTN_DELETEALL:
				CldPromptDialog.createPromptDialog(HFModesManager.getContext(), true, "", "确定删除该兴趣点？", "删除", "返回",
						new PromptDialogListener() {
							
							@Override
							public void onSure() {
								// A 0 return means the collection manager deleted the point. The
								// spot is then removed at mIndex from the shared list and a map
								// update is sent, whose result is ignored, before the mode is
								// left.
								if (CldShareMapCollectionManager.getInstance().deletePoi(mMapPoi.sid) == 0) {
									ToastDialog.showToast("删除成功");
									//更新创建地图中的Poi
									CldShareMapCreateUtil.mMapDetail.spot.remove(mIndex);
									CldShareMapCreateUtil.updateShareMap(new ICldResultListener() {
										
										@Override
										public void onGetResult(int result) {
										
										
										}
									});
									HFModesManager.returnMode();
								} else {
									ToastDialog.showToast("删除失败");
								}
							}
							
							@Override
							public void onCancel() {
							}
						});
				break;
			case WIDGET_ID_BTN_LEFT:
				//返回键
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_IMG_PIC:
				// The picture opens the viewer when one is present; otherwise it opens the
				// add-picture menu.
				if (mIsHasPic) {
					//在弹出照片层
					showTmcImage(mLayerPic);	
				} else {
					//没有照片,那么点击图片框则添加图片
					takepic();
				}
				break;
			// A tap on the frosted background closes the viewer.
			case WIDGET_ID_IMG_BIGPICBG:
				mLayerPic.setVisible(false);
				break;
			case WIDGET_ID_IMG_BIGPIC:
				
				break;
			}
		}
	}
	
	@Override
	protected String getModeName() {
		return "K15.lay";
	}
	
	/**
	 * Caps an edit box at count characters and rolls back any edit that leaves emoji in the text,
	 * showing a toast in each case.
	 */
	private class MyTextWatcher implements TextWatcher {  
		  
	    private EditText editText;//定义一个编辑框  
	    private int beforeLength;//记录改变开始的位置  
	    private int insertLength;
	    private int temp;//定义一个变量用于记录改变后的文本长度  
	    private int count = 0;
	    private String tipMsg;
	  
	    public MyTextWatcher(int count, String tipMsg,EditText edittext) {  
	        super();  
	        this.count = count;
	        this.tipMsg = tipMsg;
	        this.editText = edittext;//获取传进来的编辑框  
	    }  
	    //编辑框内容改变之前执行  
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int changedCount,  
	            int after) {  
	    	// Records where the edit began and how much was inserted, so the emoji rollback below
	    	// removes only the inserted text. For example, typing an emoji after "abc" in "abcdef"
	    	// gives start 3 and the text goes back to "abcdef".
	    	beforeLength = start;
	    	insertLength = after;
	    }  
	  
	    //当编辑框内容改变之后执行  
	    @Override  
	    public void afterTextChanged(Editable s) {  
	        //获取编辑框内容改变后文本的长度  
	        temp = editText.getEditableText().length(); 
	        // A count of zero or less turns the cap off. With the name cap of 19, pasting text up
	        // to 22 characters keeps the first 19 and moves the cursor to the end.
	        if( count > 0 ){
	            //当改变后文本长度超过最大字数时，截断文本  
	            if(temp>count){  
	            	ToastDialog.showToast(getContext(), "已达最大字数");
	            	editText.setText(editText.getEditableText().subSequence(0, count));    
	            	editText.setSelection(editText.getText().length());  
	            }  
	            
	        } 
	        // The whole text is checked. Positions are clamped to the current length, because the
	        // truncation above may already have shortened the text.
	        if (CldFeedbackUtils.hasEmojiCharacter(editText.getText().toString())) {
	        	Editable cur = editText.getEditableText();
	        	int startPos = Math.min(beforeLength, cur.length());
	        	int endPos = Math.min(startPos + insertLength, cur.length());
	        	editText.setText(TextUtils.concat(cur.subSequence(0, startPos), cur.subSequence(endPos, cur.length())));
	        	editText.setSelection(Math.min(startPos, editText.getText().length()));  
	        	ToastDialog.showToast("请输入有效字符");
	        }
	          
	    }  
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		} 
	}

}
