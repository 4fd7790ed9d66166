/*
 * Saves, looks up and deletes records of serial number, ano and version through CldDbUtils.
 * Lookups and deletions select the rows whose ano column equals the given value.
 */
package com.belbetra.cm.misc.hud.misc;

import android.text.TextUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;

import java.util.List;

public class ForyouHudAuthUtil {

    /**
     * Mapped row class. Each field is stored in the column named by its annotation, and id is the
     * key.
     */
    public static class ForyouHudInfo {

        @Id
        @Column(column = "id")
        private int id;
        @Column(column = "sn")
        private String sn;
        @Column(column = "ano")
        private String ano;
        @Column(column = "ver")
        private String ver;
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public String getSn() {
			return sn;
		}
		public void setSn(String sn) {
			this.sn = sn;
		}
		public String getAno() {
            return ano;
        }
        public void setAno(String ano) {
            this.ano = ano;
        }
        public String getVer() {
            return ver;
        }
        public void setVer(String ver) {
            this.ver = ver;
        }
        @Override
        public String toString() {
            return "ForYouHud [id " + id + " sn " + sn + " ano " + ano
                    + " ver " + ver + "]";
        }
    }

    public static List<ForyouHudInfo> getHudInfoByAno(String ano) {
    	// Returns null for an empty ano, and also after a database error, which is only printed.
    	if (TextUtils.isEmpty(ano)) {
    		return null;
    	}
    	List<ForyouHudInfo> levelList = null;
		try {
			levelList = CldDbUtils.getDbInstance().findAll(Selector.from(ForyouHudInfo.class)
			        .where("ano", "=", ano));
		} catch (DbException e) {
			e.printStackTrace();
		}
        return levelList;
    }

    public static void saveHudInfo(String sn, String ano, String ver) {
    	// Nothing is saved if any argument is empty. The id is left unset here.
    	if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(ano) || TextUtils.isEmpty(ver)) {
    		return;
    	}
   		ForyouHudInfo fyInfo = new ForyouHudInfo();
   		fyInfo.setSn(sn);
   		fyInfo.setAno(ano);
   		fyInfo.setVer(ver);
    	CldDbUtils.save(fyInfo);
    }

    public static void delHudInfo(String ano) {
    	if (TextUtils.isEmpty(ano)) {
    		return;
    	}
    	
    	List<ForyouHudInfo> levelList = null;
		try {
			levelList = CldDbUtils.getDbInstance().findAll(Selector.from(ForyouHudInfo.class)
			        .where("ano", "=", ano));
			if (levelList != null) {
				// Matching rows are deleted one at a time. A database error ends the work and is
				// only printed.
				for (ForyouHudInfo fyInfo : levelList) {
					CldDbUtils.delete(fyInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
}
