/*
 * Drives a screen where a nine-character code is typed into three three-character edit boxes
 * through an on-screen button keyboard instead of the system soft keyboard. onInit runs
 * initKeyBoard first, which fills the button fields, and then initControls, whose focus and click
 * listeners call show5To8Key and showKeyboard and so need those fields. Each key press reaches
 * HMIOnCtrlClickListener, which passes the key's label to inputKcode to insert it into the focused
 * box. Every text change goes to CMOnTextChangedListener, which moves focus between boxes,
 * switches the keyboard between the 5-to-8 layout and the full layout, and writes the joined code
 * back to CM_Mode_M22.inputKcode. The positioning button checks the joined code, hands it to the
 * map view and then opens or returns to another mode.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 类描述：k码输入
 */
public class CM_Mode_M41 extends BaseHFModeFragment {

    /**
     * Widget ids are passed to HMIModeUtils.initControl and matched again in the switch statements
     * of both listeners, so each id must stay unique across the whole screen.
     */
    private static final int WIDGET_ID_BTN_BACK           = 1;
    private static final int WIDGET_ID_BTN_PASTE          = 2;
    private static final int WIDGET_ID_BTN_POSITIONING    = 3;
    /**
     * Ids of the three edit boxes; onTextChanged switches on them to tell which box changed.
     */
    private static final int WIDGET_ID_EDIT_KWORD_A        = 4;
    private static final int WIDGET_ID_EDIT_KWORDS_A       = 5;
    private static final int WIDGET_ID_EDIT_KWORDA_A       = 6;

    /**
     * Ids 7 to 16 belong to the digit keys and ids 17 to 42 to the letter keys; onClick maps each
     * one back to its button field.
     */
    private static final int WIDGET_ID_BTN_KEYBOARD_0       = 7;
    private static final int WIDGET_ID_BTN_KEYBOARD_1       = 8;
    private static final int WIDGET_ID_BTN_KEYBOARD_2       = 9;
    private static final int WIDGET_ID_BTN_KEYBOARD_3       = 10;
    private static final int WIDGET_ID_BTN_KEYBOARD_4       = 11;
    private static final int WIDGET_ID_BTN_KEYBOARD_5       = 12;
    private static final int WIDGET_ID_BTN_KEYBOARD_6       = 13;
    private static final int WIDGET_ID_BTN_KEYBOARD_7       = 14;
    private static final int WIDGET_ID_BTN_KEYBOARD_8       = 15;
    private static final int WIDGET_ID_BTN_KEYBOARD_9       = 16;
    
    /**
     * Letter key ids follow keyboard row order, Q to P, then A to L, then Z to M.
     */
    private static final int WIDGET_ID_BTN_KEYBOARD_Q       = 17;
    private static final int WIDGET_ID_BTN_KEYBOARD_W       = 18;
    private static final int WIDGET_ID_BTN_KEYBOARD_E       = 19;
    private static final int WIDGET_ID_BTN_KEYBOARD_R       = 20;
    private static final int WIDGET_ID_BTN_KEYBOARD_T       = 21;
    private static final int WIDGET_ID_BTN_KEYBOARD_Y       = 22;
    private static final int WIDGET_ID_BTN_KEYBOARD_U       = 23;
    private static final int WIDGET_ID_BTN_KEYBOARD_I       = 24;
    private static final int WIDGET_ID_BTN_KEYBOARD_O       = 25;
    private static final int WIDGET_ID_BTN_KEYBOARD_P       = 26;
    private static final int WIDGET_ID_BTN_KEYBOARD_A       = 27;
    private static final int WIDGET_ID_BTN_KEYBOARD_S       = 28;
    private static final int WIDGET_ID_BTN_KEYBOARD_D       = 29;
    private static final int WIDGET_ID_BTN_KEYBOARD_F       = 30;
    private static final int WIDGET_ID_BTN_KEYBOARD_G       = 31;
    private static final int WIDGET_ID_BTN_KEYBOARD_H       = 32;
    private static final int WIDGET_ID_BTN_KEYBOARD_J       = 33;
    private static final int WIDGET_ID_BTN_KEYBOARD_K       = 34;
    private static final int WIDGET_ID_BTN_KEYBOARD_L       = 35;
    private static final int WIDGET_ID_BTN_KEYBOARD_Z       = 36;
    private static final int WIDGET_ID_BTN_KEYBOARD_X       = 37;
    private static final int WIDGET_ID_BTN_KEYBOARD_C       = 38;
    private static final int WIDGET_ID_BTN_KEYBOARD_V       = 39;
    private static final int WIDGET_ID_BTN_KEYBOARD_B       = 40;
    private static final int WIDGET_ID_BTN_KEYBOARD_N       = 41;
    private static final int WIDGET_ID_BTN_KEYBOARD_M       = 42;
    
    /**
     * The delete key works on the focused box's caret rather than inserting a label.
     */
    private static final int WIDGET_ID_BTN_KEYBOARD_DELETE  = 43;
   
