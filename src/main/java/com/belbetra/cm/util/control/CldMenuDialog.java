/*
 * Shows a list of choices as a dialog, either full width at the bottom of the screen or centred at
 * content width, with an optional title and message above the list. Each constructor stores its
 * arguments and calls show(), so onCreate builds the layout at once and the factories return a
 * dialog that is already on screen. Items come from a supplied BaseAdapter or, when none is given,
 * from a String array shown through the inner CldAdapter. A tap dismisses the dialog and passes
 * the row position to CldListItemClickListener, and BACK is reported through onBack.
 */
package com.belbetra.cm.util.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.view.CustomTextView;

/**
 * 列表菜单选择对话框
 */
public class CldMenuDialog extends Dialog {

    /**
     * Passed as a title or message resource id to mean no text; getString turns it into null, so
     * that part stays hidden.
     */
    public static final int RES_NONE_STRING = -1;
    public static final int STYLE_BOTTOM = 0;
    public static final int STYLE_CENTER = 1;
    private Context mContext;
    private String title, msg;
    private BaseAdapter adapter;
    private String[] list;
    private CldListItemClickListener clickListener;
    private boolean canceledOnTouchOutside = true;
    /**
     * Both flags are applied in onCreate; every constructor overwrites their defaults.
     */
    private boolean cancelable = true;
    /**
     * Either STYLE_BOTTOM or STYLE_CENTER; any other value leaves the window width and gravity
     * unchanged.
     */
    private int style = STYLE_BOTTOM;
    /**
     * 0 keeps the layout's text sizes; any other value is applied to the title, message and rows
     * through CustomTextView.setTextSize.
     */
    private int textSizeType;
    
    
    /**
     * 
     * @param context
     * @param titleRes
     * @param msgRes
     * @param itemsRes
     * @param clickListener
     * @param style
     *            0:STYLE_BOTTOM;1:STYLE_CENTER
     * @param canceledOnTouchOutside
     * @param cancelable
     */
    public static CldMenuDialog createMenuDialog(Context context, int titleRes, int msgRes,
            int itemsRes, CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        // The items array is read with getStringArray, which throws for an unknown id, whereas
        // title and message fall back to null.
        return new CldMenuDialog(context, getString(context, titleRes),
                getString(context, msgRes), context.getResources().getStringArray(itemsRes), null,
                clickListener, style, canceledOnTouchOutside, cancelable);
    }
    
