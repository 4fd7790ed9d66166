/*
 * Shows a full-screen window with two download choices and a return button, and reports the choice
 * to the caller through the activity result. The rows and the button each get their own listener,
 * which puts 0 or 1 under "choosedDlType", sets RESULT_OK and finishes; the return button finishes
 * without setting a result.
 */
package cld.hmi.mapdl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.R;

/**
 * 类说明 地图下载--类型选择窗口
 */
public class DownChooseTypeActivity extends CMActivity {

    private static String TAG = "DownChooseTypeActivity";
    private RelativeLayout klddownlodaRyt = null;
    private RelativeLayout xldownlodaRyt = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The no-title and full-screen window features are requested before the content view is
        // set, as Android requires.
        setContentView(R.layout.downchoosetype_main);

        klddownlodaRyt = (RelativeLayout) findViewById(R.id.dmchoose_klddownd);
        xldownlodaRyt = (RelativeLayout) findViewById(R.id.dmchoose_xldownd);
        klddownlodaRyt.setOnClickListener(new DownloadTypeListener());
        xldownlodaRyt.setOnClickListener(new DownloadTypeListener());

        Button returnBtn = (Button) findViewById(R.id.btn_return);
        returnBtn.setOnClickListener(new DownloadTypeListener());

        // 设置文字
        TextView urlTxv = (TextView) findViewById(R.id.showUrl);
        String utlString = "通过电脑访问<font color='green'>http://download.example</font>下载地图";
        // Html.fromHtml renders the font tag so the address part shows in green.
        urlTxv.setText(Html.fromHtml(utlString));

    }

    /**
     * onResume and finish are overridden only to log under TAG before calling the superclass.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void finish() {
        Log.e(TAG, "finish");
        super.finish();
    }

    class DownloadTypeListener implements View.OnClickListener {
        Intent intent = new Intent();

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.dmchoose_klddownd) {

                intent.putExtra("choosedDlType", 0);
                setResult(RESULT_OK, intent);
                finish();

            } else if (v.getId() == R.id.dmchoose_xldownd) {

                intent.putExtra("choosedDlType", 1);
                setResult(RESULT_OK, intent);
                finish();

            } else {

                // Without setResult the caller receives the default RESULT_CANCELED and no data.
                finish();
            }

        }
    }
}
