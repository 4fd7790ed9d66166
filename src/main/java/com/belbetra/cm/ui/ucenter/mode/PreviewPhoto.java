/*
 * Lets the user pick one image from the system gallery and confirm it. onCreate opens the picker
 * at once. onActivityResult turns the chosen content Uri into a file path through the MediaStore
 * DATA column and shows the decoded bitmap. The confirm and cancel buttons then return that path
 * under KEY_USER_ID. picturePath is the state shared between the result callback and the buttons.
 * Cancel also reports RESULT_OK but with an empty path, so callers must tell the two apart by the
 * path value.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.base.BaseActivity;

public class PreviewPhoto extends BaseActivity{
    private Button btn_album_photo_confirm;//确定
    private Button btn_album_photo_cancel;// 取消
    private ImageView iv_album_pick_photo;// 相册图片
    /**
     * Starts as "". It is set to null at each OK result and stays null when the lookup finds no
     * row or column. Cancel resets it to "".
     */
    private String picturePath ="";
    
    public static final String KEY_USER_ID = "KEY_USER_ID";
    /**
     * Request code passed to the picker; onActivityResult does not compare it.
     */
    public static final int REQUEST_CODE = 333;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_album_pick);
        initDatas();
        initControls();
        // The picker opens as soon as the layout and buttons exist, so the user sees the gallery
        // before this screen.
        pickPhoto(REQUEST_CODE);
        
    }
    /*
     * 初始化界面控件
    */
    private void initControls() {
        iv_album_pick_photo = (ImageView) findViewById(R.id.album_pick_photo);
        btn_album_photo_confirm = (Button) findViewById(R.id.album_photo_confirm);
        btn_album_photo_cancel = (Button) findViewById(R.id.album_photo_cancel);
        
        btn_album_photo_confirm.setOnClickListener(new MyOnClickListener());
        btn_album_photo_cancel.setOnClickListener(new MyOnClickListener());
    }

    /*
     * 调用相册
     */
    protected void pickPhoto(int requestCode){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without a choice closes this screen without
        // calling setResult.
        if(resultCode == RESULT_CANCELED && data==null){
            /*退出*/
            finish();
            return ;
        }
        // Only an OK result loads an image. A cancel that still carries data falls through and
        // keeps the previous picture and path.
        if(resultCode == RESULT_OK){
            Uri resultUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getApplication().getContentResolver().query(resultUri, proj, null, null, null);
            // Cleared first, so a failed lookup blocks confirm instead of returning a path left
            // over from an earlier pick.
            picturePath = null;
            if (cursor != null) {
                try {
                    int columnIndex  = cursor.getColumnIndex(proj[0]);
                    // A negative index means the column is absent, and moveToFirst fails on an
                    // empty cursor; either way the path stays null.
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        picturePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
            iv_album_pick_photo.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }
    }
    
    private void initDatas() {
        
    }
        
    /*
     * 点击事件监听
    */
    private class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (v.getId()== R.id.album_photo_confirm) {
                // Confirm does nothing while the path is null. The initial "" passes this check,
                // so confirming before any pick returns an empty path.
                if(picturePath != null){
                    Intent intent = new Intent();  
                    intent.putExtra(KEY_USER_ID, picturePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }else if (v.getId()== R.id.album_photo_cancel) {
                // Cancel still sets RESULT_OK; the empty path is what marks it as cancelled.
                picturePath = "";
                Intent intent = new Intent();  
                intent.putExtra(KEY_USER_ID, picturePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        
    }
}
