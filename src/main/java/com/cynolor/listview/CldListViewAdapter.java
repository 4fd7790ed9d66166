/*
 * Binds a two-level data set to an ExpandableListView, where each item names its own row layout
 * and lists the controls inside it (images, texts, buttons, check boxes, radio and toggle buttons)
 * to fill and wire. getGroupView and getChildView share one path: inflateView reuses or inflates
 * the row and tags it with a holder, getView binds each element through a binder for its control
 * type, and bindHoldersData records the row's items in the holder. Row clicks go through
 * OnControlOnClickListener to the group or child listener, and element clicks go to
 * OnCldControlClickListener. Each listener stores the click and passes it to the user's item-click
 * listener, whose commitTrans call then runs the built-in action (selection, delete or popup).
 * mItemHolder, mInflaterSucceed and the argument fields are overwritten on every bind and read by
 * later steps of the same bind, so those steps must not be interleaved or reordered.
 */
package com.cynolor.listview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Group rows come from mListViewItems, and each group's child rows come from that item's
 * getChildrens() set. Both levels use the same item and data-set types, and each data set supplies
 * its own selection set through getSelecteds().
 */
public class CldListViewAdapter extends BaseExpandableListAdapter {
	private CldListViewDataSet mListViewItems = null;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound right now. inflateView sets it and findViewByHolder and the
	 * element binders read it, so it is only meaningful inside one getGroupView or getChildView
	 * call.
	 */
	private CldListViewItem.CldListViewItemHolder mItemHolder = null;
	private Context mContext = null;
	/**
	 * Argument objects reused on every bind instead of being allocated per row. getCheckedStatus
	 * reads the group and child rows from mGroupArgs and mParentArgs. mChildArgs is overwritten
	 * for each clickable element, so it ends up describing the last one bound.
	 */
	private CldListViewItem.CldListViewItemArg mGroupArgs = null;
	private CldListViewItem.CldListViewItemArg mParentArgs = null;
	private CldListViewItem.CldListViewItemArg mChildArgs = null;
	private CldListViewItem.OnCldListViewItemClickListener mOnItemClickListener = null;
	private OnCldListViewGroupClickListener mOnGroupClickListener = null;
	private OnCldListViewChildClickListener mOnChildClickListener = null;
	private OnCldControlClickListener mOnElementClickListener = null;
	/**
	 * True only when inflateView reused convertView with a matching holder; findViewByHolder
	 * serves cached views only in that case.
	 */
	private boolean mInflaterSucceed = false;
	/**
	 * The most recently built group and child row views. getChildView passes the current group
	 * view into each child's holder.
	 */
	private View mGroupView = null;
	private View mChildView = null;
	/**
	 * Set as the click listener of every freshly inflated row.
	 */
	private OnControlOnClickListener mCtrlClickListener = null;
	private ExpandableListView mListView = null;

	/**
	 * The context used for inflation and resources comes from the list view. The four listeners
	 * are created here, but this constructor does not attach the group or child listener to the
	 * list.
	 */
	public CldListViewAdapter(ExpandableListView listView,
			CldListViewDataSet dataSet) {
		mListView = listView;
		mContext = mListView.getContext();
		mInflater = LayoutInflater.from(mContext);
		mListViewItems = dataSet;
		mGroupArgs = new CldListViewItem.CldListViewItemArg();
		mParentArgs = new CldListViewItem.CldListViewItemArg();
		mChildArgs = new CldListViewItem.CldListViewItemArg();
		mOnGroupClickListener = new OnCldListViewGroupClickListener(this);
		mOnChildClickListener = new OnCldListViewChildClickListener(this);
		mCtrlClickListener = new OnControlOnClickListener(this);
		mOnElementClickListener = new OnCldControlClickListener(this);
	}

