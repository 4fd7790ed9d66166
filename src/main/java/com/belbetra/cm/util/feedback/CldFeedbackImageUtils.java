/*
 * Feeds the feedback screens with images. setupImage fills a row of picture buttons and their
 * delete buttons from a bitmap list, and perviewImages opens the preview mode with a list of paths
 * and a start index. shotMapBitmap captures the map widget area, shrinks it and writes it as a
 * JPEG. getPicPath builds a fresh file path under the app's pictures directory that a caller can
 * pass to shotMapBitmap. The only shared state is the two size constants; shotMapBitmap changes
 * the map view and then restores its center.
 */
package com.belbetra.cm.util.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.feedback.mode.CldModeF15;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CldFeedbackImageUtils {
	/**
	 * Target length in pixels for the longer side after scaleBitmap shrinks an image.
	 */
	private static final int IMG_LENGTH =600;
	/**
	 * Threshold passed to scaleBitmap for map captures: only a longer side above this is reduced.
	 */
	private static final int IMG_MAP_SHOT_LENGTH =720;
	/**
	 * Each slot i shows list image i with its delete button. The first slot past the end of the
	 * list, or holding a null, becomes the add-picture button, and every later empty slot is
	 * hidden. Example with three buttons and one bitmap: slot 0 shows the rounded image and its
	 * delete button, slot 1 the add button, and slot 2 nothing. imgDleBtns must be at least as
	 * long as imgBtns.
	 */
	public static void setupImage(Button[] imgBtns, Button[] imgDleBtns,
			List<Bitmap> imgList, HFLabelWidget errorPromt,String errorStr) {
		// The prompt is only touched when both it and its text are given; it shows only while the
		// list is empty.
		if(errorPromt!=null && errorStr!=null){
			if (imgList.isEmpty()) {
				errorPromt.setVisibility(View.VISIBLE);
				errorPromt.setText(errorStr);
			} else {
				errorPromt.setVisibility(View.GONE);
			}
		}
		boolean isSetAddImgBtn = false;
		for (int i = 0; i < imgBtns.length; i++) {
			Button imgBtn = imgBtns[i];
			Button imgDelBtn = imgDleBtns[i];
			Bitmap bitmap = null;
			if (imgList.size() > i) {
				bitmap = imgList.get(i);
			}
			if (bitmap == null) {
				imgDelBtn.setVisibility(View.GONE);
				if (isSetAddImgBtn) {
					imgBtn.setVisibility(View.GONE);
				} else {
					imgBtn.setVisibility(View.VISIBLE);
					imgBtn.setBackgroundResource(R.drawable.btnaddpic);
					isSetAddImgBtn = true;
				}
			} else {
				Bitmap shotBitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 20.0f);
				imgBtn.setVisibility(View.VISIBLE);
				imgDelBtn.setVisibility(View.VISIBLE);
				imgBtn.setBackgroundDrawable(new BitmapDrawable(shotBitmap));
			}
		}
	}
	
	/**
	 * Same slot layout as the label-widget version, for a plain TextView prompt.
	 */
	public static void setupImage(Button[] imgBtns, Button[] imgDleBtns,
			List<Bitmap> imgList, TextView errorPromt,String errorStr) {
		// Any exception thrown while updating the views is caught and ignored, leaving the slots
		// updated so far as they are.
		try{
			if(errorPromt!=null && errorStr!=null){
				if (imgList.isEmpty()) {
					errorPromt.setVisibility(View.VISIBLE);
					errorPromt.setText(errorStr);
				} else {
					errorPromt.setVisibility(View.GONE);
				}
			}
			boolean isSetAddImgBtn = false;
			for (int i = 0; i < imgBtns.length; i++) {
				Button imgBtn = imgBtns[i];
				Button imgDelBtn = imgDleBtns[i];
				Bitmap bitmap = null;
				if (imgList.size() > i) {
					bitmap = imgList.get(i);
				}
				if (bitmap == null) {
					imgDelBtn.setVisibility(View.GONE);
					if (isSetAddImgBtn) {
						imgBtn.setVisibility(View.GONE);
					} else {
						imgBtn.setVisibility(View.VISIBLE);
						imgBtn.setBackgroundResource(R.drawable.btnaddpic);
						isSetAddImgBtn = true;
					}
				} else {
					Bitmap shotBitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 20.0f);
					imgBtn.setVisibility(View.VISIBLE);
					imgDelBtn.setVisibility(View.VISIBLE);
					imgBtn.setBackgroundDrawable(new BitmapDrawable(shotBitmap));
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Passes the paths as a String array and the starting index as extras, then pushes the preview
	 * mode.
	 */
	public static void perviewImages(List<String> bitmapPaths, int index){
		Intent intent = new Intent();
		intent.putExtra("imagePaths", bitmapPaths.toArray(new String[bitmapPaths.size()]));
		intent.putExtra("imagePostion",index);
		HFModesManager.addMode(intent, CldModeF15.class);
	}
	
	 /**
	 * @Title: shotMapBitmap
	 * @Description: 截图底图错误信息记录到文件
	 * @return boolean
	 * @param path -路径
	 * @param mapWidget -widgets
	 * 
	 */
	public static boolean shotMapBitmap(String path,HFMapWidget mapWidget) {
		// A null path returns false before the map view is changed.
		if(path == null){
			return false;
		}
		
		// The current center is saved because showWholeRoute moves the map; it is restored only
		// after the screenshot, so the capture shows the whole route.
		HPDefine.HPWPoint mapCenter = CldMapApi.getMapCenter();
		CldMapApi.showWholeRoute();

		HPDefine.HPLRect rect = new HPDefine.HPLRect();
		HFWidgetBound widgetBound = mapWidget.getBound();
		
		// An even size becomes one smaller and an odd size is kept, since the shift pair gives
		// back the same number for normal sizes: width 800 gives 799, and 801 stays 801. The
		// capture rect therefore has an odd width and height measured from the widget's top-left
		// corner.
		int newWidth = (widgetBound.getWidth()%2==0?((widgetBound.getWidth()<<1)>>1)-1:widgetBound.getWidth());
		int newHeight = (widgetBound.getHeight()%2==0?((widgetBound.getHeight()<<1)>>1)-1:widgetBound.getHeight());

		rect.left =widgetBound.getLeft();
		rect.right =widgetBound.getLeft()+newWidth;
		rect.top = widgetBound.getTop();
		rect.bottom = widgetBound.getTop()+newHeight;
		
		Bitmap bitmap = CldNvBaseEnv.getHpSysEnv().getMapView().getMapScreenShot(rect);
		CldMapApi.setMapCenter(mapCenter);
		
		// scaleBitmap may recycle the captured bitmap, so only the returned one is used from here
		// on.
		bitmap = scaleBitmap(bitmap, IMG_MAP_SHOT_LENGTH);
		
		File file=new File(path);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Writes a JPEG at quality 100; if compress reports failure, false is returned even
			// though the file was opened.
			if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			
				return true;
			}
			fos.close();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			// Any file or write error ends here with false after printing the stack trace.
			return false;
	}
	
	// Scales down to IMG_LENGTH on the longer side once that side exceeds minLength
	private static Bitmap scaleBitmap(Bitmap bitmap, int minLength){
		// Example: a 1280x720 capture with minLength 720 takes the width branch, scale = 600/1280
		// = 0.46875, giving 600x337 after the int cast. A square image goes to the height branch.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = 0.0f;
		int width2 = 0;
		int height2 = 0;
		if(width>height){
			if(minLength < width){
				scale = IMG_LENGTH/(float)width;
				width2 = IMG_LENGTH;
				height2 = (int)(height*scale);
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width2, height2, true);
				// The input is recycled once the scaled copy exists, so callers must drop their
				// reference to it.
				bitmap.recycle();
				bitmap = bitmap2;
			}
		}else{
			if(minLength < height){
				scale = IMG_LENGTH/(float)height;
				width2 = (int)(width*scale);
				height2 = IMG_LENGTH;
				Bitmap bitmap2 =Bitmap.createScaledBitmap(bitmap, width2, height2, true);
				bitmap.recycle();
				bitmap = bitmap2;
			}
		}
		return 	bitmap;		
	}
	
	public static String getPicPath(Context context){
		// getExternalFilesDir returns null when external storage is not available, and then no
		// path is produced.
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(file == null){
			return null;
		}
		file = new File(file,"feedback");
		// The feedback subfolder is created on demand; the mkdirs result is not checked.
		if(!file.exists()){
			file.mkdirs();
		}

		Date date = new Date(System.currentTimeMillis());
		// The quoted literal keeps IMG fixed, giving names of the form IMG_yyyyMMdd_HHmmss.jpg, so
		// two calls within the same second yield the same path. Only the path is returned; no file
		// is created.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		String name = dateFormat.format(date);
		name+=".jpg";
		file = new File(file,name);
		
		return file.getAbsolutePath();
	}
}
