/*
 * A bottom dialog whose layout is built in code, with two wheels. The first lists first-level
 * categories behind a hint entry at index 0. The second lists the subcategories of whatever the
 * first shows. Values from setAddress preselect both wheels, falling back to the hint when not
 * found. The button reports the two texts, which may be the hints themselves, and then closes the
 * dialog.
 */
package com.belbetra.cm.ui.feedback.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.wheel.AbstractWheelTextAdapter;
import com.belbetra.cm.util.wheel.OnWheelChangedListener;
import com.belbetra.cm.util.wheel.WheelView;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the first and second level merchant category on two wheels.
 */
public class ChangeAddressDialog extends Dialog {

    /**
     * Receives the first-level text and the second-level text, in that order.
     */
    public interface OnAddressCListener {
        void onClick(String province, String city);
    }

    private static final String FIRST_HINT = "请选择一级分类";
    private static final String SUB_HINT = "请选择二级分类";
    private static final List<String> FIRST = Arrays.asList(FIRST_HINT, "汽车服务");
    private static final List<String> CAR_SUBS = Arrays.asList(SUB_HINT, "品牌汽车服务店", "汽车维修店", "汽车美容店",
            "加油站");
    private static final List<String> NO_SUBS = Arrays.asList(SUB_HINT);

    private WheelView mWvFirst;
    private WheelView mWvSub;
    private String mFirstName;
    private String mSubName;
    private OnAddressCListener mListener;

    public ChangeAddressDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    /**
     * Read only in onCreate, so it takes effect only if called before the dialog is first shown.
     */
    public void setAddress(String firstName, String subName) {
        mFirstName = firstName;
        mSubName = subName;
    }

    public void setAddresskListener(OnAddressCListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout wheels = new LinearLayout(getContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        mWvFirst = new WheelView(getContext());
        mWvSub = new WheelView(getContext());
        // Width 0 with weight 1 on each wheel splits the row evenly between them.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(mWvFirst, half);
        wheels.addView(mWvSub, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sure = new Button(getContext());
        sure.setText("确定");
        root.addView(wheels);
        root.addView(sure);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);

        mWvFirst.setViewAdapter(new TextAdapter(getContext(), FIRST));
        // indexOf gives -1 for a null or unknown name, and max turns that into the hint; "汽车服务"
        // gives 1.
        int first = Math.max(0, FIRST.indexOf(mFirstName));
        mWvFirst.setCurrentItem(first);
        // The sub wheel is filled from the first wheel's preselected entry, so both agree before
        // any scrolling.
        List<String> subs = subsOf(FIRST.get(first));
        mWvSub.setViewAdapter(new TextAdapter(getContext(), subs));
        mWvSub.setCurrentItem(Math.max(0, subs.indexOf(mSubName)));
        mWvFirst.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Swapping the list and going back to 0 keeps the sub index from pointing past a
                // shorter list; NO_SUBS has only one entry.
                mWvSub.setViewAdapter(new TextAdapter(getContext(), subsOf(FIRST.get(newValue))));
                mWvSub.setCurrentItem(0);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    String firstName = FIRST.get(mWvFirst.getCurrentItem());
                    // The text is looked up again through subsOf, which matches what the sub wheel
                    // shows because the change listener keeps the two in step.
                    mListener.onClick(firstName, subsOf(firstName).get(mWvSub.getCurrentItem()));
                }
                // The dialog closes even when no listener is set.
                dismiss();
            }
        });
    }

    /**
     * Only "汽车服务" has subcategories; every other entry, the hint included, gets the list holding
     * only the sub hint.
     */
    private static List<String> subsOf(String firstName) {
        return "汽车服务".equals(firstName) ? CAR_SUBS : NO_SUBS;
    }

    private static class TextAdapter extends AbstractWheelTextAdapter {
        private final List<String> list;

        TextAdapter(Context context, List<String> list) {
            super(context, R.layout.item_birth_year, R.id.tempValue, 0, 18, 14);
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index);
        }
    }
}
