/*
 * A clickable text span that draws without underline in one of two color resources. On tap it
 * opens its keyword as a URI through ACTION_VIEW, unless the keyword is the fixed literal compared
 * below.
 */
package com.belbetra.navicm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cld.navi.mainframe.R;

 public class MySpannable extends ClickableSpan {
		
		private Context mContext;
		private String keyword = "";

		public MySpannable(Context context, String keyWord) {
			mContext = context;
			keyword = keyWord;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);

			if (keyword.equals("地图列表")) {
				ds.setColor(mContext.getResources().getColor(R.color.c_1DBC3C));
			}else{
				ds.setColor(mContext.getResources().getColor(R.color.c_007aff));
			}
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

			if (!keyword.equals("地图列表")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(keyword);
				intent.setData(uri);
				// Nothing here catches ActivityNotFoundException when no app can handle the URI.
				mContext.startActivity(intent);
			}
		}

	}
