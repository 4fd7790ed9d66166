/*
 * Shows the details of one map district: it reads a district id and a display name from the
 * launching Intent, passes a DownInfoBean for that id to the native GetDistInfo, then sets the
 * title, range text, details and size, and loads a preview image from the app's assets into a
 * WebView. All of this happens once in onCreate through initControl; the only interaction is the
 * return button, which finishes the activity. Repeated Menu and Search key events are swallowed.
 */
package cld.hmi.mapdl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cld.navi.mainframe.R;

import com.cynolor.utils.ShareMethod;

public class DownDetailsActivity extends Activity {
    private Intent intent = null;
    private long lDistID = 0;
    private String winTitle;

    private ViewFlipper m_ViewFlipper;

    private TextView txt_downtitle = null;
    private TextView txt_downrange = null;
    private TextView txt_downrangeinfo = null;
    private Button btn_return = null;
    private TextView txt_downsoftnum = null;

    private WebView img_dd_cldmap;
    private TextView txt_wecinfo2 = null;

    private DownInfoBean downinfobean = null;

    private String mapimg;
    private String mapimgtemp = "map_00.jpg";

    private String downRange;

    private String downRangeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.downmanage_downdetails);
        initControl();

    }

    private void initControl() {
        intent = this.getIntent();
        // The id arrives as a string extra; when it is absent or empty lDistID stays 0 and the
        // native lookup runs with 0.
        if (intent.getStringExtra("lDistID") != null && !"".equals(intent.getStringExtra("lDistID"))) {
            lDistID = Long.parseLong(intent.getStringExtra("lDistID"));
        }

        downinfobean = new DownInfoBean();
        downinfobean.setlDistID(lDistID);
        // GetDistInfo is declared native, so the bean's details, sizes and map image come from
        // whatever that native call sets on it.
        GetDistInfo(lDistID, downinfobean);


        txt_downtitle = (TextView) findViewById(R.id.txt_downtitle);
        winTitle = intent.getStringExtra("value");
        if (winTitle != null && !"".equals(winTitle)) {
            txt_downtitle.setText(winTitle + "详情");
        }
        txt_downrange = (TextView) findViewById(R.id.txt_downrange);

        // The same "value" extra feeds both the title and the range line; e.g. a value X gives the
        // title "X详情" and the range "X详情:", while "全国" is shown as is.
        downRange = intent.getStringExtra("value");

        if (downRange != null && !"".equals(downRange)) {
            if (!"全国".equals(downRange)) {
                downRange = downRange + "详情:";
            }
            txt_downrange.setText(downRange);
        } else {
            txt_downrange.setText("");
        }
        txt_downsoftnum = (TextView) findViewById(R.id.txt_downsoftnum);
        txt_downrangeinfo = (TextView) findViewById(R.id.txt_downrangeinfo);
        txt_wecinfo2 = (TextView) findViewById(R.id.txt_wecinfo2);
        if (downinfobean.getDetails() != null && !"".equals(downinfobean.getDetails())) {
            txt_downrangeinfo.setText(downinfobean.getDetails());
        } else {
            txt_downrangeinfo.setText("");
        }
        // The surrounding-area size is preferred when nonzero, else the district size; when both
        // are 0 the text is left as the layout set it.
        if (0 != downinfobean.getUlRimSize() && !"".equals(downinfobean.getUlRimSize())) {
            txt_downsoftnum.setText(ShareMethod.btoMbRoG(downinfobean.getUlRimSize()));
        } else if (0 != downinfobean.getUlDistSize() && !"".equals(downinfobean.getUlDistSize())) {
            txt_downsoftnum.setText(ShareMethod.btoMbRoG(downinfobean.getUlDistSize()));

        }
        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(new ButtionOnClick());


        img_dd_cldmap = (WebView) findViewById(R.id.img_dd_cldmap);
        img_dd_cldmap.setVerticalScrollBarEnabled(false);
        img_dd_cldmap.setHorizontalScrollBarEnabled(false);
        // Short image codes pick a matching asset; e.g. "12" gives "map_12.jpg", while a code
        // failing CheckStr or longer than 10 characters keeps "map_00.jpg".
        if (ShareMethod.CheckStr(downinfobean.getMapimg()) && 10 >= downinfobean.getMapimg().length()) {
            mapimgtemp = "map_" + downinfobean.getMapimg() + ".jpg";
        }
        localImage(mapimgtemp);
        WebSettings settings = img_dd_cldmap.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置显示比例
        img_dd_cldmap.setInitialScale(10);
        settings.setSupportZoom(true);

        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


    }

    class ButtionOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_return:
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    public native int GetDistInfo(long dist_id, DownInfoBean downinfobean);

    /**
     * 读去地图图片
     *
     * @param imgurl
     */
    private void localImage(String imgurl) {
        try {
            img_dd_cldmap.loadUrl("file:///android_asset/mapimg/" + imgurl);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only events with a repeat count above 0 are consumed, so a first press of Menu or
            // Search still reaches the default handling.
            if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                return true;
            else if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                return true;
        } catch (Exception e) {
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

}
