/*
 * Turns server replies about logos, tips and web activities into app objects, and answers per-page
 * entry lookups for one activity. ProtLogo and ProtActivityList are field holders filled from a
 * reply. ProtActivityList's protParse then copies each item into a CldBllKLogo.CldWebActivity.
 * CldActConfig takes one such activity and indexes its entry list by page number once, in the
 * constructor. Its getters read from those maps afterwards, so later changes to the activity's
 * entries are not seen.
 */
package com.belbetra.ols.module.logo;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldSapKLogoParse {

	public static class ProtLogo extends CldKBaseParse.ProtBase {
		public ProtData data;

		public static class ProtData {
			public long logo_prover;

			public long logo_timeout;

			public String logo_url;

			public long tips_prover;

			public long tips_timeout;

			public String rooturl;

			public List<String> tips_url;
		}
	}	
	
	
	public static class ProtActivityList extends CldKBaseParse.ProtBase {
		public List<ProtData> data;
		
		/**
		 * Appends one activity per non-null item to the caller's list without clearing it, so the
		 * output can be shorter than data. Does nothing when the list is null or data is null or
		 * empty.
		 */
		public void protParse(List<CldBllKLogo.CldWebActivity> lst) {
			if (lst == null || data == null || data.size() <= 0) {
				return;
			}
			Gson gson = new Gson();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i) != null) {
					CldBllKLogo.CldWebActivity temp = new CldBllKLogo.CldWebActivity();
					temp.setDesc(data.get(i).desc);
					temp.setTitle(data.get(i).title);
					temp.setKeyword(data.get(i).keyword);
					temp.setUrl(data.get(i).url);
					temp.setStarttime(data.get(i).start);
					temp.setEndtime(data.get(i).end);
					// Every activity gets the current global prover value, not a value from the
					// reply.
					temp.setProver(CldOlsEnv.getInstance().getProver());
					temp.setImgUrl(data.get(i).imgurl);
					temp.setLstOfEnter(data.get(i).enter);
					// Serialized after every other setter so the JSON holds all copied fields; the
					// result is stored on the same object it describes.
					temp.setStrJson(gson.toJson(temp));
					lst.add(temp);
				}
			}
		}

		public static class ProtData {
			public String desc;

			public long end;

			public String imgurl;

			public String keyword;

			public long start;

			public String title;

			public String url;

			public List<ProtEnter> enter;

			public static class ProtEnter {
				public int page;

				public String title;

				public String icon;
			}
		}
	}
	
	/**
	 * Index of one activity's entry points by page number; keys are the page int turned into a
	 * string, so page 3 becomes "3".
	 */
	public static class CldActConfig {

		// action定义,页码和文本对应关系
		private Map<String, String> configMap;

		private Map<String, String> iconMap;

		private CldBllKLogo.CldWebActivity act;

		public CldActConfig(CldBllKLogo.CldWebActivity act) {
			this.act = act;
			if (act != null) {
				// parseData runs before the entry list is read below; with a null activity both
				// maps stay empty.
				this.act.parseData();
			}
			configMap = new HashMap<String, String>();
			iconMap = new HashMap<String, String>();
			if (act == null
					|| act.getLstOfEnter() == null
					|| act.getLstOfEnter().size() <= 0) {
				CldLog.e("ols_act","Act enter is null!");
				return;
			}
			// Entries that share a page overwrite earlier ones, since both maps use put. An entry
			// with page 2 and an empty title maps "2" to the activity's own title; an empty icon
			// adds nothing to iconMap.
			for (int i = 0; i < act.getLstOfEnter().size(); i++) {
				if(act.getLstOfEnter().get(i) == null){
					CldLog.e("ols_act","Act enter" + i + " is null!");
					continue;
				}
				String title = act.getLstOfEnter().get(i).title;
				if(TextUtils.isEmpty(title)){
					configMap.put(act.getLstOfEnter().get(i).page + "",
							act.getTitle());
				}else{
					configMap.put(act.getLstOfEnter().get(i).page + "",
							title);
				}
				String icon = act.getLstOfEnter().get(i).icon;
				if(!TextUtils.isEmpty(icon)){
					iconMap.put(act.getLstOfEnter().get(i).page + "",
							icon);
				}
			}
		}

		/**
		 * Looks up the page's stored title, falling back to the activity title when it is missing
		 * or empty. Returns null only when both are empty or there is no activity.
		 */
		public String getEnterTitle(int page) {
			if (act == null || configMap == null) {
				return null;
			}
			String title = configMap.get(page + "");
			if(TextUtils.isEmpty(title)){
				if(!TextUtils.isEmpty(act.getTitle())){
					title = act.getTitle();
				}else{
					CldLog.e("ols_act",page + "is null and parent is null!");
					title = null;
				}
			}
			return title;
		}
		
		/**
		 * Returns the page's icon, or an empty string when none was stored; returns null only when
		 * there is no activity.
		 */
		public String getEnterIcon(int page) {
			if (act == null || iconMap == null) {
				return null;
			}
			String icon = iconMap.get(page + "");
			if(TextUtils.isEmpty(icon)){
				icon = "";
			}
			return icon;
		}
		
	}

}
