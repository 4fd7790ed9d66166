/*
 * Slides HF widgets off or onto the screen in one direction using property animators. Callers
 * first pass widgets to calWidgetBean, which snapshots each widget's bound and a direction code
 * into beans. startHide or startShow then builds one animator per bean from that snapshot and
 * plays them all together for 650 ms, with an optional listener. reset writes the snapshotted
 * bounds back into the widgets. One shared instance is created in the static initializer.
 */
package com.belbetra.cm.util.api;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.util.CldModeUtils;

import java.util.ArrayList;
import java.util.List;

public class CldAnimInOutApi {
    /**
     * Direction codes are stored in CldAutoTranBean.type; the animator builders act only on these
     * five values.
     */
    public static class ANIM_DIRECTION {
        public static final int LEFT = 1;
        public static final int TOP = 2;
        public static final int BOTTOM = 3;
        public static final int RIGHT = 4;
        public static final int BOTTOMSHOW = 5;
    }

    /**
     * Duration in milliseconds, set on the whole AnimatorSet, which applies it to each child
     * animator.
     */
    private final int ANIMTIME = 650;
    private static CldAnimInOutApi mAnimApi;

    static {
        mAnimApi = new CldAnimInOutApi();
    }

    private CldAnimInOutApi() {
    }

    public static CldAnimInOutApi getInstance() {
        return mAnimApi;
    }

    /**
     * 开始隐藏组件
     */
    public void startHide(List<CldAutoTranBean> ltBeans, Animator.AnimatorListener listener) {
        // Requires HFModesManager's context to be an Activity; any other context throws
        // ClassCastException.
        Activity mActivity = (Activity) HFModesManager.getContext();
        mActivity.getWindow();
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> ltAnimatorSet = new ArrayList<Animator>();
        // Builds one animator per bean in list order; playTogether below starts them all at once.
        for (int i = 0; i < ltBeans.size(); i++) {
            CldAutoTranBean tmpBean = ltBeans.get(i);
            Animator tmpAnimator = null;
            if (tmpBean.mObject instanceof HFBaseWidget) {
                HFBaseWidget pwWidget = (HFBaseWidget) tmpBean.mObject;
                HFWidgetBound bound = pwWidget.getBound();
                tmpAnimator = getHideAnimator(tmpBean, pwWidget, bound);
            } else if (tmpBean.mObject instanceof HFLayerWidget) {
                HFLayerWidget pwWidget = (HFLayerWidget) tmpBean.mObject;
                HFWidgetBound bound = pwWidget.getBound();
                tmpAnimator = getHideAnimator(tmpBean, pwWidget, bound);
            }
            ltAnimatorSet.add(tmpAnimator);
        }
        animatorSet.playTogether(ltAnimatorSet);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.setDuration(ANIMTIME);
        animatorSet.start();

    }

    /**
     * 开始显示组件
     */
    public void startShow(List<CldAutoTranBean> ltBeans, Animator.AnimatorListener listener) {
        // Mirrors startHide with the show offsets; no Activity is needed here.
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> ltAnimatorSet = new ArrayList<Animator>();
        for (int i = 0; i < ltBeans.size(); i++) {
            CldAutoTranBean tmpBean = ltBeans.get(i);
            Animator tmpAnimator = null;
            if (tmpBean.mObject instanceof HFBaseWidget) {
                HFBaseWidget pwWidget = (HFBaseWidget) tmpBean.mObject;

                HFWidgetBound bound = pwWidget.getBound();
                tmpAnimator = getShowAnimator(tmpBean, pwWidget, bound);
            } else if (tmpBean.mObject instanceof HFLayerWidget) {
                HFLayerWidget pwWidget = (HFLayerWidget) tmpBean.mObject;
                HFWidgetBound bound = pwWidget.getBound();
                tmpAnimator = getShowAnimator(tmpBean, pwWidget, bound);
            }
            ltAnimatorSet.add(tmpAnimator);
        }
        animatorSet.playTogether(ltAnimatorSet);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.setDuration(ANIMTIME);
        animatorSet.start();
    }

    /**
     * 复原组件
     */
    public void reset(List<CldAutoTranBean> ltBeans) {
        // Copies the values snapshotted by calWidgetBean back through setBound, undoing any bound
        // change made since then.
        for (CldAutoTranBean beanTmp: ltBeans) {
            if (beanTmp.mObject instanceof HFBaseWidget) {
                HFBaseWidget pwWidget = (HFBaseWidget) beanTmp.mObject;
                HFWidgetBound bound = pwWidget.getBound();
                bound.setLeft(beanTmp.left);
                bound.setTop(beanTmp.top);
                bound.setWidth(beanTmp.width);
                bound.setHeight(beanTmp.height);
                pwWidget.setBound(bound);
            } else if (beanTmp.mObject instanceof HFLayerWidget) {
                HFLayerWidget pwWidget = (HFLayerWidget) beanTmp.mObject;
                HFWidgetBound bound = pwWidget.getBound();
                bound.setLeft(beanTmp.left);
                bound.setTop(beanTmp.top);
                bound.setWidth(beanTmp.width);
                bound.setHeight(beanTmp.height);
                pwWidget.setBound(bound);
            }
        }

    }

