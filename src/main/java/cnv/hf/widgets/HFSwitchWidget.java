/*
 * Wraps a CompoundButton as a two-state switch whose button image is a StateListDrawable built
 * from eight drawables: default, focus, click and disable, once for the checked state and once for
 * the unchecked state. The constructor reads those drawables and a bound from an HFSwitchStorage,
 * and every drawable setter rebuilds the state list and reapplies it to the view. A listener on
 * the CompoundButton forwards check changes to a widget-level callback, finding the wrapper widget
 * through its parent HFLayerWidget. Orientation changes only replace the switch bound.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import cnv.hf.widgets.HFWidgetStorage.HFBaseStorage;
import cnv.hf.widgets.HFWidgetStorage.HFSwitchStorage;

public class HFSwitchWidget extends HFButtonWidget {
	/**
	 * Bound passed with every drawable to convertDynamicDrawable; changeOrientation replaces it,
	 * but the drawables already converted are not rebuilt then.
	 */
	private HFWidgetBound switchBound;
	private HFDrawableWidget switchOnDefaultDrawable ;				//默认按钮背景图
	private HFDrawableWidget switchOnFocusDrawable ;					//获得焦点背景图
	private HFDrawableWidget switchOnClickDrawable ;					//按下按钮背景图
	private HFDrawableWidget switchOnDisableDrawable ;				//禁用按钮背景图
	private HFDrawableWidget switchOffDefaultDrawable ;				//默认按钮背景图
	private HFDrawableWidget switchOffFocusDrawable ;					//获得焦点背景图
	private HFDrawableWidget switchOffClickDrawable ;					//按下按钮背景图
	private HFDrawableWidget switchOffDisableDrawable ;				//禁用按钮背景图
	/**
	 * Stays null until setOnCheckedChangeListener is called, and while it is null check changes
	 * are not forwarded.
	 */
	private HFOnWidgetCheckedChangeInterface mOnCheckedChangeListener  = null;		//选中状态改变事件
	
	public HFSwitchWidget(Context context,Object object) {
		super(context,object);
		// Runs after super(...) because it reads getObject() and expects the wrapped view to be
		// there already.
		initSwitchMembers(object);
		CompoundButton bt = (CompoundButton)getObject();
		
		bt.setOnCheckedChangeListener(new OnSwitchCheckedChangeListener());
	}
	
	/**
	 * Each setter below rebuilds the state list, which stays null until the on and off default,
	 * click and focus drawables are all set. In this call order the first list actually applied
	 * comes from setSwitchOffFocusDrawable, and it is applied again after the off-disable setter.
	 * If the storage or view is null, nothing is set and the view keeps whatever button drawable
	 * it had.
	 */
	private void initSwitchMembers(Object object) {
		HFSwitchStorage switchStorage = (HFWidgetStorage.HFSwitchStorage)object;
		CompoundButton bt = (CompoundButton)getObject();
		if (switchStorage == null || bt == null ) {
			return;
		}
		setSwitchBound(switchStorage.getSwitchBound());
		setSwitchOnDefaultDrawable(convertDynamicDrawable(switchStorage.getSwitchOnDefaultDrawable(),true,switchStorage.getSwitchBound()));
		// The storage must hold an on-default drawable here, because its bitmap is read and passed
		// along when the click drawable is converted.
		setSwitchOnClickDrawable(convertDynamicDrawable(switchStorage.getSwitchOnClickDrawable(),true,switchStorage.getSwitchBound(),switchStorage.getSwitchOnDefaultDrawable().getBitmap(),0));
		setSwitchOnFocusDrawable(convertDynamicDrawable(switchStorage.getSwitchOnFocusDrawable(),true,switchStorage.getSwitchBound()));
	
		setSwitchOnDisableDrawable(convertDynamicDrawable(switchStorage.getSwitchOnDisableDrawable(),true,switchStorage.getSwitchBound()));
		
		setSwitchOffDefaultDrawable(convertDynamicDrawable(switchStorage.getSwitchOffDefaultDrawable(),true,switchStorage.getSwitchBound()));
		// Same pattern as the on side: the off-default bitmap is read, so the storage must provide
		// that drawable.
		setSwitchOffClickDrawable(convertDynamicDrawable(switchStorage.getSwitchOffClickDrawable(),true,switchStorage.getSwitchBound(),switchStorage.getSwitchOffDefaultDrawable().getBitmap(),0));
		setSwitchOffFocusDrawable(convertDynamicDrawable(switchStorage.getSwitchOffFocusDrawable(),true,switchStorage.getSwitchBound()));
	
		setSwitchOffDisableDrawable(convertDynamicDrawable(switchStorage.getSwitchOffDisableDrawable(),true,switchStorage.getSwitchBound()));
	}
	
	public HFWidgetBound getSwitchBound(){
		return switchBound;
	}
	
	public void setSwitchBound(HFWidgetBound hfWidgetBound) {
		switchBound = hfWidgetBound;
	}
	public HFWidgetBound getBound(){
		return super.getBound();
	}
	
	public HFDrawableWidget getSwitchOnDefaultDrawable() {
		return switchOnDefaultDrawable;
	}
	/**
	 * Like every drawable setter in this class, it rebuilds the whole state list from all eight
	 * fields rather than patching one entry.
	 */
	public void setSwitchOnDefaultDrawable(HFDrawableWidget switchOnDefaultDrawable) {
		this.switchOnDefaultDrawable = switchOnDefaultDrawable;
		setButtonDrawable();
	}
	public HFDrawableWidget getSwitchOnFocusDrawable() {
		return switchOnFocusDrawable;
	}
	public void setSwitchOnFocusDrawable(HFDrawableWidget switchOnFocusDrawable) {
		this.switchOnFocusDrawable = switchOnFocusDrawable;
		setButtonDrawable();
	}
	public HFDrawableWidget getSwitchOnClickDrawable() {
		return switchOnClickDrawable;
	}
	public void setSwitchOnClickDrawable(HFDrawableWidget switchOnClickDrawable) {
		this.switchOnClickDrawable = switchOnClickDrawable;
		setButtonDrawable();
	}
	public HFDrawableWidget getSwitchOnDisableDrawable() {
		return switchOnDisableDrawable;
	}
	public void setSwitchOnDisableDrawable(HFDrawableWidget switchOnDisableDrawable) {
		this.switchOnDisableDrawable = switchOnDisableDrawable;
		setButtonDrawable();
	}
	
	public HFDrawableWidget getSwitchOffDefaultDrawable() {
		return switchOffDefaultDrawable;
	}
	public void setSwitchOffDefaultDrawable(HFDrawableWidget switchOffDefaultDrawable) {
		this.switchOffDefaultDrawable = switchOffDefaultDrawable;
		setButtonDrawable();
	}
	public HFDrawableWidget getSwitchOffFocusDrawable() {
		return switchOffFocusDrawable;
	}
	public void setSwitchOffFocusDrawable(HFDrawableWidget switchOffFocusDrawable) {
		this.switchOffFocusDrawable = switchOffFocusDrawable;
		setButtonDrawable();
	}
	public HFDrawableWidget getSwitchOffClickDrawable() {
		return switchOffClickDrawable;
	}
	public void setSwitchOffClickDrawable(HFDrawableWidget switchOffClickDrawable) {
		this.switchOffClickDrawable = switchOffClickDrawable;
		setButtonDrawable();
	}
	public HFDrawableWidget getSwitchOffDisableDrawable() {
		return switchOffDisableDrawable;
	}
	public void setSwitchOffDisableDrawable(HFDrawableWidget switchOffDisableDrawable) {
		this.switchOffDisableDrawable = switchOffDisableDrawable;
		setButtonDrawable();
	}
	
	/**
	 * Reports false when there is no wrapped view, so callers cannot tell "unchecked" from "no
	 * view".
	 */
	public boolean getChecked(){
		CompoundButton cb = (CompoundButton) getObject();
		if (cb != null) {
			return cb.isChecked();
		}else {
			return false;
		}
	}
	
	public void setChecked(boolean checked) {
		CompoundButton cb = (CompoundButton) getObject();
		if (cb != null) {
			// CompoundButton fires OnSwitchCheckedChangeListener only when the value actually
			// changes, so setting the current value again raises no callback.
			cb.setChecked(checked);
			cb.invalidate();
		}
	}
	
	
	/**
	 * The base class handles its own part first; then only the switch bound is replaced. The
	 * result is always 0.
	 */
	protected int changeOrientation(HFBaseStorage storage) {
		super.changeOrientation(storage);
		HFSwitchStorage switchStorage = (HFSwitchStorage)storage;
		if (switchStorage != null) {
			setSwitchBound(switchStorage.getSwitchBound());
		}
		return 0;
	}
	
	protected int changeOrientation(HFBaseWidget widget) {
		super.changeOrientation(widget);
		// The widget passed in must be an HFSwitchWidget, or this cast throws.
		HFSwitchWidget hfSwitch = (HFSwitchWidget)widget;
		if (hfSwitch != null) {
			setSwitchBound(hfSwitch.getSwitchBound());
		}
		return 0;
		
	}
	
	/**
	 * A StateListDrawable uses the first entry whose states match, so the order of addState calls
	 * sets priority. For example, a checked switch that is both focused and pressed shows the
	 * on-focus image. A checked, enabled switch that is neither focused nor pressed falls through
	 * to the {enabled, checked} entry and shows on-default. The two disable images are optional;
	 * the other six are required, or null is returned.
	 */
	public StateListDrawable getButtonListDrawable(){
		Drawable checkedonDefault        = getDrawable(getSwitchOnDefaultDrawable());
		Drawable checkedonClick          = getDrawable(getSwitchOnClickDrawable());
		Drawable checkedonFocus          = getDrawable(getSwitchOnFocusDrawable());
		Drawable checkedonDisable        = getDrawable(getSwitchOnDisableDrawable());
		Drawable checkedoffDefault       = getDrawable(getSwitchOffDefaultDrawable());
		Drawable checkedoffClick         = getDrawable(getSwitchOffClickDrawable());
		Drawable checkedoffFocus         = getDrawable(getSwitchOffFocusDrawable());
		Drawable checkedoffDisable       = getDrawable(getSwitchOffDisableDrawable());
		
		StateListDrawable bt = null;
		
		if (checkedonDefault == null || checkedonClick == null || checkedonFocus == null
				|| checkedoffDefault == null || checkedoffClick == null || checkedoffFocus == null) {
			return bt;
		}
		
		bt = new StateListDrawable();
		
		bt.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_checked}, checkedonFocus);
		bt.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_checked}, checkedonClick);
		if (getSwitchOnDisableDrawable() != null) {
			bt.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked}, checkedonDisable);
		}
		bt.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_checked}, checkedonDefault);
		
		bt.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_checked }, checkedoffFocus);
		bt.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_checked }, checkedoffClick);
		if (getSwitchOffDisableDrawable() != null) {
			bt.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked }, checkedoffDisable);
		}
		bt.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked }, checkedoffDefault);
	
		return bt;
	}
	
	/**
	 * The button drawable is applied only when the view exists and the state list is complete.
	 * Otherwise the previous drawable stays on the view.
	 */
	private void setButtonDrawable(){
		StateListDrawable buttonDrawables = getButtonListDrawable();
		CompoundButton bt = (CompoundButton)getObject();
		if (bt != null && buttonDrawables != null) {
			bt.setButtonDrawable(buttonDrawables);
		}
	}
	
	public HFOnWidgetCheckedChangeInterface getOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	public void setOnCheckedChangeListener(HFOnWidgetCheckedChangeInterface mOnCheckedChangeListener) {
		this.mOnCheckedChangeListener = mOnCheckedChangeListener;
	}
	
	/**
	 * Same priority scheme as the button list but without the checked dimension. It uses the
	 * background drawables held by the base class and needs default, focus and click.
	 */
	public StateListDrawable getBackGroundListDrawable() {
		Drawable bgDefault       = getDrawable(getDefaultDrawable());
		Drawable bgFocus         = getDrawable(getFocusDrawable());
		Drawable bgClick         = getDrawable(getClickDrawable());
		Drawable bgDisable       = getDrawable(getDisableDrawable());
		
		StateListDrawable bg = null;
		
		if (bgDefault == null || bgFocus == null || bgClick == null) {
			return bg;
		}
		
		bg = new StateListDrawable();
		
		bg.addState(new int[] { android.R.attr.state_focused }, bgFocus);
		bg.addState(new int[] { android.R.attr.state_pressed }, bgClick);
		if (bgDisable != null) {
			bg.addState(new int[] { -android.R.attr.state_enabled }, bgDisable);
		}
		bg.addState(new int[] { android.R.attr.state_enabled }, bgDefault);
		
		return bg;
	}
	
	private class OnSwitchCheckedChangeListener implements OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The callback gets the HFBaseWidget rather than the raw view, so the view must sit
			// directly in an HFLayerWidget that can map it back. If it does not, or no listener is
			// set, only the redraw happens.
			ViewParent pView = buttonView.getParent();
			if (pView != null && pView instanceof HFLayerWidget) {
				HFLayerWidget parent = (HFLayerWidget)buttonView.getParent();
				HFBaseWidget hb = parent.findWidgetByObject(buttonView);
				if (hb != null && mOnCheckedChangeListener != null) {
					mOnCheckedChangeListener.onCheckedChanged(hb, isChecked);
				}
			}
			buttonView.invalidate();
		}
	}
	
	/**
	 * Callback target for check changes; it receives the wrapper widget found in the parent layer
	 * together with the new state.
	 */
	public interface HFOnWidgetCheckedChangeInterface{
		void onCheckedChanged(HFBaseWidget widget,boolean isChecked);
	}
}
