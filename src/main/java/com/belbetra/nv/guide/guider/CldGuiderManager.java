/*
 * Lazily created singleton that owns at most one current guider and the builder used to make it.
 * launchNavigation discards any existing guider, builds a new one and settles the multi-route
 * selection. It then runs onCreat and, on success, attaches the listener and runs onStart before
 * reporting onSuccess. Guiders end themselves through destoryNavigator, which runs destroyInner
 * and forgets the instance.
 */
package com.belbetra.nv.guide.guider;

import com.belbetra.nv.route.CldRoute;

/**
 * 导航Manager，用户获取导航实例。<br>
 * 此类是导航的单例对象外观类，使用此类需要先获取CldGuiderManager实例，
 * 然后指定 <code>CldGuiderBuilder</code> 对象生成导航实例，
 * 导航实例创建以后，也须使用此对象来获取。此导航对象基本遵循生命周期
 * <code>Creat-Start-Finish/Cancle/Stop-Destroy</code> 创建流程。
 * 也可扩展 <code>CldGuiderBuilder</code> 和 <code>CldGuider</code> 实例，使之符合设计要求。<br>
 * 合法获取导航实例的代码实例如下：
 * <pre><code><b>nvNavigatorAPI = CldGuiderManager.getInstance().getNavigator();</b></code></pre>
 * 应将本地获取到的导航实例对象及时释放掉，每一次使用请通过此类重新获取。
 */
public class CldGuiderManager {

    private CldGuiderBuilder guiderBuilder = new CldGuiderBuilder();
    private CldGuider navigatorInstance = null;
    private static CldGuiderManager instance = null;

    /**
     * 获得实例
     *
     * @return instance 获得实例
     */
    public static CldGuiderManager getInstance() {
        // Not created until first requested; later calls return the same object.
        if (instance == null) {
            instance = new CldGuiderManager();
            return instance;
        }
        return instance;
    }

    /**
     * 唯一的导航对象
     *
     * @return navigatorInstance 唯一的导航对象
     */
    public CldGuider getNavigator() {
        return navigatorInstance;
    }

    protected void destoryNavigator() {
        // destroyInner runs before the field is cleared and returns at once when re-entered from
        // this method.
        if (navigatorInstance != null) {
            navigatorInstance.destroyInner();
            navigatorInstance = null;
        }
    }

    /**
     * 设置guiderBuilder
     *
     * @param guiderBuilder 设置guiderBuilder
     */
    public void setCldGuiderBuilder(CldGuiderBuilder guiderBuilder) {
        this.guiderBuilder = guiderBuilder;
    }

    /**
     * 启动导航，如果当前已经存在导航实例，将先销毁该导航实例。
     *
     * @param type     请求导航类型
     * @param listener 导航启动回调监听器
     * @return boolean 是否创建了导航实例
     */
    public boolean launchNavigation(CldGuiderType type,
                                    CldGuiderLaunchListener listener) {
        destoryNavigator();
        navigatorInstance = guiderBuilder.createNavigator(type);
        boolean flag;
        if (navigatorInstance != null) {
            if (CldRoute.isOnlineRoute() && !CldRoute.isMulRouteSelected()
                    && CldRoute.getNumOfMulRoute() > 0) {
                // When the remembered index exceeds the route count, route 1 is selected instead;
                // e.g. with 3 routes, index 5 selects 1 and index 2 selects 2.
                CldRoute.selectMulRoute(CldRoute.getNumOfMulRoute() < CldRoute
                        .getSelectMulRouteIndex() ? 1 : CldRoute
                        .getSelectMulRouteIndex());
            }

            int result = navigatorInstance.onCreat();
            if (result == 0) {
                // The listener is attached only after onCreat succeeds, so a failed guider never
                // holds it.
                navigatorInstance.setNavigatorLaunchListener(listener);
                navigatorInstance.onStart();
                if (listener != null) {
                    listener.onSuccess(navigatorInstance);
                }
            } else {// 导航失败
                if (listener != null) {
                    listener.onFail(result);
                }
                // A failed guider never reached onStart, so it is simply forgotten; the method
                // still returns true because an instance was built.
                navigatorInstance = null;
            }
            return true;
        } else {
            flag = false;
            if (listener != null) {
                // No instance from the builder is reported as -1, and the method returns false.
                listener.onFail(-1);
            }
            return flag;
        }
    }

}
