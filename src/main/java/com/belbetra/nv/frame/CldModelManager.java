/*
 * Holds registered modules in a static list and runs lifecycle calls across it, giving each init
 * the parameters from the module's own interface.
 */
package com.belbetra.nv.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块管理，按注册顺序初始化，按相反顺序反初始化
 */
public class CldModelManager {
    private static List<CldBaseModel> mModels = new ArrayList<CldBaseModel>();

    public static void regist(CldBaseModel model) {
        if (model != null && !mModels.contains(model)) {
            mModels.add(model);
        }
    }

    /** 返回第一个失败模块的错误码，0为成功 */
    public static int init() {
        for (CldBaseModel model : mModels) {
            Object param = null;
            if (model.mInterface != null) {
                param = model.mInterface.getInitParams();
            }
            int ret = model.init(param);
            if (ret != 0) {
                // Stops at the first non-zero code; modules already initialized stay initialized.
                return ret;
            }
        }
        return 0;
    }

    public static int unInit() {
        int ret = 0;
        for (int i = mModels.size() - 1; i >= 0; i--) {
            int r = mModels.get(i).unInit();
            // Every module is uninitialized even after a failure, and the first non-zero code is
            // kept: codes 0, 5, 7 in call order return 5.
            if (ret == 0) {
                ret = r;
            }
        }
        return ret;
    }

    public static int loadDefaultData() {
        int ret = 0;
        for (CldBaseModel model : mModels) {
            int r = model.loadDefaultData();
            // Same rule: every module loads, and the first non-zero code wins.
            if (ret == 0) {
                ret = r;
            }
        }
        return ret;
    }
}
