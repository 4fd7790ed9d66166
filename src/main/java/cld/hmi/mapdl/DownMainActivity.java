/*
 * A full-screen entry screen for the map download wizard. onCreate hides the title bar, loads the
 * layout and then wires the title text and two buttons through initControl. The download button
 * opens DownMapListActivity, and the return button ends the whole process with System.exit(0).
 * dispatchKeyEvent swallows auto-repeated MENU and SEARCH key events and passes every other key
 * on.
 */
package cld.hmi.mapdl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cld.navi.mainframe.R;

public class DownMainActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, because Android throws if
        // they are requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏

        setContentView(R.layout.downmanage_downmain);

        initControl();
    }

    private TextView txt_downtitle = null;
    private Button btn_downJump = null;
    private Button btn_return = null;

    /**
     * One Intent is reused for every launch from this screen, and its target class is set just
     * before each startActivity.
     */
    private Intent intent = new Intent();

    /**
     * Must run after setContentView, since findViewById returns null before a layout is set and
     * the setText and listener calls would then throw.
     */
    private void initControl() {

        txt_downtitle = (TextView) findViewById(R.id.txt_downtitle);
        txt_downtitle.setText("地图下载向导");

        btn_downJump = (Button) findViewById(R.id.btn_downJump);
        btn_return = (Button) findViewById(R.id.btn_return);

        btn_downJump.setOnClickListener(new ButtonOnClick());
        btn_return.setOnClickListener(new ButtonOnClick());
    }

    class ButtonOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_downJump: {

                // 进入到列表画面
                intent.setClass(DownMainActivity.this, DownMapListActivity.class);
                DownMainActivity.this.startActivity(intent);
            }
                break;
            case R.id.btn_return:
                System.exit(0);
                break;
            default:
                break;
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {

            // A repeat count above zero means the key is being held down. Only those repeats are
            // consumed, so a single MENU or SEARCH press still reaches the activity.
            if ((event.getRepeatCount() > 0) && (KeyEvent.KEYCODE_MENU == event.getKeyCode())) {
                return true;
            } else if ((event.getRepeatCount() > 0) && (KeyEvent.KEYCODE_SEARCH == event.getKeyCode())) {
                return true;
            }

        } catch (Exception ex) {
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

}
