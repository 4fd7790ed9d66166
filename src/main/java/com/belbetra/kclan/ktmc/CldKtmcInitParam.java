package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldKtmcInitParam.java
 * </p>
 * <p>
 * Description: KTMC初始化参数
 * </p>
 */
public class CldKtmcInitParam extends CldKtmcParam {
}