    /**
     * Holds characters 0 to 2 of the code, as shown by the substring(0, 3) split used when
     * prefilling and pasting.
     */
    private HFEditWidget edtKWord_a;
    /**
     * Holds characters 3 to 5 of the code.
     */
    private HFEditWidget edtlKWords_a;
    /**
     * Holds characters 6 to 8 of the code.
     */
    private HFEditWidget edtKWorda_a;
    /**
     * Scratch state shared by inputKcode and the delete branch of onClick: the box text to edit
     * and the caret offset inside it. Both keep their last values between calls.
     */
    private Editable editable;
    private int index;
    /**
     * Key button fields are filled by initKeyBoard; show5To8Key and showKeyboard enable them and
     * colour their text, and onClick reads their labels as the characters to insert.
     */
    private HFButtonWidget btnKeyboard0;
    private HFButtonWidget btnKeyboard1;
    private HFButtonWidget btnKeyboard2;
    private HFButtonWidget btnKeyboard3;
    private HFButtonWidget btnKeyboard4;
    private HFButtonWidget btnKeyboard5;
    private HFButtonWidget btnKeyboard6;
    private HFButtonWidget btnKeyboard7;
    private HFButtonWidget btnKeyboard8;
    private HFButtonWidget btnKeyboard9;
    private HFButtonWidget btnKeyboardQ;
    private HFButtonWidget btnKeyboardW;
    private HFButtonWidget btnKeyboardE;
    private HFButtonWidget btnKeyboardR;
    private HFButtonWidget btnKeyboardT;
    private HFButtonWidget btnKeyboardY;
    private HFButtonWidget btnKeyboardU;
    private HFButtonWidget btnKeyboardI;
    private HFButtonWidget btnKeyboardO;
    private HFButtonWidget btnKeyboardP;
    private HFButtonWidget btnKeyboardA;
    private HFButtonWidget btnKeyboardS;
    private HFButtonWidget btnKeyboardD;
    private HFButtonWidget btnKeyboardF;
    private HFButtonWidget btnKeyboardG;
    private HFButtonWidget btnKeyboardH;
    private HFButtonWidget btnKeyboardJ;
    private HFButtonWidget btnKeyboardK;
    private HFButtonWidget btnKeyboardL;
    private HFButtonWidget btnKeyboardZ;
    private HFButtonWidget btnKeyboardX;
    private HFButtonWidget btnKeyboardC;
    private HFButtonWidget btnKeyboardV;
    private HFButtonWidget btnKeyboardB;
    private HFButtonWidget btnKeyboardN;
    private HFButtonWidget btnKeyboardM;
    private HFButtonWidget btnDelete;
    /**
     * Map view taken from the system environment in initControls; the positioning button calls
     * setCursorMode and setCenterByKCode on it.
     */
    private HPMapView      mapView;
    /**
     * Shared global state; the positioning button resets its current position and sets
     * fromModeName before leaving the screen.
     */
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    /**
     * Set in initControls and used there only to reach hmiGvp and mapView.
     */
    private HPSysEnv sysEnv = null;

    @Override
    protected String getModeName() {
        // Names the layout whose widgets are looked up by name in initKeyBoard and initControls.
        return "M41.lay";
    }

    @Override
    protected boolean onInit() {
        // initKeyBoard must run first, because initControls may call show5To8Key, which uses every
        // button field.
        initKeyBoard();
        initControls();
        
        return true;
    }

    private void initControls() {
        // sysEnv, hmiGvp and mapView are all read from the same environment object.
        sysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        mapView = sysEnv.getMapView();
        
        // The label is cast without a null check, so the layout must contain a widget named
        // lblK_Yards.
        HFLabelWidget lblK_Yards = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblK_Yards");
        lblK_Yards.setText(CM_Mode_M22.titleName);
        // One listener instance serves the back, paste, positioning, keyboard and delete buttons
        // and the edit boxes; it dispatches on the sender's id.
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        // initControl returns the bound widget, which is kept so later code can read and change
        // the box's text, focus and cursor.
        edtKWord_a = (HFEditWidget) HMIModeUtils.initControl(WIDGET_ID_EDIT_KWORD_A, this, "edtKWord_a", listener, true, true);
        edtlKWords_a=(HFEditWidget) HMIModeUtils.initControl(WIDGET_ID_EDIT_KWORDS_A, this, "edtlKWords_a", listener, true, true);
        edtKWorda_a=(HFEditWidget) HMIModeUtils.initControl(WIDGET_ID_EDIT_KWORDA_A, this, "edtKWorda_a", listener, true, true);
        
        // setShowSoftInputOnFocus(false) is called through reflection on each underlying EditText,
        // so focusing a box does not bring up the system keyboard and input comes only from the
        // on-screen buttons.
        Class<EditText> cls = EditText.class; 
        try { 
            Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class }); 
            setShowSoftInputOnFocus.setAccessible(false); 
            // The same Method object is invoked once for each of the three boxes.
            setShowSoftInputOnFocus.invoke((EditText)edtKWord_a.getObject(), new Object[] { Boolean.valueOf(false) }); 
            
