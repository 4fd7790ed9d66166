/*
 * Abstract base for a scrolling screen of four stacked groups: user center, car service, tools and
 * setup. HMIMoreAdapter reports COUNT_LIST groups with no children, logs the account's district
 * name, and fills each group layer through the abstract set*Layer method for its position.
 * MoreScrollListener reads the screen Y of the head portrait and login label against titleHeight
 * to pick one of three title states stored in mScrollState. updateMsgCount drives a badge from the
 * new-message count. The back key needs a down followed by an up before it leaves for mode "A".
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
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public abstract class CldModeLibM extends BaseHFModeFragment {
    /**
     * Must match the positions getGroupData handles, 0 to 3; higher positions get no set*Layer
     * call.
     */
    protected final int COUNT_LIST = 4;//列表个数

    /*滚动到顶部了*/
    protected int mScrollState = 1;

    /*标题栏吸附点*/
    protected int titleHeight;

    /**
     * Holds a popup window for subclasses.
     */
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
    //通知消息图片
    protected HFImageWidget imgUpdate1;
    //通知消息个数
    protected HFLabelWidget lblUpdate;
    //右上按钮
    protected HFButtonWidget btnRight;
    protected HFImageWidget imgLeft1;
    protected HFImageWidget imgRight1;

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

    /* 车服务 */
    protected abstract void setCarServiceLayer(HFLayerWidget layer);

    /* 通用工具 */
    protected abstract void setToolsLayer(HFLayerWidget layer);


    /* 设置 */
    protected abstract void setSetUpLayer(HFLayerWidget layer);

    //初始化用户中心
    protected abstract void setUserCenterLayer(HFLayerWidget layer);

    // 检查是否显示引导
    protected abstract void checkShowStarGuide();

    /**
     * Sets viewNew's top to viewOld's top plus offsetY, e.g. 80 plus 20 gives 100; it does nothing
     * unless both widgets exist.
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
     * Shifts each HFBaseWidget argument by offsetY from its own top and skips anything else. Two
     * widget arguments after the int bind to the anchoring overload above, not this varargs one.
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
     * 更新消息个数
     */
    protected void updateMsgCount() {
        // The badge needs both the image and the label; the label text is set even when the count
        // is 0, e.g. 0 hides both and shows "0", 5 shows both with "5".
        if(lblUpdate != null && imgUpdate1 != null ) {
            int msgCount = CldKMessageUtil.getInstance().getNewMessageCount();/*消息个数*/
            CldMoreUtil.setWidgetsVisible(msgCount > 0,imgUpdate1,lblUpdate);
            lblUpdate.setText("" + msgCount);
        }
    }

    /**
     * 获取当前view在屏幕的左上角的位置坐标
     * @param view
     * @return
     */
    protected int[] getLocationOnScreen(View view) {
        // A null view leaves the result at {0, 0}, which onScroll treats as Y = 0.
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }


    /**
     * After the redraw and guide check, the progress dialog is dismissed whether or not a request
     * is still running.
     */
    protected void updateListView() {
        if (mListMore != null){
            mListMore.notifyDataChanged();
        }
        checkShowStarGuide();
        CldProgress.cancelProgress();
    }

    protected void showProgress(String msg) {
        // The onCancel callback is empty, so a cancel causes no follow-up action from this class.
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
            // Only the back key is consumed; other keys and event types return false.
            if (msgEntity.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && msgEntity.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true;
                return true;
            } else if (msgEntity.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && msgEntity.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                // Requires the down first, so a lone up, e.g. from a press that began on another
                // mode, is consumed without leaving.
                if (isClickBackDown) {
                    CldProgress.cancelProgress();
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                }
                // Reset after every up so each exit needs a complete press.
                isClickBackDown = false;
                return true;
            }

        }
        return false;
    }

    /**
     * OnClick has an empty body; group taps do nothing through this listener.
     */
    public class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget log, HFLayerWidget listItemLayout, int groupPosition) {


        }
    }


    /**
     * Adapter for a flat list: no group has children and getChildData returns null.
     */
    public class HMIMoreAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return COUNT_LIST;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View layerView) {
            // The layer must be an HFLayerWidget; FOCUS_AFTER_DESCENDANTS gives its children first
            // claim on focus.
            HFLayerWidget layer = (HFLayerWidget) layerView;
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            layer.requestFocus();
            // Writes the account's district name to the log each time a group view is requested.
            CldLog.i("=m=" + CldKAccountUtil.getInstance().getDistName());
            // The mapping is 0 user center, 1 car service, 2 tools, 3 setup, and it runs again
            // each time the list asks for that group.
            if (groupPosition == 0) {
                setUserCenterLayer(layer);
            } else if (groupPosition == 1) {
                setCarServiceLayer(layer);
            } else if (groupPosition == 2) {
                setToolsLayer(layer);
            } else if (groupPosition == 3) {
                setSetUpLayer(layer);
            }
            // Returns the object passed in, the same instance as layer.
            return layerView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }




    public class MoreScrollListener implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            final int WIDGET_STATE_OK = 0;
            final int WIDGET_STATE_ERROR = 1;

            // Default to not reached, so a missing widget keeps the title in its earlier states.
            int headPortrait = WIDGET_STATE_ERROR;
            int login = WIDGET_STATE_ERROR;

            /*头像是否：已达到标题栏  WIDGET_STATE_ERROR：未到达标题栏   WIDGET_STATE_OK：已到达标题栏*/
            if (imgHeadPortrait != null) {
                View headView = (View) imgHeadPortrait.getObject();
                int[] location = getLocationOnScreen(headView);
                // Worked case: titleHeight 150 and head Y 150 counts as reached because the test
                // uses <=.
                headPortrait = location[1] <= titleHeight ? WIDGET_STATE_OK : WIDGET_STATE_ERROR;
            }

            /*登录钮是否：已达到标题栏  WIDGET_STATE_ERROR：未到达标题栏   WIDGET_STATE_OK：已到达标题栏*/
            if (lblLogin != null) {
                View loginView = (View) lblLogin.getObject();
                int[] location = getLocationOnScreen(loginView);
                login = location[1] <= titleHeight ? WIDGET_STATE_OK : WIDGET_STATE_ERROR;
            }

            // btnLeft and btnRight are dereferenced without null checks, so subclasses must bind
            // them before scrolling starts.
            Button leftBtn = (Button) btnLeft.getObject();
            Button rightBtn = (Button) btnRight.getObject();
            Drawable bgDrawable = HFModesManager.getDrawable(47640);

            // Checked in order head then login; e.g. head Y 100, login Y 140 with titleHeight 150
            // gives state 3.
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
                // When the lookup yields null, the buttons keep whatever background they already
                // had.
                if(bgDrawable!=null){
                    leftBtn.setBackgroundDrawable(bgDrawable);
                    rightBtn.setBackgroundDrawable(bgDrawable);
                }
                CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1);
            }
            // Rechecks the guide after every scroll event.
            checkShowStarGuide();
        }
    }
}
