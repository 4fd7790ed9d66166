package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldSession.java
 * </p>
 * <p>
 * Description: 用户中心的session信息,与KCLAN环境的session相同
 * </p>
 */
public class CldSession extends com.belbetra.kclan.env.CldSession {
}