            setShowSoftInputOnFocus.invoke((EditText)edtlKWords_a.getObject(), new Object[] { Boolean.valueOf(false) }); 
            setShowSoftInputOnFocus.invoke((EditText)edtKWorda_a.getObject(), new Object[] { Boolean.valueOf(false) }); 
            // 设置EditText的光标样式
            edtKWord_a.setCursorResource(R.drawable.input_cursor);
            // These cursor calls sit inside the try, so if the reflective lookup or call throws,
            // the custom cursor drawable is not applied to any box that has not yet got it.
            edtKWorda_a.setCursorResource(R.drawable.input_cursor);
            edtlKWords_a.setCursorResource(R.drawable.input_cursor);
            
        } catch (NoSuchMethodException e) { 
            // Each reflection failure is only printed; setup continues with the remaining
            // controls.
            e.printStackTrace(); 
        } catch (IllegalArgumentException e) { 
            e.printStackTrace(); 
        } catch (IllegalAccessException e) { 
            e.printStackTrace(); 
        } catch (InvocationTargetException e) { 
            e.printStackTrace(); 
        }
        
        // The paste button starts enabled only when a non-empty string is stored under
        // copyKCodeContent; the paste handler itself accepts only strings of nine or more
        // characters.
        HMIModeUtils.initControl(WIDGET_ID_BTN_PASTE, this, "btnPaste", listener);
        HMIModeUtils.initControl(WIDGET_ID_BTN_POSITIONING, this, "btnPositioning", listener, true, false);
        // Defaults to the empty string, so a missing setting leaves paste disabled.
        String copyContent = CldSetting.getString("copyKCodeContent", "");//复制粘贴
        HFButtonWidget pasteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_PASTE);
        if (copyContent != null && copyContent.length() > 0) {
            if (pasteBtn != null) {
                pasteBtn.setEnabled(true);
            }
        } else {
            if (pasteBtn != null) {
                pasteBtn.setEnabled(false);
            }
        }
        
        // Digit keys are bound in order 0 to 9 with ids 7 to 16, all with the same flags.
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_0, this, "btnKeyboard0", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_1, this, "btnKeyboard1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_2, this, "btnKeyboard2", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_3, this, "btnKeyboard3", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_4, this, "btnKeyboard4", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_5, this, "btnKeyboard5", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_6, this, "btnKeyboard6", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_7, this, "btnKeyboard7", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_8, this, "btnKeyboard8", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_9, this, "btnKeyboard9", listener, true, true);
        
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_Q, this, "btnKeyboardQ", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_W, this, "btnKeyboardW", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_E, this, "btnKeyboardE", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_R, this, "btnKeyboardR", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_T, this, "btnKeyboardT", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_Y, this, "btnKeyboardY", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_U, this, "btnKeyboardU", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_I, this, "btnKeyboardI", listener, true, true);
        // Only the O and L keys, like the positioning button, pass false as the last flag; the
        // same two keys are left disabled by showKeyboard.
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_O, this, "btnKeyboardO", listener, true, false);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_P, this, "btnKeyboardP", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_A, this, "btnKeyboardA", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_S, this, "btnKeyboardS", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_D, this, "btnKeyboardD", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_F, this, "btnKeyboardF", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_G, this, "btnKeyboardG", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_H, this, "btnKeyboardH", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_J, this, "btnKeyboardJ", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_K, this, "btnKeyboardK", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_L, this, "btnKeyboardL", listener, true, false);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_Z, this, "btnKeyboardZ", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_X, this, "btnKeyboardX", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_C, this, "btnKeyboardC", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_V, this, "btnKeyboardV", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_B, this, "btnKeyboardB", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_N, this, "btnKeyboardN", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_M, this, "btnKeyboardM", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KEYBOARD_DELETE, this, "btnDelete", listener, true, true);
        
        // Each box gets its own text-change listener instance, but all of them share one switch on
        // the sender id, so the focus moves between boxes live in CMOnTextChangedListener.
        HMIModeUtils.initEdit(WIDGET_ID_EDIT_KWORD_A, this, "edtKWord_a", new CMOnTextChangedListener());
        HMIModeUtils.initEdit(WIDGET_ID_EDIT_KWORDS_A, this, "edtlKWords_a", new CMOnTextChangedListener());
        HMIModeUtils.initEdit(WIDGET_ID_EDIT_KWORDA_A, this, "edtKWorda_a", new CMOnTextChangedListener());
        ((EditText)edtKWord_a.getObject()).requestFocus();
        
        // A code kept from an earlier visit is restored only when it has at least nine characters,
        // split three-three-three; for example "567abcdef" gives "567", "abc" and "def", and any
        // characters after the ninth are dropped.
        String strKcode= CM_Mode_M22.inputKcode;
        if(strKcode!=null && strKcode.length()>=9)
        {
            if(edtKWorda_a!=null && strKcode!=null)
            {
                if(edtKWord_a!=null && edtlKWords_a!=null)
                {
                    // Focus is cleared after filling, so no box is focused until the user touches
                    // one.
                    edtKWord_a.setText(strKcode.substring(0, 3));
                    edtlKWords_a.setText(strKcode.substring(3,6));
                    edtKWorda_a.setText(strKcode.substring(6, 9));
                    ((EditText)edtKWord_a.getObject()).clearFocus();
                    ((EditText)edtlKWords_a.getObject()).clearFocus();
                    ((EditText)edtKWorda_a.getObject()).clearFocus();
                }
                // A restored nine-character code is ready to locate at once, so the positioning
                // button is enabled without waiting for a text change.
                HFButtonWidget positionBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_POSITIONING);
                if (positionBtn != null) {
                    positionBtn.setEnabled(true);
                }
            }
        }
        // 光标在kcode头以第一位
       int index=  ((EditText)edtKWord_a.getObject()).getSelectionStart();
       // With the caret at the start of a focused first box, only keys 5 to 8 are offered, because
       // the positioning check needs the code's first character to be 5, 6, 7 or 8.
       if(index==0 && edtKWord_a.getObject().isFocused())
       {
           // 显示5到8
           show5To8Key();
       }
       
        // 取消输入法
        hideKeyBoard((EditText)edtKWord_a.getObject());
        // hideKeyBoard installs a touch handler on each box, which together with the reflective
        // call above keeps the system keyboard away when a box is touched.
        hideKeyBoard((EditText)edtlKWords_a.getObject());
        hideKeyBoard((EditText)edtKWorda_a.getObject());
        
        // kcode 输入框焦点变化监听
        edtKWord_a.getObject().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            // Gaining focus on the first box shows only its cursor and picks the layout: the
            // 5-to-8 keys when the box is empty, the full keyboard otherwise.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does nothing here; the box that gains focus resets all three
                // cursors.
                if(hasFocus)
                {
                    // 显示光标
                    setCursorsVisiablity(true,false,false);
                    // 显示5到8
                    if(edtKWord_a.getText().length() == 0){
                        show5To8Key();
                    }else{
                        showKeyboard();
                    }
                                      
                }
            }
        });
        
        // lkcode 输入框焦点变化监听
        edtlKWords_a.getObject().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            // Gaining focus on the second box shows only its cursor and always the full keyboard,
            // since only the first character is limited to 5 to 8.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    // 显示光标
                    setCursorsVisiablity(false,true,false);
                    // 显示全部
                    showKeyboard();
                }
            }
        });
        
        // kcyde 输入框焦点变化监听
        edtKWorda_a.getObject().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            // Gaining focus on the third box shows only its cursor and the full keyboard.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    // 显示光标
                    setCursorsVisiablity(false,false,true);
                    // 显示全部
                    showKeyboard();
                }
            }
        });
        
        // 第一位输入框有值时才显示全部，否则只显示5到8
        edtKWord_a.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
            
            // A click on the first box restores the 5-to-8 layout when the box is not full and the
            // caret is at its start; for example "56" with the caret at 0 gives the 5-to-8 keys,
            // while "567" with the caret at 0 gives the full keyboard because the box is already
            // full.
            @Override
            public void onClick(HFBaseWidget sender) {
                // The caret position is read after the click's own touch handling, which
                // hideKeyBoard ends by moving the caret to the end of the text.
                if(edtKWord_a.getText().length() < 3 && ((TextView)edtKWord_a.getObject()).getSelectionStart() == 0){
                    show5To8Key();
                }else{
                    showKeyboard();
                }
            }
        });
    }
    
    /**
     * Makes the caret visible only in the boxes whose flag is true; the focus listeners pass
     * exactly one true so that a single box shows a caret.
     */
    protected void setCursorsVisiablity(boolean kWordVisible,boolean kWordsVisible,boolean kWordaVisible) {
        ((EditText)edtKWord_a.getObject()).setCursorVisible(kWordVisible);
        ((EditText)edtlKWords_a.getObject()).setCursorVisible(kWordsVisible);
        ((EditText)edtKWorda_a.getObject()).setCursorVisible(kWordaVisible);
    }

    /**
     * Replaces the box's touch handling: the touch is passed to the EditText's own handler while
     * its input type is TYPE_NULL, so focus and selection update without asking for soft input,
     * and the original input type is then restored.
     */
    private void hideKeyBoard(final EditText editText){
        
       editText.setOnTouchListener(new View.OnTouchListener() {

           @Override
           public boolean onTouch(View v, MotionEvent event) {
               // The original input type is saved so the box keeps its normal input settings after
               // each touch.
               int inType = editText.getInputType();// backup the input type
               // With TYPE_NULL the EditText does not request the soft keyboard while it handles
               // the touch.
               editText.setInputType(InputType.TYPE_NULL); // disable soft input
               // The EditText's own handler still runs, so touches still move focus into the box
               // and fire the focus listeners.
               editText.onTouchEvent(event); // call native handler
               editText.setInputType(inType);// restore input type
               // The caret is always moved to the end of the text after a touch, so a following
               // key press appends and delete removes the last character.
               editText.setSelection(editText.getText().length());
               // Returning true consumes the touch, so no other touch handling runs after this
               // one.
               return true; // consume touch event
           }
       });
    }
    /**
     * Looks up each key button by its layout name; the casts assume every named widget exists and
     * is a button, and the fields are used without null checks afterwards.
     */
    private void initKeyBoard() {
        btnKeyboard0= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard0");
        btnKeyboard1= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard1");
        btnKeyboard2= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard2");
        btnKeyboard3= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard3");
        btnKeyboard4= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard4");
        btnKeyboard5= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard5");
        btnKeyboard6= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard6");
        btnKeyboard7= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard7");
        btnKeyboard8= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard8");
        btnKeyboard9= (HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboard9");
        btnKeyboardQ=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardQ");
        btnKeyboardW=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardW");
        btnKeyboardE=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardE");
        btnKeyboardR=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardR");
        btnKeyboardT=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardT");
        btnKeyboardY=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardY");
        btnKeyboardU=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardU");
        btnKeyboardI=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardI");
        btnKeyboardO=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardO");
        btnKeyboardP=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardP");
        btnKeyboardA=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardA");
        btnKeyboardS=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardS");
        btnKeyboardD=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardD");
        btnKeyboardF=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardF");
        btnKeyboardG=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardG");
        btnKeyboardH=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardH");
        btnKeyboardJ=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardJ");
        btnKeyboardK=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardK");
        btnKeyboardL=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardL");
        btnKeyboardZ=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardZ");
        btnKeyboardX=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardX");
        btnKeyboardC=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardC");
        btnKeyboardV=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardV");
        btnKeyboardB=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardB");
        btnKeyboardN=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardN");
        btnKeyboardM=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnKeyboardM");
        btnDelete=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnDelete");
    }
    
    /**
     * Inserts one lower-cased key into the focused box at its caret while that box holds fewer
     * than three characters. When the focused first or second box is already full, the key goes to
     * position 0 of the next box if that box has room. A full third box ignores the key, and
     * nothing is inserted if no box has focus. For example, with the first box focused and holding
     * "567" and the second box empty, pressing A puts "a" into the second box.
     */
    private  void inputKcode(String key)
    {
        //edtKWord_a 输入
        if(edtKWord_a.getObject().isFocused())
        {
            // Only a box with fewer than three characters accepts the key at its caret, which
            // keeps each box to three characters.
            if(edtKWord_a.getText().length()>-1 && edtKWord_a.getText().length()<3)
            {
            index = ((TextView)edtKWord_a.getObject()).getSelectionStart();
            editable = (Editable)((TextView)edtKWord_a.getObject()).getText();
            editable.insert(index,key.toLowerCase());
            }
            else if(edtlKWords_a.getText().length()>-1 && edtlKWords_a.getText().length()<3)
            {
                // The spill-over goes into the next box through its Editable without moving focus
                // there; CMOnTextChangedListener handles any focus change that follows.
                editable = (Editable)((TextView)edtlKWords_a.getObject()).getText();
                editable.insert(0,key.toLowerCase());
            }
           
        }
        else if(edtlKWords_a.getObject().isFocused())
        {
            // The second box follows the same rule: insert at its caret while it holds fewer than
            // three characters, otherwise spill into the start of the third box.
            if(edtlKWords_a.getText().length()>-1 && edtlKWords_a.getText().length()<3)
            {
               index = ((TextView)edtlKWords_a.getObject()).getSelectionStart();
               editable = (Editable)((TextView)edtlKWords_a.getObject()).getText();
               editable.insert(index,key.toLowerCase());
            }
            else if(edtKWorda_a.getText().length()>-1 && edtKWorda_a.getText().length()<3)
            {
               // A key that spills from the second box lands at position 0 of the third box.
               editable = (Editable)((TextView)edtKWorda_a.getObject()).getText();
               editable.insert(0,key.toLowerCase());
            }
        }
        else if(edtKWorda_a.getObject().isFocused())
        {
           // The third box is the last one, so a key pressed while it is full is dropped.
           if(edtKWorda_a.getText().length()>-1 && edtKWorda_a.getText().length()<3)
           {
               index = ((TextView)edtKWorda_a.getObject()).getSelectionStart();
               editable = (Editable)((TextView)edtKWorda_a.getObject()).getText();
               editable.insert(index,key.toLowerCase());
           }
        }
    }
    /**
     * 只显示5-8
     */
    private void show5To8Key(){
        // Enables only keys 5, 6, 7, 8 and delete, and greys the text of every other key; the
        // coloured state list is applied only to the four enabled digits.
        btnKeyboard0.setEnabled(false);
        btnKeyboard1.setEnabled(false);
        btnKeyboard2.setEnabled(false);
        btnKeyboard3.setEnabled(false);
        btnKeyboard4.setEnabled(false);
        btnKeyboard5.setEnabled(true);
        btnKeyboard6.setEnabled(true);
        btnKeyboard7.setEnabled(true);
        btnKeyboard8.setEnabled(true);
        // Keys 0 to 4 and 9 are disabled here, which matches the positioning check that requires
        // the first character to be one of 5678.
        btnKeyboard9.setEnabled(false);
        
        btnKeyboardQ.setEnabled(false);
        btnKeyboardW.setEnabled(false);
        btnKeyboardE.setEnabled(false);
        btnKeyboardR.setEnabled(false);
        btnKeyboardT.setEnabled(false);
        btnKeyboardY.setEnabled(false);
        btnKeyboardU.setEnabled(false);
        btnKeyboardI.setEnabled(false);
        btnKeyboardO.setEnabled(false);
        btnKeyboardP.setEnabled(false);
        
        btnKeyboardA.setEnabled(false);
        btnKeyboardS.setEnabled(false);
        btnKeyboardD.setEnabled(false);
        btnKeyboardF.setEnabled(false);
        btnKeyboardG.setEnabled(false);
        btnKeyboardH.setEnabled(false);
        btnKeyboardJ.setEnabled(false);
        btnKeyboardK.setEnabled(false);
        btnKeyboardL.setEnabled(false);

        btnKeyboardZ.setEnabled(false);
        btnKeyboardX.setEnabled(false);
        btnKeyboardC.setEnabled(false);
        btnKeyboardV.setEnabled(false);
        btnKeyboardB.setEnabled(false);
        btnKeyboardN.setEnabled(false);
        btnKeyboardM.setEnabled(false);
        
        // Delete stays enabled in both layouts, so a wrong first character can always be removed.
        btnDelete.setEnabled(true);
        
        ((Button)btnKeyboard0.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboard1.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboard2.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboard3.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboard4.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboard5.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard6.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard7.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard8.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard9.getObject()).setTextColor(Color.GRAY);
        
        ((Button)btnKeyboardQ.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardW.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardE.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardR.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardT.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardY.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardU.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardI.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardO.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardP.getObject()).setTextColor(Color.GRAY);
        
        ((Button)btnKeyboardA.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardS.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardD.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardF.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardG.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardH.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardJ.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardK.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardL.getObject()).setTextColor(Color.GRAY);

        ((Button)btnKeyboardZ.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardX.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardC.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardV.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardB.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardN.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardM.getObject()).setTextColor(Color.GRAY);
    }
    /**
     * 显示全部英文
     */
    private void showKeyboard() {
        // Enables every key except O and L, which stay disabled with grey text; the positioning
        // check also rejects codes containing l or o.
        btnKeyboard0.setEnabled(true);
        btnKeyboard1.setEnabled(true);
        btnKeyboard2.setEnabled(true);
        btnKeyboard3.setEnabled(true);
        btnKeyboard4.setEnabled(true);
        btnKeyboard5.setEnabled(true);
        btnKeyboard6.setEnabled(true);
        btnKeyboard7.setEnabled(true);
        btnKeyboard8.setEnabled(true);
        btnKeyboard9.setEnabled(true);
        
        btnKeyboardQ.setEnabled(true);
        btnKeyboardW.setEnabled(true);
        btnKeyboardE.setEnabled(true);
        btnKeyboardR.setEnabled(true);
        btnKeyboardT.setEnabled(true);
        btnKeyboardY.setEnabled(true);
        btnKeyboardU.setEnabled(true);
        btnKeyboardI.setEnabled(true);
        // O is left disabled even in the full layout.
        btnKeyboardO.setEnabled(false);
        btnKeyboardP.setEnabled(true);
        
        btnKeyboardA.setEnabled(true);
        btnKeyboardS.setEnabled(true);
        btnKeyboardD.setEnabled(true);
        btnKeyboardF.setEnabled(true);
        btnKeyboardG.setEnabled(true);
        btnKeyboardH.setEnabled(true);
        btnKeyboardJ.setEnabled(true);
        btnKeyboardK.setEnabled(true);
        btnKeyboardL.setEnabled(false);

        btnKeyboardZ.setEnabled(true);
        btnKeyboardX.setEnabled(true);
        btnKeyboardC.setEnabled(true);
        btnKeyboardV.setEnabled(true);
        btnKeyboardB.setEnabled(true);
        btnKeyboardN.setEnabled(true);
        btnKeyboardM.setEnabled(true);
        
        // After this the colour state list is set on every enabled key and plain grey on O and L,
        // as the two layouts must keep matching enabled state and colour.
        btnDelete.setEnabled(true);
        
        ((Button)btnKeyboard0.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard1.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard2.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard3.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard4.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard5.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard6.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard7.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard8.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboard9.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        
        ((Button)btnKeyboardQ.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardW.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardE.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardR.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardT.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardY.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardU.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardI.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardO.getObject()).setTextColor(Color.GRAY);
        ((Button)btnKeyboardP.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        
        ((Button)btnKeyboardA.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardS.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardD.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardF.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardG.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardH.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardJ.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardK.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardL.getObject()).setTextColor(Color.GRAY);

        ((Button)btnKeyboardZ.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardX.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardC.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardV.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardB.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardN.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
        ((Button)btnKeyboardM.getObject()).setTextColor(getActivity().getResources().getColorStateList(R.drawable.kcode_keyboard_bg));
    }

    /**
     * Runs after every change in any of the three boxes: it picks the layout and focus for the
     * changed box, then recounts all three boxes to set the positioning button and writes the
     * joined code to CM_Mode_M22.inputKcode.
     */
    protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {

        @Override
        public void onTextChanged(HFEditWidget sender, Editable s) {
            // Length of the box that changed; the second and third cases read the box texts
            // directly instead.
            int length = s.toString().length();
            switch (sender.getId()) {
                // First box: any text gives the full keyboard and an empty box gives the 5-to-8
                // keys. Focus stays here until the box holds three characters and then moves to
                // the second box, for example at the third key of "567".
                case WIDGET_ID_EDIT_KWORD_A:
                    if(length>0)
                    {
                        showKeyboard();
                    }else{
                        show5To8Key();
                    }
                    // Moving focus to the second box fires its focus listener, which shows the
                    // full keyboard and its cursor.
                    if(length<3)
                        ((EditText)edtKWord_a.getObject()).requestFocus();
                    else
                        ((EditText)edtlKWords_a.getObject()).requestFocus(); 
                    
                    // Run again after the focus change, so a box that is not full with the caret
                    // at its start ends on the 5-to-8 layout even though the first check gave the
                    // full keyboard.
                    if(length<3 && ((EditText)edtKWord_a.getObject()).getSelectionStart() == 0){
                        show5To8Key();
                    }
                    break;
                // Second box: when it becomes empty, focus returns to the end of the first box if
                // that box has text; a partly filled box keeps focus; a full box passes focus on
                // to the third box.
                case WIDGET_ID_EDIT_KWORDS_A:
                    if(edtlKWords_a.getText().toString().length()<3)
                    {    
                        // Focus is first placed on the emptied second box and then moved to the
                        // first box only when that box is not empty.
                        if(edtlKWords_a.getText().toString().length()==0)
                        {
                            ((EditText)edtlKWords_a.getObject()).requestFocus();
                            // Setting the caret to the first box's length lets the next delete
                            // remove its last character.
                            if(edtKWord_a.getText().toString().length()>0) 
                            {
                                ((EditText)edtKWord_a.getObject()).requestFocus();
                                edtKWord_a.setCursorPosition(edtKWord_a.getText().toString().length());
                            }
                        }
                        else
                            ((EditText)edtlKWords_a.getObject()).requestFocus();
                        
                    }
                    else if(edtlKWords_a.getText().toString().length()>=3)
                    {
                        ((EditText)edtKWorda_a.getObject()).requestFocus();
                    }
                    break;
                // Third box: the chosen branch depends first on how full the earlier boxes are. If
                // the first box is not full, a full third box sends focus to the first box; if the
                // first box is full and the second is not, a full third box sends focus to the
                // second. If both earlier boxes are full, an empty third box returns focus to the
                // end of the second box, a partly filled one keeps focus, and a full one hides the
                // system soft keyboard for all three boxes.
                case WIDGET_ID_EDIT_KWORDA_A:
                    // In this branch the first box is not full, so the gap to fill is in the first
                    // box.
                    if(edtKWord_a.getText().toString().length()<3)
                    {
                        // With the third box full and the first box not full, focus jumps to the
                        // first box.
                        if(edtKWorda_a.getText().toString().length()>=3)
                            ((EditText)edtKWord_a.getObject()).requestFocus();
                        // An emptied third box returns focus to the end of the second box when
                        // that box has text.
                        if(edtKWorda_a.getText().toString().length()==0)
                        {
                           if(edtlKWords_a.getText().toString().length()>0)
                           {
                               ((EditText)edtlKWords_a.getObject()).requestFocus();
                               edtlKWords_a.setCursorPosition(edtlKWords_a.getText().toString().length());
                           }
                           else  if(edtKWorda_a.getText().toString().length()>0)
                           {
                               ((EditText)edtKWorda_a.getObject()).requestFocus();
                               edtKWorda_a.setCursorPosition(edtKWorda_a.getText().toString().length());
                           }
                        }
                    }
                    else if(edtlKWords_a.getText().toString().length()<3)
                    {
                        // The third box is full while the second box is not, so focus goes to the
                        // second box.
                        if(edtKWorda_a.getText().toString().length()>=3)
                        {
                            ((EditText)edtlKWords_a.getObject()).requestFocus();
                        }
                    }
                    else if(edtKWorda_a.getText().toString().length()<3)
                    {
                        // Both earlier boxes are full here, so an emptied third box steps back to
                        // the end of the second box.
                        if(edtKWorda_a.getText().toString().length()==0)
                        {
                           if(edtlKWords_a.getText().toString().length()>0)
                           {
                               ((EditText)edtlKWords_a.getObject()).requestFocus();
                               edtlKWords_a.setCursorPosition(edtlKWords_a.getText().toString().length());
                           }
                           else
                           {
                              ((EditText)edtKWord_a.getObject()).requestFocus();
                              edtKWord_a.setCursorPosition(edtKWord_a.getText().toString().length());
                           }
                        }else {
                            ((EditText) edtKWorda_a.getObject()).requestFocus();
                        }
                    }else{
                        //Hide Keyboard
                        if(getActivity() != null){
                            // All three boxes are full at this point, so the soft keyboard is
                            // hidden for the window of each box; getActivity is checked first
                            // because it can be null once the fragment is detached.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
                            imm.hideSoftInputFromWindow(((EditText)edtKWord_a.getObject()).getWindowToken(), 0);                       
                            imm.hideSoftInputFromWindow(((EditText)edtlKWords_a.getObject()).getWindowToken(), 0);   
                            imm.hideSoftInputFromWindow(((EditText)edtKWorda_a.getObject()).getWindowToken(), 0);   
                        }
                    }  
                    break;
                default:
                    break;
            }
            
            // After every change, whichever box changed, the positioning button is enabled only
            // when the three boxes together hold nine or more characters, for example 3 + 3 + 3.
            HFButtonWidget positionBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(CM_Mode_M41.this,
                    WIDGET_ID_BTN_POSITIONING);
            // The total counts untrimmed lengths, so spaces count here; the positioning handler
            // removes spaces before its exact-length check.
            int length_ = edtKWord_a.getText().toString().length()+edtlKWords_a.getText().toString().length()+edtKWorda_a.getText().toString().length();
            if (positionBtn != null) {
                if (length_ >= 9) {
                    positionBtn.setEnabled(true);
                } else 
                    positionBtn.setEnabled(false);
            }
            // The trimmed joined code is stored on CM_Mode_M22, which is where initControls reads
            // it back to prefill the boxes on the next visit.
            CM_Mode_M22.inputKcode = edtKWord_a.getText().toString().trim() + edtlKWords_a.getText().toString().trim()
                    + edtKWorda_a.getText().toString().trim();

        }
    }
   
    /**
     * Routes every button press by widget id: back, paste, positioning, the 36 character keys and
     * delete.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    // Leaves this screen without changing the stored code.
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_PASTE:
                    // The stored copy is read again at click time, and only strings of at least
                    // nine characters are pasted, split three-three-three like the prefill; a
                    // shorter string leaves the boxes unchanged.
                    String txtKCode = CldSetting.getString("copyKCodeContent", "");
                    if (txtKCode != null && txtKCode.length() >= 9) {
                        if (edtKWorda_a == null) {
                            break;
                        }
                        // After filling, focus is cleared from all three boxes and the positioning
                        // button is enabled directly.
                        if (edtKWord_a != null && edtlKWords_a != null) {
                            edtKWord_a.setText(txtKCode.substring(0, 3));
                            edtlKWords_a.setText(txtKCode.substring(3, 6));
                            edtKWorda_a.setText(txtKCode.substring(6, 9));
                            ((EditText)edtKWord_a.getObject()).clearFocus();
                            ((EditText)edtlKWords_a.getObject()).clearFocus();
                            ((EditText)edtKWorda_a.getObject()).clearFocus();
                        }
                        HFButtonWidget positionBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(CM_Mode_M41.this,
                                WIDGET_ID_BTN_POSITIONING);
                        if (positionBtn != null) {
                            positionBtn.setEnabled(true);
                        }
                    }
                    break;
                // Joins the three boxes, removes spaces, and needs exactly nine characters. It
                // then sets cursor mode 1 and calls setCenterByKCode(1, kcode), treating a return
                // of 0 as success. The first-character and l/o checks run after that call and
                // decide only whether to show a message or leave the screen.
                case WIDGET_ID_BTN_POSITIONING:
                    // Any missing box ends the handler with no message.
                    if (edtKWord_a == null || edtlKWords_a == null || edtKWorda_a == null)
                        break;
                    // The raw box texts are joined here, unlike the trimmed value stored by the
                    // text listener.
                    String kcode = edtKWord_a.getText().toString() + edtlKWords_a.getText().toString()
                    + edtKWorda_a.getText().toString();
                    // Every space is removed before the length check, so "567 abcdef" becomes the
                    // nine characters "567abcdef".
                    if (kcode.contains(" ")) {
                        kcode = kcode.replace(" ", "");
                    }
                    // Exactly nine characters are needed; eight or ten both lead to the same error
                    // dialog as a failed centring call.
                    if(kcode.length()==9){
                        // The cursor mode is set before the centring call on every attempt that
                        // reaches this point.
                        mapView.setCursorMode(1);
                        int setCenterRet = mapView.setCenterByKCode(1, kcode);
                        // Only a return of 0 counts as success; any other value shows the generic
                        // error dialog.
                        if (setCenterRet == 0) {
                            // content is the first character as a one-character string, so indexOf
                            // succeeds only for 5, 6, 7 or 8; for example "7ab…" gives "7", found
                            // at index 2.
                            String content = new StringBuilder().append(kcode.charAt(0)).toString();
                            if ("5678".indexOf(content) != -1) {
                                // Both cases of l and o are rejected, although inputKcode inserts
                                // only lower-case characters.
                                if (kcode.contains("l") || kcode.contains("L") || kcode.contains("o") || kcode.contains("O")) {
                                    HFModesManager.showDialog("输入的k码不能含有l或o", null, null);

                                } else {
                                    // The current position is cleared and position set to -1
                                    // before opening the next mode.
                                    hmiGvp.currentPosition.setX(0);
                                    hmiGvp.currentPosition.setY(0);
                                    hmiGvp.position = -1;
                                    // This intent is used only on the A1 route; the other routes
                                    // create or return to modes by class or name.
                                    Intent intent=new Intent();
                                    // The route follows CM_Mode_M22.fromMode. A1 creates CldModeB1
                                    // with extra fromMode set to "M22"; B1 sets fromModeName to
                                    // "M22" and returns to B1; B2 sets fromModeName and creates
                                    // CldModeB1. Any other non-empty value leaves the screen as it
                                    // is.
                                    if(CM_Mode_M22.fromMode!=null && CM_Mode_M22.fromMode.length()>0)
                                    { 
                                        if(CM_Mode_M22.fromMode.equals("A1"))
                                        {
                                            intent.setClass(getActivity(), CldModeB1.class);
                                            intent.putExtra("fromMode", "M22");
                                            HFModesManager.createMode(intent,0);
                                        }
                                        else if(CM_Mode_M22.fromMode.equals("B1"))
                                        {
                                            
                                            hmiGvp.fromModeName = "M22";
                                            HFModesManager.returnToMode("B1");
                                        }
                                        else if(CM_Mode_M22.fromMode.equals("B2"))
                                        {
                                            hmiGvp.fromModeName = "M22";
                                            HFModesManager.createMode(CldModeB1.class);
                                        }
                                    }
                                    else
                                    {
                                        // With no source mode recorded, the handler behaves like
                                        // the B2 route.
                                        hmiGvp.fromModeName = "M22";
                                        HFModesManager.createMode(CldModeB1.class);
                                    }
                                }
                            } else {
                                // A successfully centred code whose first character is not 5 to 8
                                // stays on this screen and shows this message.
                                HFModesManager.showDialog("输入的k码第一位要为5到8,请输入正确的k码", null, null);
                            }
                        } else {
                            // A failed centring call gets the same message as a wrong length.
                            HFModesManager.showDialog("输入k码有误。", null, null);
                        }
                    }else{
                        // Shown when the joined code without spaces is not exactly nine characters
                        // long.
                        HFModesManager.showDialog("输入k码有误。", null, null);
                    }
                    break;
                // Each key sends its own trimmed label, so the character inserted is whatever the
                // button shows, lower-cased by inputKcode.
                case WIDGET_ID_BTN_KEYBOARD_0:
                    inputKcode(btnKeyboard0.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_1:
                    inputKcode(btnKeyboard1.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_2:
                    inputKcode(btnKeyboard2.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_3:
                    inputKcode(btnKeyboard3.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_4:
                    inputKcode(btnKeyboard4.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_5:
                    inputKcode(btnKeyboard5.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_6:
                    inputKcode(btnKeyboard6.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_7:
                    inputKcode(btnKeyboard7.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_8:
                    inputKcode(btnKeyboard8.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_9:
                    inputKcode(btnKeyboard9.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_Q:
                    inputKcode(btnKeyboardQ.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_W:
                    inputKcode(btnKeyboardW.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_E:
                    inputKcode(btnKeyboardE.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_R:
                    inputKcode(btnKeyboardR.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_T:
                    inputKcode(btnKeyboardT.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_Y:
                    inputKcode(btnKeyboardY.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_U:
                    inputKcode(btnKeyboardU.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_I:
                    inputKcode(btnKeyboardI.getText().toString().trim());
                    break;
                // O and L still have cases here, but showKeyboard and show5To8Key keep both keys
                // disabled.
                case WIDGET_ID_BTN_KEYBOARD_O:
                    inputKcode(btnKeyboardO.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_P:
                    inputKcode(btnKeyboardP.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_A:
                    inputKcode(btnKeyboardA.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_S:
                    inputKcode(btnKeyboardS.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_D:
                    inputKcode(btnKeyboardD.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_F:
                    inputKcode(btnKeyboardF.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_G:
                    inputKcode(btnKeyboardG.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_H:
                    inputKcode(btnKeyboardH.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_J:
                    inputKcode(btnKeyboardJ.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_K:
                    inputKcode(btnKeyboardK.getText().toString().trim());
                    break;
                // Like O, L can only send its label if something else enables it.
                case WIDGET_ID_BTN_KEYBOARD_L:
                    inputKcode(btnKeyboardL.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_Z:
                    inputKcode(btnKeyboardZ.getText().toString().trim());                    
                    break;
                case WIDGET_ID_BTN_KEYBOARD_X:
                    inputKcode(btnKeyboardX.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_C:
                    inputKcode(btnKeyboardC.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_V:
                    inputKcode(btnKeyboardV.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_B:
                    inputKcode(btnKeyboardB.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_N:
                    inputKcode(btnKeyboardN.getText().toString().trim());
                    break;
                case WIDGET_ID_BTN_KEYBOARD_M:
                    inputKcode(btnKeyboardM.getText().toString().trim());
                    break;
                   // 退格删除
                case WIDGET_ID_BTN_KEYBOARD_DELETE:
                    // Delete picks a target box and caret: the first box works on its own caret.
                    // From the second or third box with the caret at 0 it steps back one box and
                    // uses that box's caret. For example, second box focused with caret 0 and
                    // first box "567" with caret 3 deletes the 7, leaving "56".
                    if(edtKWord_a.getObject().isFocused())
                    {
                        index= ((TextView)edtKWord_a.getObject()).getSelectionStart();
                        editable=(Editable)((TextView)edtKWord_a.getObject()).getText();
                        
                    }
                    else if(edtlKWords_a.getObject().isFocused())
                    {
                        // A caret inside the second box deletes there; only a caret at 0 reaches
                        // back into the first box.
                        index = ((TextView)edtlKWords_a.getObject()).getSelectionStart();
                        if(index==0)
                        {
                            // The first box's own selection start is used, which hideKeyBoard left
                            // at the end of its text after the last touch.
                            editable=(Editable)((TextView)edtKWord_a.getObject()).getText();
                            index= ((TextView)edtKWord_a.getObject()).getSelectionStart();
                        }else{
                            editable=(Editable)((TextView)edtlKWords_a.getObject()).getText();
                        }
                        
                    }else if(edtKWorda_a.getObject().isFocused())
                    {
                        // From the third box, a caret at 0 steps back into the second box at that
                        // box's caret.
                        index = ((TextView)edtKWorda_a.getObject()).getSelectionStart();
                        if(index==0)
                        {
                            // The step back goes only one box; a delete at the start of the third
                            // box never reaches the first box directly.
                            index= ((TextView)edtlKWords_a.getObject()).getSelectionStart();
                            editable=(Editable)((TextView)edtlKWords_a.getObject()).getText();
                        }else{
                            editable=(Editable)((TextView)edtKWorda_a.getObject()).getText();
                        }
                    }
                    
                    // Nothing is deleted when the caret is at 0, so pressing delete in an empty
                    // first box changes nothing.
                    if(index-1>-1)
                    {
                        // Removes the single character just before the caret, which fires the text
                        // listener and can move focus and change the layout.
                        editable.delete(index-1,index);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
