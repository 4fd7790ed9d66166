/*
 * Abstract base for a scrolling screen of seven stacked groups, where each group's layer is filled
 * by an abstract initializer chosen by its position. HMIMoreAdapter reports getListSize groups
 * with no children and routes getGroupData to initUserCenter through initSetting.
 * MoreScrollListener compares the screen Y of the head portrait and the login label with
 * titleHeight, then switches the title among three states kept in mScrollState. updateListView
 * refreshes the list, rechecks the guide and drops the progress dialog unless isRequestData says a
 * request is pending. The back key needs a down and then an up before the screen leaves for mode
 * "A".
 */
package com.belbetra.cm.ui.more.mode;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.log.CldLog;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public abstract class CldModeLib7 extends BaseHFModeFragment {
    /*滚动到顶部了*/
    protected int mScrollState = 1;

    /*标题栏吸附点*/
    protected int titleHeight;

    protected PopupWindow popWin;

    /*更多列表*/
    protected HFExpandableListWidget mListMore = null;

    /*====用户中心====*/
    //返回按钮
    protected HFButtonWidget btnLeft;
    //头像
    protected HFImageWidget imgHeadPortrait;
    //登录按钮
    protected HFLabelWidget lblLogin;
    //右上按钮
    protected HFButtonWidget btnRight;
    /**
     * Every branch of onScroll hides imgLeft1 and imgRight1, so they stay hidden in all three
     * title states.
     */
    protected HFImageWidget imgLeft1;
    protected HFImageWidget imgRight1;

    /**
     * 获取列表个数
     *
     * @return
     */
    protected int getListSize() {
        // Group count for HMIMoreAdapter; getGroupData only fills positions 0 to 6, so a larger
        // value gives layers no initializer touches.
        return 7;
    }

    @Override
    protected String getModeName() {
        return "M.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        return false;
    }

    //初始化用户中心
    protected abstract void initUserCenter(HFLayerWidget layer);

    //初始化商城
    protected abstract void initMall(HFLayerWidget layer);

    //初始化查看所有
    protected abstract void initSeeALL(HFLayerWidget layer);

    //加载常用功能View
    protected abstract void initCommonFunctions(HFLayerWidget layer);

    //意见反馈
    protected abstract void initFeedBack(HFLayerWidget layer);

    //初始化活动
    protected abstract void initActivity(HFLayerWidget layer);

    //初始化设置
    protected abstract void initSetting(HFLayerWidget layer);

    // 是否正在请求数据
    protected abstract boolean isRequestData();

    // 检查是否显示引导
    protected abstract void checkShowStarGuide();

    /**
     * Puts viewNew's top offsetY below viewOld's current top and leaves its other bounds alone;
     * e.g. old top 120 with offset 40 gives new top 160. Nothing changes if either widget is null.
     */
    protected void resetWidgetTop(int offsetY, HFBaseWidget viewOld, HFBaseWidget viewNew) {
        if (viewOld != null && viewNew != null) {
            HFWidgetBound boundOld = viewOld.getBound();
            HFWidgetBound boundNew = viewNew.getBound();
            boundNew.setTop(boundOld.getTop() + offsetY);
            viewNew.setBound(boundNew);
        }
    }

    /**
     * Moves each widget by offsetY from its own top, skipping nulls and non-widgets. A call with
     * exactly two widgets after the int picks the anchoring overload above, because Java prefers a
     * fixed-arity match over varargs.
     */
    protected void resetWidgetTop(int offsetY, Object... objView) {
        for (Object obj : objView) {
            if (obj != null && obj instanceof HFBaseWidget) {
                HFBaseWidget hfBaseWidget = (HFBaseWidget) obj;
                HFWidgetBound hfWidgetBound = hfBaseWidget.getBound();
                hfWidgetBound.setTop(hfWidgetBound.getTop()+offsetY);
                hfBaseWidget.setBound(hfWidgetBound);
            }
        }
    }

    /**
     * 获取当前view在屏幕的左上角的位置坐标
     * @param view
     * @return
     */
    protected int[] getLocationOnScreen(View view) {
        // Stays {0, 0} for a null view, so onScroll then sees Y = 0, which counts as reached
        // whenever titleHeight is zero or more.
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }


    protected void updateListView() {
        // Redraws the groups first, so the guide check and progress decision below see the updated
        // list.
        if (mListMore != null){
            mListMore.notifyDataChanged();
        }
        checkShowStarGuide();
        // The dialog stays up while the subclass reports an ongoing request.
        if(!isRequestData()) {
            CldProgress.cancelProgress();
        }
    }

    protected void showProgress(String msg) {
        // The listener passed here has an empty onCancel, so a cancel triggers no action from this
        // class.
        CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
    }

    /*是否已收到返回键的第一个事件*/
    private boolean isClickBackDown = false;

    /**
     * 返回键（keyCode 4）：收到完整的两次按键事件后才返回主模式
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msgEntity) {
        if (msgEntity.eventType == HPWidgetEventType.eWidgetEventType_Key ) {
            // The back down and up are both consumed with true; other keys and event types return
            // false so they pass on.
            if (msgEntity.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && msgEntity.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true;
                return true;
            } else if (msgEntity.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && msgEntity.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                // An up only leaves when a down was seen here first, so a down delivered elsewhere
                // followed by its up here is swallowed without leaving.
                if (isClickBackDown) {
                    CldProgress.cancelProgress();
                    // The flag is cleared before switching to mode "A".
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                }
                // Cleared on every up, so the next press needs a fresh down.
                isClickBackDown = false;
                return true;
            }

        }
        return false;
    }

    /**
     * OnClick has an empty body, so taps on a group cause no action through this listener.
     */
    public class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget log, HFLayerWidget listItemLayout, int groupPosition) {


        }
    }


    /**
     * Flat list: getChildCount is 0 and getChildData returns null, so no group ever expands.
     */
    public class HMIMoreAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return getListSize();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View layerView) {
            // The list must pass an HFLayerWidget or the cast throws. FOCUS_AFTER_DESCENDANTS lets
            // child widgets take focus before the layer itself.
            HFLayerWidget layer = (HFLayerWidget) layerView;
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            layer.requestFocus();
            // Runs each time the list asks for a group's view, so initializers must handle being
            // called again on the same layer.
            if (groupPosition == 0) {
                initUserCenter(layer);
            } else if (groupPosition == 1) {
                initMall(layer);
            } else if (groupPosition == 2) {
                initSeeALL(layer);
            } else if (groupPosition == 3) {
                initCommonFunctions(layer);
            } else if (groupPosition == 4) {
                initFeedBack(layer);
            } else if (groupPosition == 5) {
                initActivity(layer);
            } else if (groupPosition == 6) {
                initSetting(layer);
            }
            return layer;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }




    public class MoreScrollListener implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * The parameters are unused; the state comes only from where the two widgets sit on
         * screen.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            final int WIDGET_STATE_OK = 0;
            final int WIDGET_STATE_ERROR = 1;

            // Both default to not reached, so a missing head or login widget keeps the title in
            // its earlier states.
            int headPortrait = WIDGET_STATE_ERROR;
            int login = WIDGET_STATE_ERROR;

            /*头像是否：已达到标题栏  WIDGET_STATE_ERROR：未到达标题栏   WIDGET_STATE_OK：已到达标题栏*/
            if (imgHeadPortrait != null) {
                View headView = (View) imgHeadPortrait.getObject();
                int[] location = getLocationOnScreen(headView);
                // Worked case: titleHeight 150 and head Y 120 give OK; head Y 200 gives ERROR.
                headPortrait = location[1] <= titleHeight ? WIDGET_STATE_OK : WIDGET_STATE_ERROR;
            }

            /*登录钮是否：已达到标题栏  WIDGET_STATE_ERROR：未到达标题栏   WIDGET_STATE_OK：已到达标题栏*/
            if (lblLogin != null) {
                View loginView = (View) lblLogin.getObject();
                int[] location = getLocationOnScreen(loginView);
                login = location[1] <= titleHeight ? WIDGET_STATE_OK : WIDGET_STATE_ERROR;
            }

            // btnLeft and btnRight are not null-checked, so they must be bound before any scroll
            // event.
            Button leftBtn = (Button) btnLeft.getObject();
            Button rightBtn = (Button) btnRight.getObject();
            // Fetched from the mode manager by numeric id on every scroll and used only in the
            // opaque state.
            Drawable bgDrawable = HFModesManager.getDrawable(47640);

            // The head is checked before the login label; e.g. titleHeight 150, head Y 120 and
            // login Y 300 end in state 2.
            if (headPortrait == WIDGET_STATE_ERROR) {//标题完全透明
                mScrollState = 1;
                CldLog.p("onScroll---标题透明");
                leftBtn.setBackgroundDrawable(null);
                rightBtn.setBackgroundDrawable(null);
                CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1);
            } else if (login == WIDGET_STATE_ERROR) { //标题半透明
                mScrollState = 2;
                CldLog.p("onScroll---标题半透明");
                leftBtn.setBackgroundDrawable(null);
                rightBtn.setBackgroundDrawable(null);
                CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1);
            } else { //标题不透明
                mScrollState = 3;
                CldLog.p("onScroll---标题不透明");
                leftBtn.setBackgroundDrawable(bgDrawable);
                rightBtn.setBackgroundDrawable(bgDrawable);
                CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1);
            }
            // The guide is rechecked after each scroll, since the widget positions it depends on
            // may have moved.
            checkShowStarGuide();
        }
    }
}
