/*
 * Holds string name constants in a nested static class; the outer class has no other members.
 */
package com.belbetra.cm.util;

public class CldClassUtils {
    
    public static final class CldClassName {
        public static final String CLASS_A = "A";
        public static final String CLASS_M = "M";
        public static final String CLASS_M35 = "M35";
        public static final String CLASS_Y1_S="Y1_S";
        public static final String CLASS_TIP = "Tip";
    };
    

}
