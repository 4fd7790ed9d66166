/*
 * Holds constants: the four star-user certification states, numbered 0 to 3, and the "messagebox"
 * string.
 */
package com.belbetra.cm.ui.ucenter.util;

public class CldUcenterCertifyUtils {
    public class STARUSERSTATE {
        
        /** 没认证 */
        public static final int NOTCERTIFY = 0X00;
        
        /** 审核中 */
        public static final int CERTIFING = 0X01;
        
        /** 认证成功 */
        public static final int CERTIFYSUCCESS = 0X02;
        
        /** 认证失败 */
        public static final int CERTIFYFAILURE = 0X03;
        
    }
    
    public static final String MESSAHEBOX = "messagebox";
}