    /**
     * Null objects are skipped, and every bean gets the same direction type.
     */
    public List<CldAutoTranBean> calWidgetBean(int type, Object... objects) {
        List<CldAutoTranBean> ltBeans = new ArrayList<CldAutoTranBean>();
        HFWidgetBound tmpWidgetBound = null;
        for (Object object: objects) {
            if (object == null) {
                continue;
            }
            CldAutoTranBean beanTmp = new CldAutoTranBean();
            if (object instanceof HFBaseWidget) {
                tmpWidgetBound = ((HFBaseWidget) object).getBound();
            } else if (object instanceof HFLayerWidget) {
                tmpWidgetBound = ((HFLayerWidget) object).getBound();
            }
            // An object that yields no bound is left out of the result.
            if (tmpWidgetBound == null) {
                continue;
            }
            beanTmp.mObject = object;
            beanTmp.left = tmpWidgetBound.getLeft();
            beanTmp.top = tmpWidgetBound.getTop();
            beanTmp.width = tmpWidgetBound.getWidth();
            beanTmp.height = tmpWidgetBound.getHeight();
            beanTmp.type = type;
            ltBeans.add(beanTmp);
        }
        return ltBeans;
    }

    /**
     * Targets the View returned by HFBaseWidget.getObject() when there is one, otherwise the
     * widget object, which then needs a matching setTranslationX or setTranslationY setter. Each
     * case goes from 0 to an offset that moves the widget just past the screen edge. LEFT with
     * left 20 and width 100 ends at -120, putting the right edge at x 0. BOTTOM with top 600 on an
     * 800-high screen ends at 200, putting the top edge at the bottom. RIGHT uses screen width
     * minus left. BOTTOMSHOW moves by CldModeUtils.getScaleY(100).
     */
    private Animator getHideAnimator(CldAutoTranBean tmpBean, Object object, HFWidgetBound bound) {
        Animator animator = null;
        View view = null;
        if (object instanceof HFBaseWidget) {
            view = (View) ((HFBaseWidget) object).getObject();
        }
        if (tmpBean.type == ANIM_DIRECTION.LEFT) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationX", new float[] { 0,
                    -tmpBean.left - tmpBean.width });
        } else if (tmpBean.type == ANIM_DIRECTION.TOP) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationY", new float[] { 0,
                    -tmpBean.top - tmpBean.height });
        } else if (tmpBean.type == ANIM_DIRECTION.BOTTOM) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationY",
                    new float[] { 0, HFModesManager.getScreenHeight() - tmpBean.top });
        } else if (tmpBean.type == ANIM_DIRECTION.BOTTOMSHOW) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationY",
                    new float[] { 0, CldModeUtils.getScaleY(100) });
        } else if (tmpBean.type == ANIM_DIRECTION.RIGHT) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationX",
                    new float[] { 0, HFModesManager.getScreenWidth() - tmpBean.left });
        }
        return animator;
    }

    /**
     * Uses the same offsets as getHideAnimator but reversed, starting off screen and ending at
     * translation 0.
     */
    private Animator getShowAnimator(CldAutoTranBean tmpBean, Object object, HFWidgetBound bound) {
        Animator animator = null;
        View view = null;
        if (object instanceof HFBaseWidget) {
            view = (View) ((HFBaseWidget) object).getObject();
        }
        if (tmpBean.type == ANIM_DIRECTION.LEFT) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationX", new float[] {
                    -(tmpBean.left + tmpBean.width), 0 });
        } else if (tmpBean.type == ANIM_DIRECTION.TOP) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationY", new float[] {
                    -(tmpBean.top + tmpBean.height), 0 });
        } else if (tmpBean.type == ANIM_DIRECTION.BOTTOM) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationY",
                    new float[] { HFModesManager.getScreenHeight() - tmpBean.top, 0 });
        } else if (tmpBean.type == ANIM_DIRECTION.BOTTOMSHOW) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationY",
                    new float[] { CldModeUtils.getScaleY(100), 0 });
        } else if (tmpBean.type == ANIM_DIRECTION.RIGHT) {
            animator = ObjectAnimator.ofFloat(view != null ? view : object, "translationX",
                    new float[] { HFModesManager.getScreenWidth() - tmpBean.left, 0 });
        }
        return animator;
    }

    /**
     * Inner non-static class, so each instance belongs to an enclosing CldAnimInOutApi; the
     * default type of -1 matches no direction.
     */
    public class CldAutoTranBean {
        public CldAutoTranBean() {
            type = -1;
        }

        /**
         * Package-private snapshot of the widget and its bound, taken in calWidgetBean and read by
         * the animator builders and reset.
         */
        Object mObject;
        int top;
        int left;
        int width;
        int height;
        int type;
    }
}
