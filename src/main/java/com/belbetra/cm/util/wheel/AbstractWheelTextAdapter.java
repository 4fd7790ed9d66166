/*
 * Subclasses supply the item count and getItemText. getItem inflates a row when none is passed in
 * and finds its TextView, which is the row root itself when itemTextResourceId is 0. It then fills
 * the text and styles it by comparing the index with currentIndex. Observers that the wheel
 * registers are told through notifyDataChangedEvent, which makes them rebuild.
 */
package com.belbetra.cm.util.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items are text views inflated from a layout. The current item is drawn at
 * maxsize, the others at minsize; getTestViews returns the text views handed out so far.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Nothing in this class changes it after construction, so the highlight stays on the index
     * given here.
     */
    private int currentIndex;
    private int maxsize;
    private int minsize;
    /**
     * A view is added only if it is not already listed. WheelView passes a null convertView, so
     * every rebuild inflates new views and they are appended here.
     */
    private final ArrayList<View> textViews = new ArrayList<View>();
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
            int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public ArrayList<View> getTestViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index returns null; WheelView then asks getEmptyItem for a padding row
        // instead.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        // When itemTextResourceId is 0, the layout root must itself be a TextView, or the cast
        // throws ClassCastException.
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
                : convertView.findViewById(itemTextResourceId));
        if (textView != null) {
            if (!textViews.contains(textView)) {
                textViews.add(textView);
            }
            CharSequence text = getItemText(index);
            // A null text is shown as empty rather than passed to setText.
            textView.setText(text == null ? "" : text);
            if (index == currentIndex) {
                // setTextSize(float) takes scaled pixels (sp), so a maxsize of 20 means 20sp.
                textView.setTextSize(maxsize);
                textView.setTextColor(Color.parseColor("#00be3a"));
            } else {
                textView.setTextSize(minsize);
                textView.setTextColor(Color.parseColor("#757575"));
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
                : convertView.findViewById(itemTextResourceId));
        if (textView != null) {
            // Padding rows keep the layout's size but show no text.
            textView.setText("");
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Runs onChanged on every registered observer; for WheelView that rebuilds all its rows.
     */
    protected void notifyDataChangedEvent() {
        observable.notifyChanged();
    }
}
