/*
 * Converts a reply of wrapped message items into bean-package message objects, copying each item's
 * content fields one by one.
 */
package com.belbetra.ols.module.mimessage;

import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.parse.CldKBaseParse;

import java.util.ArrayList;
import java.util.List;

public class CldSapKMiMessageParse {

	public static class ProtMiMessgaeResult extends CldKBaseParse.ProtBase{
		
		public List<ProtMiMessage> data;

		/**
		 * Returns a new list, which is empty when data is null; items that are null or have no
		 * content are skipped. Each result is marked unread with readmark 0, and its kuid is
		 * copied from the item content.
		 */
		public List<CldKMessageEnity> protParse(long kuid) {
			List<CldKMessageEnity> lstRes = new ArrayList<CldKMessageEnity>();
			if(data == null){
				return lstRes;
			}
			
			for(int i=0; i<data.size(); i++){
				ProtMiMessage temp = data.get(i);
				CldKMessageEnity tempMsg = new CldKMessageEnity();
				if(temp == null || temp.content == null){
					continue;
				}
				tempMsg.setReadmark(0);
				tempMsg.setMessageId(temp.content.messageid);
				tempMsg.setTitle(temp.content.title);
				tempMsg.setDescription(temp.content.description);
				tempMsg.setDownloadtime(temp.content.downloadtime);
				tempMsg.setKuid(temp.content.kuid);
				tempMsg.setFollowAct(temp.content.follow_act);
				tempMsg.setFollowActVal(temp.content.follow_act_val);
				
				lstRes.add(tempMsg);
			}
			return lstRes;
		}
	}
	
	

	public static class ProtMiMessage {
		
		public ProtMiMessageContent content;
	}
	
	public static class ProtMiMessageContent{
		
		public String messageid;
		
		public String title;
		
		public String description;
		
		public long downloadtime;
		
		public int follow_act;
		
		public String follow_act_val;
		
		public long kuid;
	}
	
}
