/*
 * Shows a three-tab group screen with a notice list, a member list and a group chat, and switches
 * tabs through a radio button bar. It also handles the volume keys itself on the music stream.
 * onCreate builds the tabs, hooks up the radio listener and only then stores the instance in the
 * static mGroup. That reference lets setResultCode set this activity's result from outside. The
 * activity also reports create, resume and pause to the static MainActivity instance.
 */
package com.cynolor.kgroup;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.CommonHelper;

public class Group extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioderGroup;
    private TabHost mHost;
    private AudioManager mAudioManager = null;
    /**
     * Assigned only at the end of onCreate and never cleared in this class, so it keeps pointing
     * at the most recently created instance.
     */
    static Group mGroup = null; 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group);
        // Called again in onResume, so the same state is set each time the screen returns to the
        // front.
        MainActivity.mMainActivity.setMediaPlayState(1);
        
        mHost = this.getTabHost();  
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mHost.addTab(mHost.newTabSpec("ONE")
                    .setIndicator("公告", getResources().getDrawable(R.drawable.btn_1516_1b))  
                    .setContent(new Intent(this, Notice.class)));  
        mHost.addTab(mHost.newTabSpec("TWO")
            .setIndicator("队员列表", getResources().getDrawable(R.drawable.btn_1516_1b))
            .setContent(new Intent(this, Member.class)));
      //用于结伴
        Intent intent = new Intent(this, GroupChat.class);
        // GroupChat is also given the extra From with value kgroup, which Notice and Member do not
        // get.
        intent.putExtra("From", "kgroup");
        mHost.addTab(mHost.newTabSpec("THREE")
            .setIndicator("结伴聊天", getResources().getDrawable(R.drawable.btn_1516_1b))
            .setContent(intent));
        radioderGroup = (RadioGroup)findViewById(R.id.main_radio);
        // The radio bar drives tab switching; onCheckedChanged maps each button id to a tab tag
        // added above.
        radioderGroup.setOnCheckedChangeListener(this);
        mGroup = this;
    }

    /**
     * Sets the result on the last created Group; before any onCreate, mGroup is null and the call
     * does nothing.
     */
    public static void setResultCode(int mode) {
        if (mGroup != null){
            mGroup.setResult(mode);
        }
    }  
  
    @Override  
    public void onCheckedChanged(RadioGroup group, int checkedId) {  
        // The tags ONE, TWO and THREE must match those passed to newTabSpec in onCreate; an
        // unknown id leaves the current tab unchanged.
        switch (checkedId) {  
        case R.id.radio_button0:  
            mHost.setCurrentTabByTag("ONE");  
            break;  
        case R.id.radio_button1:  
            mHost.setCurrentTabByTag("TWO");  
            break;  
        case R.id.radio_button2:  
            mHost.setCurrentTabByTag("THREE");  
            break;  
        default:  
            break;  
        }  
    }
    
    @Override
    protected void onPause() {
        
        // The foreground check runs before super.onPause; only when the app is no longer in the
        // foreground is the background action on MainActivity triggered.
        if (CommonHelper.isAppOnForeground(this) == false)
        {
            MainActivity.mMainActivity.appOnBackgroundAction();
        }
        
        super.onPause();
    }
    
    @Override
    protected void onResume() {
                
        MainActivity.mMainActivity.setMediaPlayState(1);
        super.onResume();
    }

    /**
     * Home and Mute are passed on to the default handling. Volume up and down are handled here
     * only on ACTION_DOWN, and only once the audio manager exists; their ACTION_UP events fall
     * through to the final else and go to super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        boolean bRet = false;
        
        if((KeyEvent.KEYCODE_HOME == event.getKeyCode()) || (KeyEvent.KEYCODE_MUTE == event.getKeyCode())) {

            bRet = super.dispatchKeyEvent(event);
                  
         }else if((KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode())&&
                 (event.getAction() == event.ACTION_DOWN) && (null != mAudioManager)) {

               // At the top of the range nothing changes, but the key is still consumed; for
               // example, with max 15 and current 15 no sound or UI is shown.
               int max  = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
               int current  = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
               if (max == current) {
          
              }else{
                   mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI );
                   mAudioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP,-1);
                  }
              
              // Returning true stops the default volume handling, so the system does not raise the
              // volume a second time.
              bRet = true;
              
         }else if((KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode())&&
                 (event.getAction()== event.ACTION_DOWN) && (null != mAudioManager)) {

               // At volume 0 the key is consumed silently; from 1 upward the stream drops one
               // step, with the volume UI and a sound effect.
               int current  = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
               if (0 == current) {
          
              }else{
                   mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI );
                   mAudioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN,-1);
                  }
              
              bRet = true;
              
         }else{
              bRet = super.dispatchKeyEvent(event);
          }
         
         return bRet;
    }
}