    public static CldMenuDialog createMenuDialog(Context context, int titleRes, int msgRes,
            BaseAdapter adapter, CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, getString(context, titleRes),
                getString(context, msgRes), null, adapter,
                clickListener, style, canceledOnTouchOutside, cancelable);
    }
    
    /**
     * Same as the overload above, plus a text size type for the title, message and rows.
     */
    public static CldMenuDialog createMenuDialog(Context context, int titleRes, int msgRes,
            BaseAdapter adapter, CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable, int textSizeType) {
        return new CldMenuDialog(context, getString(context, titleRes),
                getString(context, msgRes), null, adapter,
                clickListener, style, canceledOnTouchOutside, cancelable, textSizeType);
    }
    
    
    /**
     * 
     * @param context
     * @param title
     * @param msg
     * @param items
     * @param clickListener
     * @param style
     *            0:STYLE_BOTTOM;1:STYLE_CENTER
     * @param canceledOnTouchOutside
     * @param cancelable
     */
    public static CldMenuDialog createMenuDialog(Context context, String title, String msg,
            String[] items, CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, title, msg, items, null, clickListener, style,
                canceledOnTouchOutside, cancelable);
    }

    /**
     * Overloads without a style argument use STYLE_BOTTOM.
     */
    public static CldMenuDialog createMenuDialog(Context context, String title, String msg,
            String[] items, CldListItemClickListener clickListener,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, title, msg, items, clickListener, canceledOnTouchOutside,
                cancelable);
    }

    public static CldMenuDialog createMenuDialog(Context context, int title, int msg,
            String[] items, CldListItemClickListener clickListener,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, getString(context, title), getString(context, msg), items,
                clickListener, canceledOnTouchOutside, cancelable);
    }

    public static CldMenuDialog createMenuDialogCenter(Context context, String title, String msg,
            String[] items, CldListItemClickListener clickListener,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, title, msg, items, null, clickListener, STYLE_CENTER,
                canceledOnTouchOutside, cancelable);
    }

    /**
     * Returns null both for RES_NONE_STRING and when the lookup throws, so a bad id hides the text
     * instead of failing.
     */
    private static String getString(Context context, int id) {
        if (id == RES_NONE_STRING) {
            return null;
        }
        try {
            return context.getResources().getString(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bottom style, with the array as items and no adapter.
     */
    public CldMenuDialog(Context context, String title, String msg, String[] list,
            CldListItemClickListener clickListener, boolean canceledOnTouchOutside,
            boolean cancelable) {
        this(context, title, msg, list, null, clickListener, STYLE_BOTTOM, canceledOnTouchOutside,
                cancelable);
    }

    public CldMenuDialog(Context context, String title, String msg, String[] list,
            BaseAdapter adapter, CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.msg = msg;
        this.list = list;
        this.adapter = adapter;
        this.clickListener = clickListener;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelable = cancelable;
        this.style = style;
        this.textSizeType = 0;
        // show() runs onCreate, so every field above must be set before this call.
        show();
    }
    
    public CldMenuDialog(Context context, String title, String msg, String[] list,
            BaseAdapter adapter, CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable, int textSizeType) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.msg = msg;
        this.list = list;
        this.adapter = adapter;
        this.clickListener = clickListener;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelable = cancelable;
        this.style = style;
        this.textSizeType = textSizeType;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(R.style.menu_dialog);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);

        Window window = this.getWindow();
        // Removes the decor view padding so that a bottom dialog can span the full window width.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();

        if (style == STYLE_BOTTOM) {
            // 弹窗填充全屏
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
        } else if (style == STYLE_CENTER) {
            // 弹出框宽度自适应
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        setContentView(R.layout.dialog_list_layout);
        // The attributes are written back after setContentView so that the width, gravity and
        // height set above take effect.
        window.setAttributes(lp);

        // The header area and its divider appear when either text is present; the title and
        // message are then shown separately below.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(msg)) {
            LinearLayout contentLay = (LinearLayout) findViewById(R.id.content_lay);
            View msgLine = findViewById(R.id.msg_line);
            contentLay.setVisibility(View.VISIBLE);
            msgLine.setVisibility(View.VISIBLE);
        }

        CustomTextView titleText = (CustomTextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            if (textSizeType != 0) {
                titleText.setTextSize(15, textSizeType);
            }
        }

        CustomTextView msgText = (CustomTextView) findViewById(R.id.msg);
        if (!TextUtils.isEmpty(msg)) {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(msg);
            if (textSizeType != 0) {
                msgText.setTextSize(15, textSizeType);
            }
        }

        final ListView listView = (ListView) findViewById(R.id.content_list);

        // Centre style gets a background on the container; bottom style keeps the one from the
        // layout.
        if (style == STYLE_CENTER) {
            View dialogContainer = findViewById(R.id.dialog_container);
            dialogContainer.setBackgroundResource(R.drawable.dialog_bg);
        }

        // A supplied adapter is used as is; the array is wrapped only when there is none, so list
        // is ignored when an adapter is given.
        if (adapter == null) {
            adapter = new CldAdapter(mContext, list);
        }

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setBackgroundDrawable(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog is closed before the listener runs; position is the row index in the
                // array or adapter.
                dismiss();
                if (clickListener != null) {
                    clickListener.onDialogItemClick(position);
                }

                listView.requestFocus();
            }
        });
    }

    public class CldAdapter extends BaseAdapter {

        private Context context;
        private String[] list;

        public CldAdapter(Context context, String[] list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A missing array gives an empty list.
            return list != null ? list.length : 0;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            if (list != null) {
                object = list[position];
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so handlers must rely on position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the item layout and keep their views in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                if (list != null) {
                    convertView = View.inflate(context, R.layout.dialog_list_item, null);
                    holder.text = (CustomTextView) convertView.findViewById(R.id.msg);
                    holder.line = convertView.findViewById(R.id.line);
                }
                // 重要步骤：为了重用convertView进行的Tag设置，绑定。
                convertView.setTag(holder);
            } else {
                // 获得与convertView绑定的ViewHolder
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(list[position]);
            if (textSizeType != 0) {
                holder.text.setTextSize(15, textSizeType);
            }
            // Rows are coloured by their text: the entry reading 取消 gets c_434343, 删除 gets
            // pause_status_text_color, and all others get c_00C670.
            if (!"取消".equals(list[position])) {
                holder.text.setTextColor(context.getResources().getColor(R.color.c_00C670));
            } else {
                holder.text.setTextColor(context.getResources().getColor(R.color.c_434343));
            }

            if ("删除".equals(list[position])) {
                holder.text.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
            }

            // The last row hides its divider, and in centre style it takes the bottom background
            // while other rows take the item background. Both branches set the line and the
            // background because a recycled row may earlier have been the last one.
            if (getCount() - 1 == position) {
                holder.line.setVisibility(View.INVISIBLE);
                if (style == STYLE_CENTER) {
                    convertView.setBackgroundResource(R.drawable.dialog_item_bottom_background);
                }
            } else {
                holder.line.setVisibility(View.VISIBLE);
                if (style == STYLE_CENTER) {
                    convertView.setBackgroundResource(R.drawable.dialog_raodandk_item_background);
                }
            }

            return convertView;
        }

        public class ViewHolder {
            CustomTextView text;
            View line;
        }
    }

    /**
     * dp转px
     * 
     * @param context
     * @param dpVal
     * @return
     */
    public static int dp2px(Context context, float dpVal) {
        // Example: 10 dp at density 1.5 gives 15.0 and rounds to 15 px; 10.3 dp gives 15.45, which
        // also rounds to 15.
        return Math
                .round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context
                        .getResources().getDisplayMetrics()));
    }

    /**
     * onDialogItemClick receives the tapped row position after the dialog has closed; onBack is
     * called when BACK is pressed down.
     */
    public interface CldListItemClickListener {
        public void onDialogItemClick(int index);

        public void onBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBack fires on every BACK key down, even when the dialog is not cancelable; whether the
        // dialog then closes is left to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (clickListener != null) {
                clickListener.onBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
