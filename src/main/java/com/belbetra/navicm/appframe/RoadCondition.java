/*
 * Plain holder for one road event: a type code from the constants 1 to 10 below and a distance,
 * each accessed only through its getter and setter. A set type is not checked against these
 * constants, and the distance has no unit anywhere in this class.
 */
package com.belbetra.navicm.appframe;

    /**
     * @ClassName: RoadCondition
     * 
     */
    public class RoadCondition {
        
        //没有道路
        public static final int IMPASSABILITY = 1;
        //道路拥堵
        public static final int ROADCONGESTION = 2;
        //车辆拥堵
        public static final int LOTSOFCARS = 3;
        //事故拥堵
        public static final int ACCIDENTCONGESTION = 4;
        
        public static final int ACCIDENTEFFECT = 5;
        
        //道路施工
        public static final int CONSTRUCTION = 6;
        //道路封闭
        public static final int ROADCLOSEDOWN = 7;
        //流动检查
        public static final int CASUALINSPECTION = 8;
        //车祸
        public static final int ACARACCIDENT = 9;
        //注意安全
        public static final int APLACEBECAREFUL = 10;
        
        
        
        /**
         * Holds one of the codes above; 0 until set, which matches none of them.
         */
        private int roadNewType;
    
        private int roadNewDistance;

        
        public int getRoadNewType() {
            return roadNewType;
        }
    
        public void setRoadNewType(int roadNewType) {
            this.roadNewType = roadNewType;
        }
    
        public int getRoadNewDistance() {
            return roadNewDistance;
        }
    
        public void setRoadNewDistance(int roadNewDistance) {
            this.roadNewDistance = roadNewDistance;
        }
        


        
        
    }
