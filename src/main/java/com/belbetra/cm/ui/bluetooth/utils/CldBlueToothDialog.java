/*
 * Shows a dialog, built from the bluetooth_dialog layout, that holds a data-name label, a percent
 * label and a progress bar. Creating an instance displays it at once, and the static field
 * remembers the newest instance so callers can close it later without keeping a reference.
 * createPromptDialog opens a dialog and canclePromptDialog closes the one most recently created.
 */
package com.belbetra.cm.ui.bluetooth.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.CldModeUtils;

public class CldBlueToothDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView tv_bluetooth_data_name;
	private TextView tv_bluetooth_percent;
	private ProgressBar bluetooth_progressBar;

	/**
	 * Holds only the newest dialog, because each construction overwrites it, so canclePromptDialog
	 * closes that one and leaves any earlier dialog open.
	 */
	private static CldBlueToothDialog blueToothDialog;

	public static void createPromptDialog(Context context) {
		new CldBlueToothDialog(context);
	}

	public CldBlueToothDialog(Context context) {
		super(context);
		// show() makes the framework run onCreate, so the layout and view fields are ready before
		// the constructor returns.
		show();
		blueToothDialog = this;
	}

	public static void canclePromptDialog() {
		if (blueToothDialog != null) {
			blueToothDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		this.getContext().setTheme(R.style.dialog);

		// The throwaway LinearLayout serves only as the parent for inflation, so that layout
		// parameters resolve; attachToRoot is false, so the view stays detached until
		// setContentView.
		LinearLayout layout = new LinearLayout(getContext());
		View view = LayoutInflater
				.from(getContext())
				.inflate(R.layout.bluetooth_dialog, layout, false);

		// Sizes are adjusted before the view is handed to the dialog.
		CldModeUtils.formatViewSize(view);

		setContentView(view);

		tv_bluetooth_data_name = (TextView) view.findViewById(R.id.tv_bluetooth_data_name);
		tv_bluetooth_percent = (TextView) view.findViewById(R.id.tv_bluetooth_percent);
		bluetooth_progressBar = (ProgressBar) view.findViewById(R.id.bluetooth_progressBar);
	}

	@Override
	public void onClick(View v) {
	}
}
