/*
 * Stores one road of a route's detail list and gives items a sort order. Roads whose type has a
 * higher value in the rank table sort first, and longer roads sort first among equal ranks. The
 * engine road type in hpRdItem indexes that table.
 */
package com.belbetra.nv.route.entity;

import hmi.packages.HPGuidanceAPI;

public class RouteDetailItem implements Comparable<RouteDetailItem> {
    public String               roadName;	//道路名称
    public int                  roadLen;//道路长度
    public int                  orgRdIndex;					//原始道路索引
    public HPGuidanceAPI.HPGDRDInfo hpRdItem;					//引擎道路详细信息

    /**
     * Rank per engine road type, indexed by eRoadType; a type outside 0..5 throws
     * ArrayIndexOutOfBoundsException. Example: type 2 (rank 6) sorts before type 1 (rank 2).
     */
    int[] levle = new int[]{0,2,6,5,4,3};

    @Override
    public int compareTo(RouteDetailItem another) {
        // A null other item makes this item sort after it.
        if(another==null){
            return 1;
        }else {
            if(roadGradeCompare(this.hpRdItem.eRoadType, another.hpRdItem.eRoadType)>0){
                return 1;
            }else if(roadGradeCompare(this.hpRdItem.eRoadType, another.hpRdItem.eRoadType)==0){
                if(this.roadLen<another.roadLen){
                    return 1;
                }else if(this.roadLen==another.roadLen){
                    return 0;
                }else{
                    return -1;
                }
            }else{
                return -1;
            }
        }
    }

    /**
     * Positive when roadlevel1 ranks below roadlevel2; types 0 and 2 give 6 - 0 = 6.
     */
    private int roadGradeCompare(int roadlevel1,int roadlevel2){
        return levle[roadlevel2]-levle[roadlevel1];
    }
}
