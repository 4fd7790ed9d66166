/*
 * Configures third-party login, then wires three buttons so that each starts a login through a
 * different provider's support singleton, with its own anonymous ICldThirdSupportListener.
 * onCreate calls CldThirdSupportBase.init with the shared parameters before the layout is set, and
 * it stores the activity in mContext for the listeners to use. Results come back as callbacks. A
 * token is logged under the tLogin tag with a provider prefix, and notices about a missing client
 * app are shown as toasts. onActivityResult passes activity results on to the Sina support object
 * only.
 */
package com.belbetra.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.belbetra.thirdpartlogin.CldTencentSupport;
import com.belbetra.thirdpartlogin.CldThirdSupportBase;
import com.belbetra.thirdpartlogin.CldWeixinSupport;
import com.belbetra.thirdpartlogin.ICldThirdSupportListener;

public class MainActivity extends Activity {
    private Button btnQQ;
    private Button btnSina;
    private Button btnWeixin;
    private ImageView imageView1;
    private ImageView imageView2;
    
    /**
     * Holds this activity and is assigned in onCreate before any click listener can run; the QQ
     * listener casts it back to Activity, which holds because only this is ever stored here.
     */
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys and secrets are gathered into one parameter object and handed to init before the
        // layout is set, so the provider supports are configured before any button exists to start
        // a login.
        CldThirdSupportBase.CldThirdSupportParam param = new CldThirdSupportBase.CldThirdSupportParam();
        param.sinaAppKey = "YOUR_SINA_APP_KEY";
        param.weixinAppID = "YOUR_WEIXIN_APP_ID";
        param.weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";
        CldThirdSupportBase.init(param);
        
        setContentView(R.layout.activity_main);
        imageView1 = (ImageView) findViewById(R.id.FILL);
        imageView2 = (ImageView) findViewById(R.id.FUNCTION);
        mContext = this;
        btnSina = (Button)findViewById(R.id.ALT);
        btnSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sina login takes a plain Context; the token only reaches the log, while the
                // cancel, install-status and portrait callbacks do nothing.
                CldSinaSupport.getInstance().login(mContext, new ICldThirdSupportListener() {
                    @Override
                    public void onThirdLoginResult(String token) {
                        Log.d("tLogin", "sina:" + token);
                    }
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onInstallApp(boolean isInstall) {
                    }

                    @Override
                    public void onThirdLoginUserPortrait(String url, String userName) {
                    }
                    
                });
            }
        });
        btnQQ = (Button)findViewById(R.id.CENTER);
        btnQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Tencent login takes an Activity, so mContext is cast.
                CldTencentSupport.getInstance().login((Activity) mContext,new ICldThirdSupportListener() {

                    @Override
                    public void onThirdLoginResult(String string) {
                        Log.d("tLogin", "qq:" + string);
                        
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onInstallApp(boolean isInstall) {
                        // The notice is shown from whichever thread delivers this callback, and
                        // isInstall is not consulted.
                        Toast.makeText(getApplicationContext(), "您还没有下载QQ客户端哦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onThirdLoginUserPortrait(String url, String userName) {
                    }
                });
            }
        });
        btnWeixin = (Button)findViewById(R.id.CTRL);
        btnWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is needed here because a plain this inside the anonymous
                // listener would refer to the listener.
                CldWeixinSupport.getInstance().login(MainActivity.this, new ICldThirdSupportListener() {
                    @Override
                    public void onThirdLoginResult(String token) {
                        Log.d("tLogin", "wx:" + token);
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                    
                    @Override
                    public void onInstallApp(boolean isInstall) {
                        // Only a false isInstall triggers the notice; true does nothing.
                        if (!isInstall) {
                            // Posting through runOnUiThread shows the toast on the main thread
                            // even if this callback arrives on another thread.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "您还没有下载微信客户端哦", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onThirdLoginUserPortrait(String url, String userName) {
                        
                    }
                });
            }
        });

        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code goes to the Sina support unfiltered; the QQ and Weixin supports are
        // not given activity results here.
        CldSinaSupport.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
