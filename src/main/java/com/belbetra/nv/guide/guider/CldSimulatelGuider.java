/*
 * Guider for simulated driving. Creation prepares the CldSimulate singleton only after the base
 * creation returns 0. The destroy, cancel and inner-destroy paths each stop the simulation before
 * delegating to the base class.
 */
package com.belbetra.nv.guide.guider;

import android.os.Bundle;

import com.belbetra.nv.guide.simulate.CldSimulate;

/**
 * 模拟导航引导器：创建时设置模拟参数，结束时停止模拟
 */
public class CldSimulatelGuider extends CldGuider {

    @Override
    protected int onCreat() {
        int resultCode = super.onCreat();
        // A non-zero base result is returned unchanged, and prepare is skipped.
        if (resultCode == 0) {
            resultCode = CldSimulate.getInstance().prepare();
        }
        return resultCode;
    }

    @Override
    public boolean doDestroy() {
        CldSimulate.getInstance().stop();
        return super.doDestroy();
    }

    @Override
    public boolean doCancle(Bundle bundle) {
        CldSimulate.getInstance().stop();
        return super.doCancle(bundle);
    }

    @Override
    protected boolean destroyInner() {
        CldSimulate.getInstance().stop();
        return super.destroyInner();
    }
}
