package com.belbetra.cm.util.share;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * Persisted row whose fields map one-to-one to columns of the same name. When built from device
 * contacts, msgId holds CONTACT_ID, so one contact's numbers share a key.
 */
public class CldSysContact {

    /**
     * Primary key. Duplicate CONTACT_IDs collide if several numbers of one contact are stored.
     */
    @Id
    @Column(column = "msgId")
    int    msgId;

    @Column(column = "phone")
    String phone;

    @Column(column = "kuid")
    long   kuid;

    @Column(column = "name")
    String name;

    @Column(column = "sortKey")
    String sortKey;

    @Column(column = "date")
    long   date;

    /**
     * Two accessor pairs reach this field: isReg/setReg and getIsReg/setIsReg. Changes made
     * through either pair are seen by both.
     */
    @Column(column = "isReg")
    boolean   isReg;

    @Column(column = "imgPath")
    String imgPath;

    @Column(column = "remark")
    String remark;

    @Column(column = "kuAccount")
    String kuAccount;

    @Column(column = "kuAlias")
    String kuAlias;

    @Column(column = "account")
    String account;

    /**
     * Stored as an int, not a boolean, unlike isReg.
     */
    @Column(column = "isPhone")
    int    isPhone;

    /**
     * @return account
     */
    public String getAccount() {
        return account;
    }

    /**
     * @param account 要设置的 account
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * @return isPhone
     */
    public int getIsPhone() {
        return isPhone;
    }

    /**
     * @param isPhone 要设置的 isPhone
     */
    public void setIsPhone(int isPhone) {
        this.isPhone = isPhone;
    }

    /**
     * @return isReg
     */
    public boolean isReg() {
        return isReg;
    }

    /**
     * @param isReg 要设置的 isReg
     */
    public void setReg(boolean isReg) {
        this.isReg = isReg;
    }

    /**
     * @return kuAlias
     */
    public String getKuAlias() {
        return kuAlias;
    }

    /**
     * @param kuAlias 要设置的 kuAlias
     */
    public void setKuAlias(String kuAlias) {
        this.kuAlias = kuAlias;
    }

    /**
     * @return kuAccount
     */
    public String getKuAccount() {
        return kuAccount;
    }

    /**
     * @param kuAccount 要设置的 kuAccount
     */
    public void setKuAccount(String kuAccount) {
        this.kuAccount = kuAccount;
    }

    /**
     * @return remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark 要设置的 remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return msgId
     */
    public int getMsgId() {
        return msgId;
    }

    /**
     * @param msgId 要设置的 msgId
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * @return phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone 要设置的 phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @return kuid
     */
    public long getKuid() {
        return kuid;
    }

    /**
     * @param kuid 要设置的 kuid
     */
    public void setKuid(long kuid) {
        this.kuid = kuid;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return sortKey
     */
    public String getSortKey() {
        return sortKey;
    }

    /**
     * @param sortKey 要设置的 sortKey
     */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * @return date
     */
    public long getDate() {
        return date;
    }

    /**
     * @param date 要设置的 date
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @return isReg
     */
    public boolean getIsReg() {
        return isReg;
    }

    /**
     * @param isReg 要设置的 isReg
     */
    public void setIsReg(boolean isReg) {
        this.isReg = isReg;
    }

    /**
     * @return imgPath
     */
    public String getImgPath() {
        return imgPath;
    }

    /**
     * @param imgPath 要设置的 imgPath
     */
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * Covers all columns, including phone and name, so logged output contains contact data.
     */
    @Override
    public String toString() {
        return "CldSysContact{" + "msgId=" + msgId + ", phone='" + phone + '\'' + ", kuid=" + kuid +
                ", name='" + name + '\'' + ", sortKey='" + sortKey + '\'' + ", date=" + date +
                ", isReg=" + isReg + ", imgPath='" + imgPath + '\'' + ", remark='" + remark + '\'' +
                ", kuAccount='" + kuAccount + '\'' + ", kuAlias='" + kuAlias + '\'' + ", account='" +
                account + '\'' + ", isPhone=" + isPhone + '}';
    }
}
