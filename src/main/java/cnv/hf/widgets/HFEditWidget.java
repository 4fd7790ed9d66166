/*
 * Wraps an EditText subclass as a widget configured from an edit storage object: the stored
 * input-type bitmask is mapped to Android input types, stored text becomes the hint, and the line
 * count follows the bound height. The right compound-drawable slot shows a hint image, a clear
 * button or a rotating loading image. Text changes seen by the watcher turn loading on, and a
 * handler re-posts itself every 50 ms to spin the rotate drawable until setLoadingFinished
 * switches the slot to the clear image. Tapping that image reports which one was hit to a
 * listener, or clears the text.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import hmi.packages.HPSysEnv;

public class HFEditWidget extends HFTextItem {
    
    /**
     * 编辑框中文本的输入类型。
     * @see HFEditWidget#setInputType(int)
     * @see HFEditWidget#getInputType()
     */
    public class HFEditInputType {
        /**
         * 默认输入类型。
         */
        public static final short eInputType_Default = 0;
        
        /**
         * 大写字母类型。
         */
        public static final short eInputType_Capital = 1;
        
        /**
         * 密码类型。
         */
        public static final short eInputType_Password = 2;
        
        /**
         * 数字类型，只能输入数字。
         */
        public static final short eInputType_Numberic = 4;
    }
    
	/**
	 * Holds the HFEditInputType bitmask as given, not the Android type derived from it.
	 */
	private int inputType;
	private HFWidgetBorder border;
	/**
	 * Rotating image shown while loading; it is replaced only by a non-null argument.
	 */
	private RotateDrawable mRotateDrawable;
	private Drawable    mHintRightDrawable;             // 编辑框提示之后的图片
    /**
     * Image currently chosen for the right slot; it is shown only when setClearIconVisible(true)
     * runs.
     */
    private Drawable    mBoundRightDrawable;
    private Drawable    mClearDrawable;
    private HFOnTextChangedInterface mOnTextChangedListener = null;
    private HFOnFocusChangedInterface mOnFocusChangedInterface = null;
    private HFOnRightDrawableClickListener mOnRightClickListener = null;
    /**
     * Rotate drawable level, advanced by 1000 on each 50 ms tick and never reset.
     */
    private int           level = 0;
    private boolean       mIsLoading = false;
    /**
     * False while the loading animation runs, so taps on the right image are ignored until
     * setLoadingFinished.
     */
    private boolean       isClickable = true;
    /**
     * Tracks view focus for setRightDrawableState.
     */
    private boolean       isFocused = false;
    
    Handler  handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The loop stops once mIsLoading is cleared by empty text or by setLoadingFinished.
            if(mRotateDrawable != null && mIsLoading){
                // Removes any other pending tick first, because every text change posts one; this
                // keeps a single 50 ms chain instead of several running together.
                handler.removeMessages(0);
                mRotateDrawable.setLevel(level);
                level += 1000;
                isClickable = false;
                mBoundRightDrawable = mRotateDrawable;
                // Bounds must be set before the image goes into the compound slot, because
                // setCompoundDrawables uses the drawable's existing bounds.
                setRightDrawableBound();
                setRightDrawableState();
                handler.sendEmptyMessageDelayed(0, 50);
            }else{
                handler.removeMessages(0);
            }
        }
        
    };
    
    private TextWatcher mTextWatcher = null;
    
	public HFEditWidget(Context context, Object WidgetStorage) {
		super(context, WidgetStorage);
		initEditMembers(WidgetStorage);
	}
	
	protected void setHolder(Context context, Object WidgetStorage) {
		// Installs an HFEditText as the widget's object.
		setObject(new HFEditText(context));
	}
	
	    // 定义EditWidget控件类
	protected class HFEditText extends EditText {

	    public HFEditText(Context context) {
	        super(context);
	        
	        // Focus changes refresh the right image before the listener is notified, so the
	        // listener sees the updated slot.
	        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            
	            public void onFocusChange(View arg0, boolean flag) {
	                isFocused = flag;
	                setRightDrawableState();
                    if (mOnFocusChangedInterface != null) {
                        mOnFocusChangedInterface.onFocusChange(getObject(), flag);
                    }
	            }
	        });
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	            // Index 2 of getCompoundDrawables is the right slot; taps are ignored while
	            // loading has disabled clicks.
	            if (this.getCompoundDrawables()[2] != null && isClickable) {
	                if (isClickDrawable(this.getCompoundDrawables()[2], event, this)) {
	                	// Type 1 is also reported when the right image matches none of the three
	                	// known images.
	                	int type = 1;
	                	
	                	// 区分图片根据类型
	                	if (mBoundRightDrawable == mHintRightDrawable) {
	                		type = 1;
	                	} else if (mBoundRightDrawable == mClearDrawable) {
	                		type = 2;
	                	} else if (mBoundRightDrawable == mRotateDrawable) {
	                		type = 3;
	                	}
	                	
	                    // A listener returning true consumes the tap; with no listener, or a false
	                    // result, the text is cleared.
	                    if (!(mOnRightClickListener != null && mOnRightClickListener.OnRightDrawableClick(getObject(), type))) {
	                    	setText("");
	                    }
	                }
	            }
	        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            // 标记隐藏键盘
	            HFModesManager.resetLayoutOnCurrentMode = false;
	            // Touch-down records the time and clears the layout-reset flag, both shared static
	            // state in HFModesManager.
	            HFModesManager.lastEditTouchTime = System.currentTimeMillis();
	        }

	        return super.onTouchEvent(event);
	    }

	    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            return super.onCreateInputConnection(outAttrs);
        }

	    @Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();
	        // Restarts the loading animation if the view is reattached while loading.
	        if (mIsLoading) {
	            handler.sendEmptyMessageDelayed(0, 50);
	        }
	    }

	    @Override
	    protected void onDetachedFromWindow() {
	        // Drops pending ticks so the handler stops updating a detached view.
	        handler.removeMessages(0);
	        super.onDetachedFromWindow();
	    }
	}
	
	//获取字体高度
    protected int getFontHeight( float fontSize)
    {
         Paint paint = new Paint();
         paint.setTextSize(fontSize);
         Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative, so descent - top is the full line height; for example, top -15.2 and
        // descent 4.1 give ceil(19.3) + 2 = 22.
        return (int) FloatMath.ceil(fm.descent - fm.top)+2;
    }

    //判断是否换行
    protected void setMutilines(){
        // Line count is the bound height divided by the font height, at least 1. Example: a 50 px
        // bound with 16 px lines gives 3. The multi-line flag is added to the input type set earlier.
        EditText _edit = (EditText) getObject();
        if(_edit != null && getFont() != null && getBound() != null){
            int _nHeight  = getFontHeight(getFont().getSize());
            if(_nHeight > 0){
                int _nLineCount = getBound().getHeight() / _nHeight;
                if(_nLineCount == 0) _nLineCount = 1;
                
                // One line fixes the height with setLines; more lines only set a minimum, so the
                // box can grow.
                if (_nLineCount == 1) {
                    _edit.setLines(_nLineCount);
                } else {
                    _edit.setMinLines(_nLineCount);
                    _edit.setInputType(_edit.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
            }
        }
    }

	private void initEditMembers(Object WidgetStorage) {
		// The storage object must be an HFEditStorage; a null storage skips the input type, border
		// and hint.
		HFWidgetStorage.HFEditStorage 	tmpEditStorage = (HFWidgetStorage.HFEditStorage) WidgetStorage;
		EditText _edit = (EditText) getObject();
		
		if (tmpEditStorage != null) {
			setInputType(tmpEditStorage.getInputType());
			setBorder(tmpEditStorage.getBorder());
			if(_edit != null && !TextUtils.isEmpty(tmpEditStorage.getText()))
			{
				// 文本作为提示显示，内容置空
				_edit.setHint(tmpEditStorage.getText());
				_edit.setText("");
			}
		}
		
		// Runs after setInputType, so the multi-line flag is added to the mapped type instead of
		// being overwritten by it.
		setMutilines();
		
        // The view's context is cast to HFModeActivity; when it reports drawing mode 0, the input
        // type becomes 0 (TYPE_NULL), overriding both the mapped type and the multi-line flag.
        HPSysEnv pSysEnv = ((HFModeActivity)_edit.getContext()).getSysEnv();

		if (pSysEnv != null && pSysEnv.getDrawingMode() == 0) {
		    _edit.setInputType(0x00000000);		    
		}
		
        // Starts from whatever image is already in the right slot; setClearIconVisible(false) then
        // takes it out of view but keeps this reference.
        mBoundRightDrawable = _edit.getCompoundDrawables()[2];

        // 添加一个默认的图片
        if (null == mClearDrawable) {
            setClearDrawable(android.R.drawable.ic_delete);
        }

        setClearIconVisible(false);
	}
	
	public HFWidgetBorder getBorder() {
		return border;
	}

	public void setBorder(HFWidgetBorder border) {
		this.border = border;
	}
	
	public int getInputType() {
		return inputType;
	}

	/**
	 * Default (0) maps to plain text. Otherwise Numberic selects the number class, Capital adds
	 * the all-caps flag and Password adds the password variation for that class; for example, 6
	 * (Password and Numberic) gives TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD. The mask
	 * is stored even when there is no view yet.
	 */
	public void setInputType(int inputType) {
		this.inputType = inputType;
		EditText _edit = (EditText) getObject();
		
		if (_edit == null) {
			return;
		}
		
		if (inputType == HFEditInputType.eInputType_Default) {
				_edit.setInputType(InputType.TYPE_CLASS_TEXT);  //0x00000001 
		} else {
				int type = InputType.TYPE_CLASS_TEXT;
				if (((inputType & HFEditInputType.eInputType_Numberic) == HFEditInputType.eInputType_Numberic)) {
						type = InputType.TYPE_CLASS_NUMBER;
				}
								
				if ((inputType & HFEditInputType.eInputType_Capital) == HFEditInputType.eInputType_Capital) {
						type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS; 
				}
				
				if ((inputType & HFEditInputType.eInputType_Password) == HFEditInputType.eInputType_Password) {
						type |= ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER)
								? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				
				_edit.setInputType(type);
		}
		
	}
	
	/**
	 * Replaces every existing input filter with a single length filter.
	 */
	public void setMaxLength(int maxLength) {
		EditText _edit = (EditText) getObject();
		if (_edit != null) {
			InputFilter[] fp = new InputFilter[1];
			fp[0] = new InputFilter.LengthFilter(maxLength);
			_edit.setFilters(fp);
		}
	}
	
	public void insertText(CharSequence text) {
		EditText _edit = (EditText) getObject();
		if (_edit != null) {
			_edit.append(text);
		}
	}
	
	/**
	 * Deletes the last character of the text regardless of cursor position; empty text is left
	 * unchanged.
	 */
	public void backSpace(int keyCode) {
		EditText _edit = (EditText) getObject();
		if (_edit != null) {
			Editable text = _edit.getText();
			if (text != null) {
				int len = text.length();
				if (len > 0) {
					len --;
					text.delete(len, len + 1);
				}
			}
		}
	}
	
	public void emptyText() {
		EditText _edit = (EditText) getObject();
		if(_edit!=null) {
			_edit.setText("");
		}
	}

	/**
	 * EditText throws if the position lies outside the text length.
	 */
	public void setCursorPosition(int nPosition) {
		EditText _edit = (EditText)getObject();
		if(_edit != null) {
			_edit.setSelection(nPosition);
		}
	}
	
	public void setSelection(int nStart, int nStop) {
		EditText _edit = (EditText)getObject();
		if(_edit != null) {
			_edit.setSelection(nStart, nStop);
		}
	}
	
	public static interface HFOnTextChangedInterface{
		public void onTextChanged(
				HFEditWidget editWidget , Editable text);
	}
	
    public static interface HFOnRightDrawableClickListener {
        /**
         * 
         * @param arg0	
         * @param arg1	图片ID 1：提示图片 2.清空图片 3.旋转加载图片
         * @return
         */
        public boolean OnRightDrawableClick(View arg0, int arg1);
    }
    
    public static interface HFOnFocusChangedInterface {
        public void onFocusChange(View arg0, boolean arg1);
    }
	
	public HFOnTextChangedInterface getOnTextChangedListener() {
		return mOnTextChangedListener;
	}
	
	
    /**
     * 设置编辑框清空图片显示或隐藏
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        EditText _edit = (EditText) getObject();
        if (_edit == null) {
            return;
        }

        // Only the right slot changes; the left, top and bottom images are passed back as they
        // are, and showing uses mBoundRightDrawable, which may itself be null.
        Drawable rightDrawable = visible ? mBoundRightDrawable : null;

        _edit.setCompoundDrawables(_edit.getCompoundDrawables()[0],
                _edit.getCompoundDrawables()[1], rightDrawable,
                _edit.getCompoundDrawables()[3]);

    }
	
    /**
     * Forwards edits to the widget's text-changed listener and drives the loading state.
     */
    protected class HFTextWatcher implements TextWatcher 
	{
		private HFEditWidget mEdit = null;
		
		public HFTextWatcher(HFEditWidget edit) {
			mEdit = edit;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (mEdit != null) {
				HFOnTextChangedInterface listener  = mEdit.getOnTextChangedListener();
				if (listener != null) {
					listener.onTextChanged(mEdit, s);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any non-empty text starts loading and posts a tick; empty text stops loading, and
			// the next tick then ends the chain.
			if(s.length() > 0){
			    mIsLoading = true;
			    handler.sendEmptyMessageDelayed(0, 50);
			}else{
			    mIsLoading = false;
			}
            setRightDrawableState();
		}
	}
	
	
	public void setOnTextChangedListener(HFOnTextChangedInterface listener) {
		mOnTextChangedListener = listener;
		// The watcher is created once and added only when a listener is first set; setting null
		// removes it. The loading animation depends on this watcher, so it never starts without a
		// text listener.
		if (mOnTextChangedListener != null && mTextWatcher == null) {
			mTextWatcher = new HFEditWidget.HFTextWatcher(this);
			EditText _edit = (EditText)getObject();
			_edit.addTextChangedListener(mTextWatcher);
		}
		
		if (mOnTextChangedListener == null && mTextWatcher != null) {
			EditText _edit = (EditText)getObject();
			_edit.removeTextChangedListener(mTextWatcher);
			mTextWatcher = null;
		}
	}
	
	public void setOnFocusChangeLister(HFOnFocusChangedInterface listener) {
	    mOnFocusChangedInterface = listener;
	}
	
	
	
	/**
	 * Stops the animation, re-enables taps and puts the clear image in the right slot, loading the
	 * default delete icon if none was set.
	 */
	public void setLoadingFinished() {
	    mIsLoading = false;

        if (mClearDrawable == null) {
            setClearDrawable(android.R.drawable.ic_delete);
        }

        mBoundRightDrawable = mClearDrawable;
        isClickable = true;

        setRightDrawableBound();
        setRightDrawableState();
	}
	
	/**
	 * A null argument is ignored and the previous rotate drawable is kept.
	 */
	public void setLoadingDrawable(RotateDrawable rotateDrawable) {
	    if (rotateDrawable != null) {
	        mRotateDrawable = rotateDrawable;
	    } 
	}
	
	/**
	 * A null argument is ignored and the previous clear image is kept.
	 */
	public void setClearDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        mClearDrawable = drawable;
    }
	
	/**
	 * Loads the image from the view's resources, so the view must already exist.
	 */
	public void setClearDrawable(int drawableId) {
		mClearDrawable = getObject().getContext().getResources().getDrawable(drawableId);
	}
    
    /**
     * Places the image at the origin with its intrinsic size, since setCompoundDrawables needs the
     * bounds set in advance.
     */
    private void setRightDrawableBound() {
        if (mBoundRightDrawable != null) {
            mBoundRightDrawable.setBounds(0, 0, mBoundRightDrawable.getIntrinsicWidth(), mBoundRightDrawable.getIntrinsicHeight());
        }
    }
    
    public void setHintTextColor(int color) {
    	if (getObject() != null) {
    		HFEditText tmpEdit = (HFEditText)getObject();
    		tmpEdit.setHintTextColor(color);
    	}
    }
    
    public void setOnRightDrawableClickListener(HFOnRightDrawableClickListener listener) {
        mOnRightClickListener = listener;
    }
    
    /**
     * 判断点击事件是否在图片位置
     * @param drawable 编辑框图片
     * @param event 点击事件
     * @param edt 编辑框控件
     * @return
     */
    private boolean isClickDrawable(Drawable drawable, MotionEvent event, EditText edt) {
        boolean result = false;

        if (drawable != null && event != null) {
            int ex = (int) event.getX();
            int ey = (int) event.getY();

            Rect  rt = drawable.getBounds();
            int drawableHeight = rt.height();
            int drawableWidth = rt.width();
            // Example: a 400x60 view with total right padding 50, right padding 10 and a 40x40
            // image gives a vertical band (10, 50) and a horizontal band (330, 410), so a tap at
            // (350, 30) hits. The vertical band takes the image as centred in the view's height.
            int top = (edt.getHeight() - drawableHeight) / 2;
            int bottom = top + drawableHeight;
            boolean isInnerWidth = ex > (edt.getWidth() - edt.getTotalPaddingRight() - drawableWidth / 2)
                    && ex < (edt.getWidth() - edt.getPaddingRight() + drawableWidth / 2) ? true : false;
            boolean isInnerHeight = ey > top && ey < bottom ? true : false;

            if (isInnerHeight && isInnerWidth) {
                result = true;
            }
        }

        return result;
    }

    public void setHintRightDrawable(Drawable drawable) {
        mHintRightDrawable = drawable;
    }
    
    /**
     * With a hint image, the slot is always shown, and it shows the hint image when the text is
     * empty; otherwise it keeps the current image. Without a hint image, the right image is shown
     * only while the field is focused and has text.
     */
    private void setRightDrawableState() {
        String   text = getText().toString();

        if (mHintRightDrawable != null) {
            if (TextUtils.isEmpty(text)) {
                
                mBoundRightDrawable = mHintRightDrawable;
                setRightDrawableBound();
            }

            setClearIconVisible(true);
        } else if (isFocused) {
            if (TextUtils.isEmpty(text)) {
                setClearIconVisible(false);
            } else {
                setClearIconVisible(true);
            }
        } else {
            setClearIconVisible(false);
        }

    }
	
}
