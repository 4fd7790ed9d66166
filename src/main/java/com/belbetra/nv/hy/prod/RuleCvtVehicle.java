/*
 * Maps vehicle codes 1 to 4 into two numbering schemes, DT and HP; any other code yields 14 from
 * getDTType and 0 from getHPType.
 */
package com.belbetra.nv.hy.prod;

import com.belbetra.nv.hy.listener.ItfSets;

/**
 * 车辆类型转换
 */
public class RuleCvtVehicle implements ItfSets.IRuleCvtVehicle {

	@Override
	public int getDTType(int vehicle) {
		switch (vehicle) {
		case 1:
			return 8;
		case 2: 	
			return 7;
		case 3: 	
			return 6;
		case 4: 
			return 5;
		}
		return 14;
	}

	@Override
	public int getHPType(int vehicle) {
		switch (vehicle) {
		case 1:
			return 16777216;
		case 2: 	
			return 33554432;
		case 3: 	
			return 67108864;
		case 4: 
			return 134217728;
		}
		return 0;
	}

}
