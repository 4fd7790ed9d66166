/*
 * Tracks, for one route point, the matching state of three kinds of data (lmt, nar and chp), each
 * held as a status code and a list of indices. setStatus and getStatus select the kind by type
 * code 0, 2 or 3. getLmtType resolves the lmt indices through a RouteAttInfo and condenses the
 * rules found there into a single type code.
 */
package com.belbetra.nv.hy.base;

import hmi.packages.HPDefine;

import java.util.List;

//路径点项
public class HmiRPItem {
	
	public boolean matched;
	public boolean isLmtMatched() {
		return lmt_status == 2;
	}
	public boolean isNarMatched() {
		return nar_status == 2;
	}
	public boolean isChpMatched() {
		return chp_status == 2;
	}
	// 0：示意待匹配（点定位）；1：实际匹配中（点定位）；2：已匹配（无论是实际或示意）；3：未匹配或无法匹配
	public int lmt_status;
	public int nar_status;
	public int chp_status;
	
	public int idx;
	public int pass;
	
	public HPDefine.HPWPoint wpt;
	public int dist_s;
	public int length;	
	public List<Integer> lmtidx;
	public List<Integer> naridx;
	public List<Integer> chpidx;
		
	public HmiRPItem() {
		this.matched = false;
		this.idx = -1;
		this.lmt_status = 0;
		this.lmtidx = null;
		this.nar_status = 0;
		this.naridx = null;
		this.chp_status = 0;
		this.chpidx = null;
	}
	
	public boolean isMatched() {
		return this.matched;
	}
	
	public void setStatus(int type, int status) {
		if (type == 0) {
			this.lmt_status = status;
		} else if (type == 2) {
			this.nar_status = status;
		} else if (type == 3) {
			this.chp_status = status;
		}
	}
	
	public int getStatus(int type) {
		if (type == 0) {
			return this.lmt_status;
		} else if (type == 2) {
			return this.nar_status;
		} else if (type == 3) {
			return this.chp_status;
		}
		// An unknown type code is reported as status 2, the matched state.
		return 2;
	}
	
	/**
	 * Returns -1 when lmt is not matched. Otherwise it returns the type of the first counted rule,
	 * 0 if no rule is counted, or 22 when more than one rule is counted. Counting stops at three
	 * rules. Example: valid rules of type 4 and 6 give 22, while a single type-4 rule gives 4.
	 */
	public int getLmtType(RouteAttInfo info, boolean onlyValid) {
		int itype = -1;
		if (isLmtMatched()) {
			itype = 0;
			int count = (lmtidx != null) ? lmtidx.size() : 0;
			int rcnt = 0;
			for (int i = 0; i < count && rcnt <= 2; i++) {
				RouLimitObject limit = info.getLimitObj(lmtidx.get(i));
				if (limit != null && limit.lstRules != null) {
					int tnum =limit.lstRules.size();
					for(int j = 0; j < tnum && rcnt <= 2; j++){
						RLimit rule = limit.lstRules.get(j);
						// With onlyValid false, every rule is counted whether valid or not.
						if (rule.valid() || !onlyValid) {
							rcnt++;
							itype = itype == 0 ? rule.type : itype;
						}
					}
				}
			}
			itype = rcnt > 1 ? 22 : itype;
		}
		return itype;
	}
	
	public boolean hasNarrow() {
		// Requires both status 2 and a non-empty index list; hasCheckPoint applies the same test
		// to chp.
		return isNarMatched() && naridx != null && naridx.size() > 0;
	}
	
	public boolean hasCheckPoint() {
		return isChpMatched() && chpidx != null && chpidx.size() > 0;
	}
}