	/**
	 * With no listener, group and child clicks apply the built-in selection handling at once, and
	 * element clicks do nothing further.
	 */
	public void setItemClickListener(CldListViewItem.OnCldListViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	protected ExpandableListView getListView() {
		return mListView;
	}

	protected CldListViewDataSet getDataSet() {
		return mListViewItems;
	}

	protected OnCldListViewGroupClickListener getGroupClickListener() {
		return mOnGroupClickListener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A missing group yields null rather than a child lookup on null.
		CldListViewItem rowData = (CldListViewItem) getGroup(groupPosition);
		return rowData != null ? rowData.getChild(childPosition) : null;
	}

	private int indexOfGroup(Object group) {
		return mListViewItems.indexOf(group);
	}

	/**
	 * Returns -1 when groupPosition is outside the group range or when the group has no children
	 * set.
	 */
	protected int indexOfChild(int groupPosition, Object child) {
		int position = -1;
		if (groupPosition >= 0 && groupPosition < mListViewItems.size()) {
			CldListViewItem group = (CldListViewItem) getGroup(groupPosition);
			position = indexOfChild(group, child);
		}
		return position;
	}

	private int indexOfChild(Object group, Object child) {
		int position = -1;
		if (group != null) {
			CldListViewDataSet childs = ((CldListViewItem) group)
					.getChildrens();
			if (childs != null) {
				position = childs.indexOf(child);
			}
		}
		return position;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns 0 when there is no child at that position.
		CldListViewItem child = (CldListViewItem) getChild(groupPosition,
				childPosition);
		return child != null ? child.getUUId() : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View listView;
		CldListViewItem listViewItem = (CldListViewItem) getChild(groupPosition,
				childPosition);
		CldListViewItem listViewGroup = (CldListViewItem) getGroup(groupPosition);
		listView = inflateView(listViewItem, convertView);
		setChildView(listView);
		mGroupArgs.setArguments(parent, listViewGroup, groupPosition,
				CldListViewItem.CldArgmuentsType.AGroupItem);
		mParentArgs.setArguments(listView, listViewItem, childPosition,
				CldListViewItem.CldArgmuentsType.AChildItem);
		listView = getView(listViewItem, listView, CldListViewItem.CldArgmuentsType.AChildItem);
		bindHoldersData(listView, CldListViewItem.CldArgmuentsType.AChildItem,
				listViewGroup, listViewItem,
				getGroupView());
		return listView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CldListViewItem rowData = (CldListViewItem) getGroup(groupPosition);
		return rowData != null ? rowData.getChildrenCount() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListViewItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mListViewItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mListViewItems.get(groupPosition).getUUId();
	}

	/**
	 * Removes by position and refreshes the list. removeItem(Object) reaches this only when the
	 * item is found in the top-level set, so items not in that set are ignored.
	 */
	public void removeItem(int position) {
		mListViewItems.remove(position);
		notifyDataSetChanged();
	}

	public void removeItem(Object item) {
		int indexOf = mListViewItems.indexOf(item);
		if (indexOf >= 0 && indexOf < mListViewItems.size()) {
			removeItem(indexOf);
		}
	}

	/**
	 * Resolves a resource id through the list's context. Items and elements keep their drawables
	 * as Integer resource ids, which is why callers cast before calling.
	 */
	private Drawable getDrawable(int resId) {
		Resources res = mContext.getResources();
		return res.getDrawable(resId);
	}

	/**
	 * Returns a row view for item, or null for a null item. A convertView is reused only when its
	 * tag holds a holder that accepts this item's layout id; otherwise a new row is inflated. Only
	 * new rows get a new holder, background and row click listener.
	 */
	private View inflateView(CldListViewItem item, View convertView) {
		View v = null;
		// Cleared first so that a fresh inflation or a null item never lets findViewByHolder hand
		// out views cached for another row.
		mInflaterSucceed = false;
		if (item == null) {
			v = null;
		} else {
			if (convertView != null) {
				// On reuse, mItemHolder becomes the old row's holder, and its slots already point
				// at the views found when that row was first bound.
				mItemHolder = (CldListViewItem.CldListViewItemHolder) convertView.getTag();
				if (mItemHolder == null
						|| (mItemHolder != null && !mItemHolder
								.IsSameHolders(item.getLayoutId()))) {
					// Inflating with a null root means the layout's root layout params are not
					// applied.
					v = mInflater.inflate(item.getLayoutId(), null);
				} else {
					mInflaterSucceed = true;
					v = convertView;
				}
			} else {
				v = mInflater.inflate(item.getLayoutId(), null);
			}
			// A reused row skips this block because its holder, background and click listener were
			// set when it was first inflated.
			if (!mInflaterSucceed && v != null) {
				mItemHolder = item.CreateHolders();
				v.setTag(mItemHolder);
				if (item.getDrawable() != null) {
					Object objDrw = item.getDrawable();
					v.setBackgroundDrawable(getDrawable((Integer) objDrw));
				}
				// Row taps go to OnControlOnClickListener, which finds the row's items again from
				// this tag.
				v.setOnClickListener(mCtrlClickListener);
			}
		}
		return v;
	}

	/**
	 * Returns null for a null view or an untagged view.
	 */
	private CldListViewItem.CldListViewItemHolder getViewHolders(View view) {
		CldListViewItem.CldListViewItemHolder holder = null;
		if (view != null) {
			holder = (CldListViewItem.CldListViewItemHolder) view.getTag();
		}
		return holder;
	}

	/**
	 * Gives the row's holder its argument type, group and child items, the row view and the parent
	 * view. The click listeners later read the type, group, child and group view back from this
	 * holder.
	 */
	private void bindHoldersData(View View, int argType,
			CldListViewItem group, CldListViewItem child, View Parent) {
		CldListViewItem.CldListViewItemHolder holder = getViewHolders(View);
		if (holder != null) {
			holder.setData(argType, group, child, View, Parent);
		}
	}

	/**
	 * Returns the cached view in holder slot id, or null when the row was freshly inflated or the
	 * slot is out of range. For example, on a reused row with 3 holder slots, id 2 returns slot 2
	 * and id 3 returns null.
	 */
	private View findViewByHolder(View convertView, int id) {
		View view = null;
		if (mInflaterSucceed && convertView != null && mItemHolder != null
				&& id >= 0 && id < mItemHolder.getHolderCount()) {
			view = (View) mItemHolder.getHolder(id);
		}
		return view;
	}

	/**
	 * Maps a row type to the type of an element inside it: AChildItem gives AChildElement,
	 * anything else gives AGroupElement. OnCldControlClickListener uses the same two for element clicks.
	 */
	private int getArgumentType(int argType) {
		return argType == CldListViewItem.CldArgmuentsType.AChildItem ? CldListViewItem.CldArgmuentsType.AChildElement
				: CldListViewItem.CldArgmuentsType.AGroupElement;
	}

	/**
	 * The binders below all find their control the same way: first from the holder cache, then by
	 * the element's view id, caching the result in the holder slot that matches the element's
	 * index. Binds an ImageView element, which gets its background, a click listener unless its
	 * action is CAUnkown, and its visibility.
	 */
	private void inflaterImageView(View convertView, Object item,
			Object element, int childIndex, int argType) {
		CldListViewItem listViewItem = (CldListViewItem) item;
		CldListViewItem.CldListViewItemElement element1 = (CldListViewItem.CldListViewItemElement) element;
		if (listViewItem != null && element1 != null) {
			ImageView imageView = (ImageView) findViewByHolder(convertView,
					childIndex);
			// The instanceof check also rejects a null result from findViewById, so a missing id
			// or a view of another type leaves the element unbound and uncached.
			if (imageView == null
					&& (convertView.findViewById(element1.getId()) instanceof ImageView)) {
				imageView = (ImageView) convertView.findViewById(element1
						.getId());
				mItemHolder.AddHolder(childIndex, imageView);
			}
			if (imageView != null) {
				int flag = getArgumentType(argType);
				// The background is set only when the element has a drawable, so a reused view
				// otherwise keeps the background it already had.
				if (element1.getDrawable() != null) {
					Object objDrw = element1.getDrawable();
					imageView.setBackgroundDrawable(getDrawable((Integer) objDrw));
				}
				// CAUnkown leaves the control without an element click listener. Any other action
				// routes clicks to OnCldControlClickListener, which carries the action out in
				// commitTrans.
				if (element1.getAction() != CldListViewItem.CldControlAction.CAUnkown) {
					mChildArgs.setArguments(imageView, element1, childIndex,
							flag);
					imageView.setOnClickListener(mOnElementClickListener);
				}
				imageView.setVisibility(element1.getVisibility());
			}
		}
	}

	/**
	 * Binds a TextView element. Unlike the other binders it never gets a click listener, and
	 * spannable text takes priority over plain text.
	 */
	private void inflaterTextView(View convertView, Object item,
			Object element, int childIndex, int argType) {
		CldListViewItem listViewItem = (CldListViewItem) item;
		CldListViewItem.CldListViewItemElement element1 = (CldListViewItem.CldListViewItemElement) element;
		if (listViewItem != null && element1 != null) {
			TextView relTextView = (TextView) findViewByHolder(convertView,
					childIndex);
			if (relTextView == null
					&& (convertView.findViewById(element1.getId()) instanceof TextView)) {
				relTextView = (TextView) convertView.findViewById(element1
						.getId());
				mItemHolder.AddHolder(childIndex, relTextView);
			}
			if (relTextView != null) {
				if (element1.getDrawable() != null) {
					Object objDrw = element1.getDrawable();
					relTextView.setBackgroundDrawable(getDrawable((Integer) objDrw));
				}
				if (element1.getSpannableText() != null) {
					relTextView.setText(element1.getSpannableText());
				} else {
					relTextView.setText(element1.getText());
				}
				relTextView.setVisibility(element1.getVisibility());
			}
		}
	}

	/**
	 * Binds a CheckBox element. The drawable replaces the box graphic rather than the background.
	 * The checked state is recomputed from the selection set on every bind instead of being kept
	 * by the view.
	 */
	private void inflaterCheckBox(View convertView, Object item,
			Object element, int childIndex, int argType) {
		CldListViewItem listViewItem = (CldListViewItem) item;
		CldListViewItem.CldListViewItemElement element1 = (CldListViewItem.CldListViewItemElement) element;
		if (listViewItem != null && element1 != null) {
			CheckBox viewChk = (CheckBox) findViewByHolder(convertView,
					childIndex);
			if (viewChk == null
					&& (convertView.findViewById(element1.getId()) instanceof CheckBox)) {
				viewChk = (CheckBox) convertView.findViewById(element1.getId());
				mItemHolder.AddHolder(childIndex, viewChk);
			}
			if (viewChk != null) {
				int flag = getArgumentType(argType);
				if (element1.getDrawable() != null) {
					Object objDrw = element1.getDrawable();
					viewChk.setButtonDrawable(getDrawable((Integer) objDrw));
				}
				// Must follow the mGroupArgs and mParentArgs setup done in getGroupView or
				// getChildView, because getCheckedStatus reads the current rows from them.
				handleCheckedStatus(viewChk, argType);
				if (element1.getAction() != CldListViewItem.CldControlAction.CAUnkown) {
					mChildArgs.setArguments(viewChk, element1, childIndex, flag);
					viewChk.setOnClickListener(mOnElementClickListener);
				}
				viewChk.setVisibility(element1.getVisibility());
			}
		}
	}

	/**
	 * Binds a Button element. Its drawable is applied directly as a background resource, and its
	 * text is set only when non-null, so a reused button otherwise keeps its previous text.
	 */
	private void inflaterButton(View convertView, Object item, Object element,
			int childIndex, int argType) {
		CldListViewItem listViewItem = (CldListViewItem) item;
		CldListViewItem.CldListViewItemElement element1 = (CldListViewItem.CldListViewItemElement) element;
		if (listViewItem != null && element1 != null) {
			Button btn = (Button) findViewByHolder(convertView, childIndex);
			if (btn == null
					&& (convertView.findViewById(element1.getId()) instanceof Button)) {
				btn = (Button) convertView.findViewById(element1.getId());
				mItemHolder.AddHolder(childIndex, btn);
			}
			if (btn != null) {
				int flag = getArgumentType(argType);
				if (element1.getDrawable() != null) {
					Object objDrw = element1.getDrawable();
					btn.setBackgroundResource((Integer) objDrw);
				}
				if (element1.getAction() != CldListViewItem.CldControlAction.CAUnkown) {
					mChildArgs.setArguments(btn, element1, childIndex, flag);
					btn.setOnClickListener(mOnElementClickListener);
				}
				if (element1.getText() != null) {
					btn.setText(element1.getText());
				}
				btn.setVisibility(element1.getVisibility());
			}
		}
	}

	/**
	 * Binds an ImageButton element, using the same background and click handling as the Button
	 * binder but without text.
	 */
	private void inflaterImageButton(View convertView, Object item,
			Object element, int childIndex, int argType) {
		CldListViewItem listViewItem = (CldListViewItem) item;
		CldListViewItem.CldListViewItemElement element1 = (CldListViewItem.CldListViewItemElement) element;
		if (listViewItem != null && element1 != null) {
			ImageButton imgBtn = (ImageButton) findViewByHolder(convertView,
					childIndex);
			if (imgBtn == null
					&& (convertView.findViewById(element1.getId()) instanceof ImageButton)) {
				imgBtn = (ImageButton) convertView.findViewById(element1
						.getId());
				mItemHolder.AddHolder(childIndex, imgBtn);
			}
			if (imgBtn != null) {
				int flag = getArgumentType(argType);
				if (element1.getDrawable() != null) {
					Object objDrw = element1.getDrawable();
					imgBtn.setBackgroundResource((Integer) objDrw);
				}
				if (element1.getAction() != CldListViewItem.CldControlAction.CAUnkown) {
					mChildArgs.setArguments(imgBtn, element1, childIndex, flag);
					imgBtn.setOnClickListener(mOnElementClickListener);
				}
				imgBtn.setVisibility(element1.getVisibility());
			}
		}
	}

	/**
	 * Reports whether the row being bound is in its selection set. For a group row, the top-level
	 * set is checked for the group in mGroupArgs. For a child row, the group's children set is
	 * checked for the child in mParentArgs. Any other type, or a missing set, gives false.
	 */
	private boolean getCheckedStatus(int argType) {
		boolean isCkecked = false;
		CldListViewItem rowData = null;
		CldListViewDataSet.CldListViewSelecteds seletceds = null;
		if (argType == CldListViewItem.CldArgmuentsType.AGroupItem) {
			seletceds = mListViewItems.getSelecteds();
			rowData = (CldListViewItem) mGroupArgs.getData();
		} else if (argType == CldListViewItem.CldArgmuentsType.AChildItem) {
			rowData = (CldListViewItem) mGroupArgs.getData();
			if (rowData != null) {
				CldListViewDataSet childrens = rowData.getChildrens();
				// rowData switches from the group to the child here, after the group's children
				// set has been taken.
				rowData = (CldListViewItem) mParentArgs.getData();
				if (childrens != null) {
					seletceds = childrens.getSelecteds();
				}
			}
		}
		if (seletceds != null && seletceds.Exists(rowData)) {
			isCkecked = true;
		}
		return isCkecked;
	}

	/**
	 * Sets the checked state of the three compound control types; any other view is left
	 * untouched.
	 */
	private void handleCheckedStatus(View v, int argType) {
		boolean isCkecked = getCheckedStatus(argType);
		if (v instanceof RadioButton) {
			((RadioButton) v).setChecked(isCkecked);
		} else if (v instanceof CheckBox) {
			((CheckBox) v).setChecked(isCkecked);
		} else if (v instanceof ToggleButton) {
			((ToggleButton) v).setChecked(isCkecked);
		}
	}

	/**
	 * Binds a RadioButton element, with the same drawable, checked-state and listener handling as
	 * the CheckBox binder.
	 */
	private void inflaterRadioButton(View convertView, Object item,
			Object element, int childIndex, int argType) {
		CldListViewItem listViewItem = (CldListViewItem) item;
		CldListViewItem.CldListViewItemElement element1 = (CldListViewItem.CldListViewItemElement) element;
		if (listViewItem != null && element1 != null) {
			RadioButton rioButton = (RadioButton) findViewByHolder(convertView,
					childIndex);
			if (rioButton == null
					&& (convertView.findViewById(element1.getId()) instanceof RadioButton)) {
				rioButton = (RadioButton) convertView.findViewById(element1
						.getId());
				mItemHolder.AddHolder(childIndex, rioButton);
			}
			if (rioButton != null) {
				int flag = getArgumentType(argType);
				if (element1.getDrawable() != null) {
					Object objDrw = element1.getDrawable();
					rioButton.setButtonDrawable(getDrawable((Integer) objDrw));
				}
				handleCheckedStatus(rioButton, argType);
				if (element1.getAction() != CldListViewItem.CldControlAction.CAUnkown) {
					mChildArgs.setArguments(rioButton, element1, childIndex,
							flag);
					rioButton.setOnClickListener(mOnElementClickListener);
				}
				rioButton.setVisibility(element1.getVisibility());
			}
		}
	}

	/**
	 * Binds a ToggleButton element. Unlike the CheckBox and RadioButton binders, its drawable
	 * becomes the background, not the button graphic.
	 */
	private void inflaterToggleButton(View convertView, Object item,
			Object element, int childIndex, int argType) {
		CldListViewItem listViewItem = (CldListViewItem) item;
		CldListViewItem.CldListViewItemElement element1 = (CldListViewItem.CldListViewItemElement) element;
		if (listViewItem != null && element1 != null) {
			ToggleButton tggleButton = (ToggleButton) findViewByHolder(
					convertView, childIndex);
			if (tggleButton == null
					&& (convertView.findViewById(element1.getId()) instanceof ToggleButton)) {
				tggleButton = (ToggleButton) convertView.findViewById(element1
						.getId());
				mItemHolder.AddHolder(childIndex, tggleButton);
			}
			if (tggleButton != null) {
				int flag = getArgumentType(argType);
				if (element1.getDrawable() != null) {
					Object objDrw = element1.getDrawable();
					tggleButton
							.setBackgroundDrawable(getDrawable((Integer) objDrw));
				}
				handleCheckedStatus(tggleButton, argType);
				if (element1.getAction() != CldListViewItem.CldControlAction.CAUnkown) {
					mChildArgs.setArguments(tggleButton, element1, childIndex,
							flag);
					tggleButton.setOnClickListener(mOnElementClickListener);
				}
				tggleButton.setVisibility(element1.getVisibility());
			}
		}
	}

	/**
	 * Binds every element of the item into tempView and returns it, or returns null for a null
	 * item.
	 */
	private View getView(CldListViewItem listViewItem, View tempView,
			int argType) {
		View convertView = tempView;
		if (listViewItem != null) {
			// The loop index i is both the element's position and its holder slot. That is what
			// lets OnCldControlClickListener map holders.indexOf(v) back to getElement.
			for (int i = 0; i < listViewItem.getElementCount(); i++) {
				CldListViewItem.CldListViewItemElement element1 = listViewItem.getElement(i);
				int viewType = element1.getType();
				switch (viewType) {
				case CldListViewItem.CldControlType.CTImageView:
					inflaterImageView(convertView, listViewItem, element1, i,
							argType);
					break;
				case CldListViewItem.CldControlType.CTTextView:
					inflaterTextView(convertView, listViewItem, element1, i,
							argType);
					break;
				case CldListViewItem.CldControlType.CTCheckBox:
					inflaterCheckBox(convertView, listViewItem, element1, i,
							argType);
					break;
				case CldListViewItem.CldControlType.CTRadioButton:
					inflaterRadioButton(convertView, listViewItem, element1, i,
							argType);
					break;
				case CldListViewItem.CldControlType.CTImageButton:
					inflaterImageButton(convertView, listViewItem, element1, i,
							argType);
					break;
				case CldListViewItem.CldControlType.CTButton:
					inflaterButton(convertView, listViewItem, element1, i,
							argType);
					break;
				case CldListViewItem.CldControlType.CTToggleButton:
					inflaterToggleButton(convertView, listViewItem, element1, i,
							argType);
					break;
				// Element types without a binder are skipped and leave no holder entry.
				default:
					break;
				}
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Builds a group row. mGroupArgs must be set before getView so that the check-state lookup
	 * sees this group.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		CldListViewItem listViewItem = mListViewItems.get(groupPosition);
		view = inflateView(listViewItem, convertView);
		setGroupView(view);
		mGroupArgs.setArguments(view, listViewItem, groupPosition,
				CldListViewItem.CldArgmuentsType.AGroupItem);
		view = getView(listViewItem, view, CldListViewItem.CldArgmuentsType.AGroupItem);
		// Group rows have no child item and no parent view in their holder.
		bindHoldersData(view, CldListViewItem.CldArgmuentsType.AGroupItem, listViewItem,
				null, null);
		return view;
	}

	/**
	 * CCmultile toggles the item. CCSingle only ever adds and never removes. Other modes do
	 * nothing here. The list is refreshed after a removal, or after an add that returns a
	 * non-negative value.
	 */
	private void handleCheckedEvent(CldListViewAdapter adapter,
			CldListViewDataSet dataSet, CldListViewDataSet.CldListViewSelecteds selecteds,
			CldListViewItem item) {
		// Any null argument makes the call a no-op.
		if (selecteds != null && adapter != null && item != null
				&& dataSet != null) {
			if (dataSet.getChoiceMode() == CldListViewDataSet.CldListViewChoice.CCmultile) {
				if (selecteds.Exists(item)) {
					selecteds.remove(item);
					adapter.notifyDataSetChanged();
				} else {
					// A negative result from add skips the refresh.
					int nCount = selecteds.add(item);
					if (nCount >= 0) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (dataSet.getChoiceMode() == CldListViewDataSet.CldListViewChoice.CCSingle) {
				int nCount = selecteds.add(item);
				if (nCount >= 0) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * IDs come from getUUId and are not declared stable, so the list does not rely on them to keep
	 * its state across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning true for every child is what allows the list to report child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Handles child-row clicks. With a user listener, it stores the click and hands itself over,
	 * so the listener can call commitTrans to apply the default selection later. Without one, it
	 * applies the selection at once.
	 */
	public class OnCldListViewChildClickListener implements
			ExpandableListView.OnChildClickListener {
		private CldListViewAdapter mAdapter = null;
		private CldListViewItem.CldListViewItemArg mArgs = null;
		private CldListViewItem.CldListViewItemArg mParentArgs = null;
		private View mClickedView = null;
		private int mGroupPosition = -1;
		private int mChildPosition = -1;
		private ExpandableListView mParent = null;

		OnCldListViewChildClickListener(CldListViewAdapter adapter) {
			mAdapter = adapter;
			mArgs = new CldListViewItem.CldListViewItemArg();
			mParentArgs = new CldListViewItem.CldListViewItemArg();
		}

		/**
		 * Stores the click so that commitTrans can replay it after the user listener returns.
		 */
		private void setFactors(ExpandableListView parent, View v,
				int groupPosition, int childPosition) {
			mClickedView = v;
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			mParent = parent;
		}

		/**
		 * Applies the selection rules of the group's own children set. Groups without a children
		 * set, and sets in CCUnkown mode, are left alone.
		 */
		private void handleChildRadioButtonEvent(ExpandableListView parent,
				View v, int groupPosition, int childPosition) {
			CldListViewItem groupItem = (CldListViewItem) mAdapter
					.getGroup(groupPosition);
			CldListViewItem childItem = (CldListViewItem) mAdapter.getChild(
					groupPosition, childPosition);
			if (groupItem != null && childItem != null) {
				CldListViewDataSet dataSet = groupItem.getChildrens();
				if (dataSet != null && dataSet.getChoiceMode() != CldListViewDataSet.CldListViewChoice.CCUnkown) {
					CldListViewDataSet.CldListViewSelecteds selectds = dataSet.getSelecteds();
					handleCheckedEvent(mAdapter, dataSet, selectds, childItem);
				}
			}
		}

		/**
		 * Does nothing until a click has been stored by onChildClick.
		 */
		public void commitTrans() {
			if (mAdapter != null && mClickedView != null) {
				handleChildRadioButtonEvent(mParent, mClickedView,
						mGroupPosition, mChildPosition);
			}
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if (mAdapter != null) {
				setFactors(parent, v, groupPosition, childPosition);
				CldListViewItem.OnCldListViewItemClickListener listener = null;
				CldListViewItem data = (CldListViewItem) mAdapter.getChild(
						groupPosition, childPosition);
				// mArgs describes the child and mParentArgs its group; they are linked through
				// setParent only when a listener will receive them.
				mArgs.setArguments(v, data, childPosition, 1);
				listener = mAdapter.mOnItemClickListener;
				CldListViewItem parentData = (CldListViewItem) mAdapter
						.getGroup(groupPosition);
				// Takes the list's visible child at index groupPosition as the group's view.
				View ParentView = parent.getChildAt(groupPosition);
				mParentArgs.setArguments(ParentView, parentData, groupPosition,
						3);
				if (listener != null) {
					mArgs.setParent(mParentArgs);
					listener.OnClick(3, mArgs, this);
				} else {
					handleChildRadioButtonEvent(parent, v, groupPosition,
							childPosition);
				}
			}
			// Returning false leaves the list's own child-click handling in place.
			return false;
		}
	}

	/**
	 * Handles group-row clicks in the same way as the child listener, but against the top-level
	 * data set and its selection set.
	 */
	public class OnCldListViewGroupClickListener implements
			ExpandableListView.OnGroupClickListener {
		private CldListViewAdapter mAdapter = null;
		private CldListViewItem.CldListViewItemArg mArgs = null;
		private View mClickedView = null;
		private int mGroupPosition = -1;
		private ExpandableListView mParent = null;

		OnCldListViewGroupClickListener(CldListViewAdapter adapter) {
			mAdapter = adapter;
			mArgs = new CldListViewItem.CldListViewItemArg();
		}

		private void setFactors(ExpandableListView parent, View v,
				int groupPosition) {
			mClickedView = v;
			mGroupPosition = groupPosition;
			mParent = parent;
		}

		private void handleGroupRadioButtonEvent(ExpandableListView parent,
				View v, int groupPosition) {
			CldListViewItem groupItem = (CldListViewItem) mAdapter
					.getGroup(groupPosition);
			if (groupItem != null) {
				CldListViewDataSet dataSet = mAdapter.mListViewItems;
				// CCUnkown is filtered out here, before reaching handleCheckedEvent.
				if (dataSet != null && dataSet.getChoiceMode() != CldListViewDataSet.CldListViewChoice.CCUnkown) {
					CldListViewDataSet.CldListViewSelecteds selectds = dataSet.getSelecteds();
					handleCheckedEvent(mAdapter, dataSet, selectds, groupItem);
				}
			}
		}

		/**
		 * Does nothing until a click has been stored by onGroupClick.
		 */
		public void commitTrans() {
			if (mAdapter != null && mClickedView != null) {
				handleGroupRadioButtonEvent(mParent, mClickedView,
						mGroupPosition);
			}
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Logs every group click with its id at error level.
			Log.e("group", "group id=" + id);
			if (mAdapter != null) {
				setFactors(parent, v, groupPosition);
				CldListViewItem data = (CldListViewItem) mAdapter
						.getGroup(groupPosition);
				mArgs.setArguments(v, data, groupPosition, 1);
				CldListViewItem.OnCldListViewItemClickListener listener = mAdapter.mOnItemClickListener;
				if (listener != null) {
					listener.OnClick(1, mArgs, this);
				} else {
					handleGroupRadioButtonEvent(parent, v, groupPosition);
				}
			}
			// Returning false lets the list go on with its usual expand and collapse handling.
			return false;
		}
	}

	/**
	 * Row click listener that works out which group or child the tapped row shows, and forwards
	 * the tap to the matching adapter listener.
	 */
	private class OnControlOnClickListener implements View.OnClickListener {
		private CldListViewAdapter mAdapter = null;
		private ExpandableListView mListView = null;

		OnControlOnClickListener(CldListViewAdapter adapter) {
			mAdapter = adapter;
			if (mAdapter != null) {
				mListView = mAdapter.getListView();
			}
		}

		// returns the direct child of the list view that contains v, or null
		private View getParent(View v) {
			View view = null;
			Object temp = v;
			ViewParent parent = v.getParent();
			boolean boolIt = true;
			// For example, a row view placed straight in the list has the list as its first parent
			// and is returned as is. A TextView inside that row steps up once and returns the row.
			while (boolIt && parent != null) {
				if (parent.equals(mListView)) {
					view = (View) temp;
					boolIt = false;
				} else {
					temp = parent;
					parent = parent.getParent();
				}
			}
			return view;
		}

		public void onClick(View v) {
			int groupPosition = -1;
			int childPosition = -1;
			View RowItem = getParent(v);
			if (RowItem != null) {
				CldListViewItem.CldListViewItemHolder holders = (CldListViewItem.CldListViewItemHolder) RowItem
						.getTag();
				if (holders != null) {
					// The holder supplies the row type and items, so positions are recomputed from
					// the current data instead of being captured at bind time.
					int argType = holders.getArgType();
					CldListViewItem group = holders.getGroup();
					CldListViewItem child = holders.getChild();
					if (group != null) {
						groupPosition = mAdapter.indexOfGroup(group);
					}
					if (child != null) {
						childPosition = mAdapter.indexOfChild(group, child);
					}
					if (argType == CldListViewItem.CldArgmuentsType.AGroupItem) {
						long id = mAdapter.getGroupId(groupPosition);
						// This is the row's flat position in the list. For example, with first
						// visible position 5 and the row at index 2 among the list's children, the
						// result is 7.
						int flatPosition = mListView.getFirstVisiblePosition()
								+ mListView.indexOfChild(RowItem);
						if (flatPosition >= 0) {
							// Lets the ExpandableListView handle the tap as if the row itself were
							// pressed.
							mListView.performItemClick(RowItem, flatPosition,
									id);
						}
						// The adapter's group listener is also called directly, passing the tapped
						// view and the group id.
						if (mOnGroupClickListener != null) {
							mOnGroupClickListener.onGroupClick(mListView, v,
									groupPosition, id);
						}
					} else if (argType == CldListViewItem.CldArgmuentsType.AChildItem) {
						long id = mAdapter.getChildId(groupPosition,
								childPosition);
						if (mOnChildClickListener != null) {
							mOnChildClickListener.onChildClick(mListView, v,
									groupPosition, childPosition, id);
						}
					}
				}
			}
		}
	}

	/**
	 * Listener put on clickable elements inside rows. onClick records the element, its row and,
	 * for child rows, the group, then passes them to the user listener. That listener may call
	 * commitTrans to run the element's action on the recorded state.
	 */
	public class OnCldControlClickListener implements View.OnClickListener {
		protected int mArgType;
		protected View mClickedView = null;
		protected CldListViewItem.CldListViewItemArg mArgs1 = null;
		protected CldListViewItem.CldListViewItemArg mArgs2 = null;
		protected CldListViewItem.CldListViewItemArg mArgs3 = null;
		protected CldListViewDataSet.CldListViewSelecteds mSelecteds = null;
		protected CldListViewAdapter mAdapter = null;
		protected CldListViewDataSet mDataSet = null;
		protected CldListViewItem mListViewItem = null;
		protected CldListViewItem.CldListViewItemElement mItemElement = null;
		protected CldListViewItem.OnCldListViewItemClickListener mListener = null;

		public OnCldControlClickListener(CldListViewAdapter adapter) {
			super();
			mAdapter = adapter;
			if (mAdapter != null) {
				// This class declares no mListView, so this writes the enclosing adapter's field,
				// and getParent below reads the same field.
				mListView = adapter.getListView();
			}
			mArgs1 = new CldListViewItem.CldListViewItemArg();
			mArgs2 = new CldListViewItem.CldListViewItemArg();
			mArgs3 = new CldListViewItem.CldListViewItemArg();
		}

		/**
		 * Applies the selection rules to mDataSet: the top-level set for group elements, or the
		 * group's children set for child elements.
		 */
		private void handlerCheckedAction(View v) {
			if (mAdapter != null && mDataSet != null && mSelecteds != null
					&& mListViewItem != null) {
				handleCheckedEvent(mAdapter, mDataSet, mSelecteds,
						mListViewItem);
			}
		}

		/**
		 * Removes the item from the selection set first, so a deleted item is not left selected.
		 */
		private void handlerDeleteAction() {
			if (mListViewItem != null && mSelecteds != null) {
				if (mSelecteds != null) {
					mSelecteds.remove(mListViewItem);
				}
				// When mArgType is 4, the item is removed by index from mDataSet, the set it was
				// found in, and the list is refreshed. For any other type, removeItem(Object)
				// looks the item up in the top-level set only.
				if (mArgType == 4 && mDataSet != null) {
					int indexOf = mDataSet.indexOf(mListViewItem);
					if (indexOf >= 0) {
						mDataSet.remove(indexOf);
						notifyDataSetChanged();
					}
				} else {
					removeItem(mListViewItem);
				}
			}
		}

		/**
		 * Shows the element's popup anchored at the clicked view, passing the row's arguments in
		 * mArgs2.
		 */
		private void handlerPopMenuAction(View v) {
			if (mListViewItem != null && mItemElement != null) {
				CldPopupWindow popupMenu = mItemElement.getPopupMenu();
				if (popupMenu != null) {
					popupMenu.showPopupMenu(v, mArgs2);
				}
			}
		}

		/**
		 * CAPopMenu shows the element's popup menu anchored at the clicked view, CADelete deletes the row
		 * item, and CAChecked applies the selection rules; other codes do nothing. Works on the state
		 * stored by the last onClick.
		 */
		public void commitTrans() {
			if (mItemElement != null && mClickedView != null) {
				int ItemAction = mItemElement.getAction();
				switch (ItemAction) {
				case CldListViewItem.CldControlAction.CAPopMenu:
					handlerPopMenuAction(mClickedView);
					break;
				case CldListViewItem.CldControlAction.CADelete:
					handlerDeleteAction();
					break;
				case CldListViewItem.CldControlAction.CAChecked:
					handlerCheckedAction(mClickedView);
					break;
				default:
					break;
				}
			}
		}

		// returns the direct child of the list view that contains v, or null
		private View getParent(View v) {
			View view = null;
			View temp = v;
			View parent = (View) v.getParent();
			boolean boolIt = true;
			while (boolIt && parent != null) {
				if (parent.equals(mListView)) {
					view = temp;
					boolIt = false;
				} else {
					temp = parent;
					parent = (View) parent.getParent();
				}
			}
			return view;
		}

		/**
		 * Chains the arguments so the listener can walk from element (mArgs1) to row (mArgs2) to
		 * group (mArgs3). mArgs3 is refreshed only on child-row clicks.
		 */
		private CldListViewItem.CldListViewItemArg getArgmuents() {
			CldListViewItem.CldListViewItemArg args = null;
			if (mArgs1 != null) {
				args = mArgs1;
				args.setParent(mArgs2);
			}
			if (mArgs2 != null) {
				mArgs2.setParent(mArgs3);
			}
			return args;
		}

		/**
		 * Unchecks v when it is one of the three compound control types.
		 */
		private void rejectChecked(View v) {
			if (v instanceof CheckBox) {
				((CheckBox) v).setChecked(false);
			} else if (v instanceof RadioButton) {
				((RadioButton) v).setChecked(false);
			} else if (v instanceof ToggleButton) {
				((ToggleButton) v).setChecked(false);
			}
		}

		/**
		 * Each early check silently ends the click. These include a view outside the list, an
		 * untagged row, a view not found in the holder, and a holder without a group.
		 */
		@Override
		public void onClick(View v) {
			int elementPosition = -1;
			CldListViewItem.CldListViewItemHolder holders = null;
			int groupPosition = -1;
			int childPosition = -1;
			View childView = getParent(v);
			// Stored before any checks, so commitTrans also needs mItemElement to be set before it
			// acts.
			mClickedView = v;
			if (childView != null) {
				holders = (CldListViewItem.CldListViewItemHolder) childView.getTag();
				if (holders != null) {
					// The holder slot index equals the element index, because getView caches each
					// control at its element's position.
					elementPosition = holders.indexOf(v);
					if (elementPosition != -1) {
						int argType = holders.getArgType();
						CldListViewItem group = holders.getGroup();
						if (group != null) {
							groupPosition = mAdapter.indexOfGroup(group);
							CldListViewItem child = holders.getChild();
							if (child != null) {
								childPosition = mAdapter.indexOfChild(group,
										child);
							}
							if (argType == CldListViewItem.CldArgmuentsType.AGroupItem) {
								// As getArgumentType gives for group and child elements.
								mArgType = CldListViewItem.CldArgmuentsType.AGroupElement;
								mDataSet = mAdapter.getDataSet();
								mListViewItem = group;
								mArgs2.setArguments(childView, group,
										groupPosition, CldListViewItem.CldArgmuentsType.AGroupItem);
							} else if (argType == CldListViewItem.CldArgmuentsType.AChildItem) {
								// Child rows carry their group's view in the holder, and it
								// becomes mArgs3.
								View groupView = holders.getGroupView();
								mArgType = CldListViewItem.CldArgmuentsType.AChildElement;
								mDataSet = group.getChildrens();
								mListViewItem = child;
								mArgs2.setArguments(childView, child,
										childPosition, CldListViewItem.CldArgmuentsType.AChildItem);
								mArgs3.setArguments(groupView, group,
										groupPosition, CldListViewItem.CldArgmuentsType.AGroupItem);
							}
							// mListViewItem is the group for group rows and the child for child
							// rows, so the element is looked up in the row that contains the
							// clicked control.
							CldListViewItem.CldListViewItemElement element = mListViewItem
									.getElement(elementPosition);
							if (element != null) {
								mItemElement = element;
								mArgs1.setArguments(v, element, elementPosition,
										mArgType);
								if (mDataSet != null) {
									mSelecteds = mDataSet.getSelecteds();
								}
								mListener = mAdapter.mOnItemClickListener;
								// Without a user listener nothing more happens, because only the
								// listener can trigger commitTrans.
								if (mListener != null) {
									CldListViewItem.CldListViewItemArg args = getArgmuents();
									mListener.OnClick(mArgType, args, this);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Accessors for the last group and child row views built; getChildView reads the group view
	 * when binding a child row.
	 */
	public View getGroupView() {
		return mGroupView;
	}

	public void setGroupView(View GroupView) {
		mGroupView = GroupView;
	}

	public View getChildView() {
		return mChildView;
	}

	public void setChildView(View ChildView) {
		mChildView = ChildView;
	}
}
