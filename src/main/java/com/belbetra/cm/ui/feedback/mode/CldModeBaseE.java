/*
 * Manages up to three feedback photos on a mode screen. setupImageItem binds three add buttons and
 * three delete buttons in an image layer. onCtrlClick previews a filled slot, opens the add menu
 * for an empty one, or deletes a slot. The camera or gallery result comes back through
 * onActivityResult into getImage, which scales the file on a background task and appends it.
 * bitmaps and imgPath are parallel lists where index i is slot i, and all stored files are deleted
 * on close.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.util.CldImageUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class CldModeBaseE extends BaseHFModeFragment {
	protected final int WIDGET_ID_BTN_ADDPIC1 = 1000;
	
	protected final int WIDGET_ID_BTN_ADDPIC2 = 1001;
	
	protected final int WIDGET_ID_BTN_ADDPIC3 = 1002;
	
	protected final int WIDGET_ID_BTN_DELETEPIC1 = 1003;
	
	protected final int WIDGET_ID_BTN_DELETEPIC2 = 1004;
	
	protected final int WIDGET_ID_BTN_DELETEPIC3 = 1005;
	
	
	/** 拍照申请码 */
	protected final int REQUEST_PHOTO_TAKE = 1000;

	/** 从手机相册选取图片 */
	public final int REQUEST_PHOTO_GALLERY = REQUEST_PHOTO_TAKE + 1;
	
	/** 剪切 */
	public final int REQUEST_PHOTO_CUT = REQUEST_PHOTO_GALLERY + 1;
	
	/**
	 * File the current camera shot or crop is written to. The add menu sets it, the result
	 * handling and getImage read it, and getImage clears it once the image is stored.
	 */
	protected String photoPath;
	
	/** 添加图片按钮 */
	protected Button[] mBtnAddPics = new Button[3];
	
	/** 删除图片按钮 */
	protected Button[] mDelPics = new Button[3];
	
	
	/**
	 * Preview bitmaps kept in step with imgPath: each add appends to both lists, and each delete
	 * removes the same index from both.
	 */
	protected List<Bitmap> bitmaps=new LinkedList<Bitmap>();
	
	protected HFLayerWidget layerImgs;
	
	/** 小图片的本地路径 */
	protected List<String> imgPath=new LinkedList<String>();

	/**
	 * Host activity, captured in onInit; the add menu, camera and crop calls all need it.
	 */
	private Activity mContext;

	
	protected HFExpandableListWidget mList = null;
	/** 
	 * 初始化组件
	 * return true if init control is OK
	 */
	@Override
	protected boolean onInit() {
		mContext = getActivity();
		return super.onInit();
	}
	
	/**
	 * Binds the six slot buttons to listener, restores previews on re-entry, and passes the
	 * buttons, bitmaps and label to CldFeedbackImageUtils.setupImage. If any of the six buttons is
	 * missing, neither the restore nor the setup runs.
	 */
	protected void setupImageItem(HFLayerWidget layerImg,
			HFBaseWidget.HFOnWidgetClickInterface listener, String labelName) {
		
		layerImgs=layerImg;
		//上传图片按钮注册
		mBtnAddPics[0] = getButton(WIDGET_ID_BTN_ADDPIC1, layerImg, "btnAdd1", listener);
		mBtnAddPics[1] = getButton(WIDGET_ID_BTN_ADDPIC2, layerImg, "btnAdd2", listener);
		mBtnAddPics[2] = getButton(WIDGET_ID_BTN_ADDPIC3, layerImg, "btnAdd3", listener);
		// 删除图片按钮注册
		mDelPics[0] = getButton(WIDGET_ID_BTN_DELETEPIC1, layerImg, "btnDelete1", listener);
		mDelPics[1] = getButton(WIDGET_ID_BTN_DELETEPIC2, layerImg, "btnDelete2", listener);
		mDelPics[2] = getButton(WIDGET_ID_BTN_DELETEPIC3, layerImg, "btnDelete3", listener);
		
		boolean isSuccess = true;
		if(mBtnAddPics[0] == null || mBtnAddPics[1] == null || mBtnAddPics[2] == null ||
				mDelPics[0] == null || mDelPics[1] == null || mDelPics[2] == null) {
			isSuccess = false;
		}
		
		// 重新进入时,获取之前的图片地址
		if (isSuccess && bitmaps.isEmpty() && !imgPath.isEmpty()) {
			// When the mode is entered again with saved paths but no bitmaps, each saved
			// image is rescaled inside post(), so the button already has its laid-out width and
			// height.
			mBtnAddPics[0].post(new Runnable() {
				public void run() {
					// getImage only appends while fewer than three paths are stored, so i always
					// indexes one of the three add buttons.
					for (int i = 0; i < imgPath.size(); i++) {
						bitmaps.add(ImageUtils.scaleImage(imgPath.get(i),
								mBtnAddPics[i].getWidth(),
										mBtnAddPics[i].getHeight()));
					}

					if (mList != null) {
						mList.notifyDataChanged();
					}
				}
			});
		}
		HFLabelWidget lblAdd = (HFLabelWidget) CldModeUtils.findWidgetByName(layerImg, "lblAdd");
		if (isSuccess && lblAdd != null) {
			CldFeedbackImageUtils.setupImage(mBtnAddPics, mDelPics, bitmaps, lblAdd,labelName);
		}
		
		// Dismisses any loading progress still showing once the image area is set up.
		CldProgress.cancelProgress();
	}
	
	
	/**
	 * 注册控件
	 */
	protected Button getButton(int id, HFLayerWidget parentLay, String wName, HFBaseWidget.HFOnWidgetClickInterface listener) {
		// Yields null when initLayControl finds no widget of that name under parentLay.
		HFBaseWidget control = CldModeUtils.initLayControl(id, parentLay, wName, listener);
		if(control != null) {
			return (Button) (control.getObject());
		}
		return null;
	}
	
	/**
	 * 控件点击回调
	 */
	protected void onCtrlClick(HFBaseWidget widget) {
		// Slot i counts as filled when more than i bitmaps exist, so tapping it previews image i;
		// otherwise the add menu opens. For example, with two images the third button (index 2)
		// opens the menu, because 2 is not greater than 2.
		switch (widget.getId()) {
		case WIDGET_ID_BTN_ADDPIC1:// 添加图片
			CldInputMethodHelper.hideSoftInput(getActivity());
			if (bitmaps.size() > 0) {
				// 图片浏览
				CldFeedbackImageUtils.perviewImages(imgPath, 0);
			} else {
				addPhoto();
			}
		    break;

		case WIDGET_ID_BTN_ADDPIC2:// 添加图片
			CldInputMethodHelper.hideSoftInput(getActivity());
			if (bitmaps.size() > 1) {
				// 图片浏览
				CldFeedbackImageUtils.perviewImages(imgPath, 1);
			} else {
				addPhoto();
			}
			break;

		case WIDGET_ID_BTN_ADDPIC3:// 添加图片
			CldInputMethodHelper.hideSoftInput(getActivity());
			if (bitmaps.size() > 2) {
				// 图片浏览
				CldFeedbackImageUtils.perviewImages(imgPath, 2);
			} else {
				addPhoto();
			}
			  
		    break;
		case WIDGET_ID_BTN_DELETEPIC1:// 删除图片
			CldInputMethodHelper.hideSoftInput(getActivity());
			// Removes index 0 from both lists and deletes its file; later images shift down one
			// slot.
			bitmaps.remove(0);
			CldImageUtil.deletePicFile(imgPath.remove(0));
			// When a subclass redraws the area itself, refreshList returns true and the list
			// notification is skipped.
			if (!refreshList()) {
				mList.notifyDataChanged();
			}
			break;

		case WIDGET_ID_BTN_DELETEPIC2:// 删除图片
			CldInputMethodHelper.hideSoftInput(getActivity());
			bitmaps.remove(1);
			CldImageUtil.deletePicFile(imgPath.remove(1));
			if (!refreshList()) {
				mList.notifyDataChanged();
			}
			break;

		case WIDGET_ID_BTN_DELETEPIC3:// 删除图片
			CldInputMethodHelper.hideSoftInput(getActivity());
			bitmaps.remove(2);
			CldImageUtil.deletePicFile(imgPath.remove(2));
			if (!refreshList()) {
				mList.notifyDataChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加图片
	 */
	private void addPhoto() {
		// 底部菜单
		String[] menuStr = new String[] { "拍照上传", "从本地相册读取" };
		// Both menu items first reserve a file path for the result: item 0 takes a photo, and item
		// 1 picks one from the album.
		CldMenuDialog.createMenuDialog(mContext, "添加图片", null,
				menuStr, new CldMenuDialog.CldListItemClickListener() {
					@Override
					public void onDialogItemClick(int pos) {
						switch (pos) {
						case 0:
							photoPath = CldFeedbackImageUtils.getPicPath(mContext);
							// Without a usable storage path nothing can be written, so an error
							// toast is shown and no activity starts.
							if (TextUtils.isEmpty(photoPath)) {
								Toast.makeText(mContext,
										R.string.err_sdcard_not_use,
										Toast.LENGTH_SHORT).show();
								return;
							}
							CldPhotoHelper.takePhoto(mContext, new File(photoPath),
									REQUEST_PHOTO_TAKE);
							break;
						case 1:
							photoPath = CldFeedbackImageUtils.getPicPath(mContext);
							if (TextUtils.isEmpty(photoPath)) {
								Toast.makeText(mContext,
										R.string.err_sdcard_not_use,
										Toast.LENGTH_SHORT).show();
								return;
							}
							// 从相册获取图片
							if (CldPhotoHelper.isSpecModel()) {
								CldPhotoHelper.startPhotoPick(CldModeBaseE.this.mContext, REQUEST_PHOTO_GALLERY);
							} else {
								CldPhotoHelper.pickAndCropPhoto(
										mContext,
										Uri.fromFile(new File(photoPath)),
										1, 1,
										1024, 1024,
										REQUEST_PHOTO_GALLERY);
							}
							break;
						default:
							break;
						}
					}
					
					@Override
					public void onBack() {
					}
					
				},true, true);
	}
	
	/**
	 * 拍照/剪切后，获取图片的回调处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera, returns without adding a
		// slot.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PHOTO_GALLERY:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// A special-model pick only returns the chosen image's URI. It is cropped to 1024×1024
			// into photoPath and comes back as REQUEST_PHOTO_CUT. Other devices have already
			// cropped into photoPath.
			if (CldPhotoHelper.isSpecModel()) {
				Uri uri = data.getData();
				CldPhotoHelper.startCrop(mContext, uri,
						Uri.fromFile(new File(photoPath)), 1024, 1024,
						REQUEST_PHOTO_CUT);
			} else {
				getImage();
			}
			break;
		case REQUEST_PHOTO_CUT:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			getImage();
			break;
		case REQUEST_PHOTO_TAKE:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			getImage();
			break;
		}
	}
	
	/**
	 * 获取图片
	 */
	private void getImage() {

		// Caps the slots at three: once three paths are stored, a new result is ignored.
		if (imgPath.size() < 3) {
			CldProgress.showProgress("正在加载...");
			CldTask.execute(new Runnable() {
				@Override
				public void run() {
					Button btn = mBtnAddPics[imgPath.size()];
					long setupStart = System.currentTimeMillis();
					// Copies the file, shrinks it in place, then decodes a 480×600 preview, all
					// off the UI thread behind the loading progress.
					CldPhotoHelper.copyPublicToPrivateFile(getActivity(), photoPath);
					CldImageUtil.scaleImageFile(photoPath);
					Bitmap setBitmap = ImageUtils.scaleImage(photoPath,480,600);
					CldLog.i("feedback", "setup scale cost = " + (System.currentTimeMillis() - setupStart));
					imgPath.add(photoPath);
					bitmaps.add(setBitmap);
					photoPath = null;

					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							CldProgress.cancelProgress();
							if (!refreshList()) {
								if (mList != null) {
									mList.notifyDataChanged();
								} else {
									// When no list was set yet, the one named "lstErro" in the
									// current mode is looked up and notified.
									mList = (HFExpandableListWidget) getCurrentMode().findWidgetByName("lstErro");
									mList.notifyDataChanged();
								}
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected boolean onClose() {
		CldProgress.cancelProgress();
		// Images live only while the mode is open: on close the bitmaps are recycled and every
		// stored file is deleted.
		CldImageUtil.recycleBitmap(bitmaps);
		for (String path : imgPath) {
			CldImageUtil.deletePicFile(path);
		}
		return super.onClose();
	}
	
	/**
	 * Hook for subclasses: return true after redrawing the image area yourself. The default false
	 * makes callers notify mList instead.
	 */
	protected boolean refreshList() {
		return false;
	}
}
