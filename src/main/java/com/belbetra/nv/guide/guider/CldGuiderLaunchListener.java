/*
 * Callbacks for a guidance session: launch success with the guider, or an error code; then finish,
 * interruption or cancellation, the last two with a Bundle.
 */
package com.belbetra.nv.guide.guider;

import android.os.Bundle;

/**
 * 导航启动与结束回调
 */
public interface CldGuiderLaunchListener {
    void onSuccess(CldGuider guider);

    void onFail(int errCode);

    /** 到达目的地正常结束 */
    void onFinish();

    /** 被中断 */
    void onInterupt(Bundle bundle);

    /** 被取消 */
    void onCancle(Bundle bundle);
}
