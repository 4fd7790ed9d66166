/*
 * Sends a map location to a K friend, either by account id or by phone number, through
 * CldKCommonAPI. It reports each outcome as a numbered mode message through HFModesManager and
 * records it in share statistics. It also reads the device's phone contacts into CldSysContact
 * objects, each with a one-letter sort key; for Chinese names that letter comes from the pinyin
 * reading. It checks whether phone numbers or accounts are registered and posts the result either
 * to a caller's Handler or as a mode message. Phone numbers must pass checkPhoneNum before
 * getNormalPhoneNum trims them to their last 11 characters, and both send paths and the SMS
 * invitation rely on that trimmed form.
 */
package com.belbetra.cm.util.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.share.mode.CldModeF21;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CldShareKUtil {
    /**
     * Used as message.what by checkMobileRegisterUser; the Bundle in message.obj holds the kuid,
     * phone and name under the CldShareKType keys.
     */
    public final static int      MSG_ID_HANDLER_KUID_ISREGISTER = 0x0000EE;

    /**
     * Bundle keys shared by the register checks; NUM holds a contact name or login name even
     * though its value is "name".
     */
    public static class CldShareKType {
        public static final String KUID  = "kuid";
        public static final String NUM   = "name";
        public static final String PHONE = "phone";
    }

    /**
     * With no network, message 2205 is posted and nothing else happens, even when info is null,
     * because the network check runs first. On a reply, result 0 posts 2201 and logs a success
     * flag of 1; any other result posts 2202 and logs 0.
     */
    public static void sendMsg2KFriend(final CldShareBean.CldPoiInfoShare info, final long kuidLong) {
        if (!CldNaviUtil.isNetConnected()) {
            sendKuMessage(2205);
            return;
        }
        if (info == null) {
            return;
        }
        CldProgress.showProgress("正在发送...", mProgressListener);
        // The coordinates are joined with a comma and split back apart; for example, poiX 123 and
        // poiY 456 give "123,456", which yields ["123","456"], and each part is parsed with
        // CldNumber.parseInt.
        String mKcode = info.getPoiX() + "," + info.getPoiY();
        String poiName = info.getPoiName();
        List<CldShareItem> items = new ArrayList<CldShareItem>();
        CldShareItem item = new CldShareItem();
        item.name = poiName;// 位置名称
        item.type = 3;
        String[] mStrs = mKcode.split(",");
        item.x = CldNumber.parseInt(mStrs[0]);
        item.y = CldNumber.parseInt(mStrs[1]);
        items.add(item);
        // Addressed by account id, so the phone argument is null.
        CldKCommonAPI.getInstance().shareKCItem(3, kuidLong, null, items, new ICldResultListener() {

            @Override
            public void onGetResult(int resultType) {
                if (resultType == 0) {
                    sendKuMessage(2201);
                    CldNvStatistics.onShareTo(0, 2, 2, 1);
                } else {
                    sendKuMessage(2202);
                    CldNvStatistics.onShareTo(0, 2, 2, 0);
                }
            }
        });

    }

    /**
     * Same location share, sent to someone without an account by phone number; an invalid number
     * returns silently. Unlike sendMsg2KFriend, the result only reaches statistics (third argument
     * 1 instead of 2) and no UI message is posted.
     */
    public static void sendMsg2UnRegisterKFriend(final CldShareBean.CldPoiInfoShare info, final String phone) {
        if (!CldNaviUtil.isNetConnected()) {
            sendKuMessage(2205);
            return;
        }
        if (info == null) {
            return;
        }
        if(!checkPhoneNum(phone)) {
            return;
        }
        String unPhone =getNormalPhoneNum(phone);
        String mKcode = info.getPoiX() + "," + info.getPoiY();
        String tipStr = info.getPoiName();
        // Names longer than 16 characters keep their first 16 and gain "...", so a 20-character
        // name becomes 19 characters; a null name throws NullPointerException here.
        if (tipStr.length() > 16) {
            tipStr = tipStr.substring(0, 16) + "...";
        }
        String tpiTitle =tipStr;
        List<CldShareItem> items = new ArrayList<CldShareItem>();
        CldShareItem item = new CldShareItem();
        item.name = tpiTitle;// 位置名称
        item.type = 3;
        String[] mStrs = mKcode.split(",");
        item.x = CldNumber.parseInt(mStrs[0]);
        item.y = CldNumber.parseInt(mStrs[1]);
        items.add(item);
        CldLog.p("sendMsg2UnRegisterKFriend---"+unPhone);
        // Addressed by phone, so the kuid argument is 0.
        CldKCommonAPI.getInstance().shareKCItem(3, 0, unPhone, items, new ICldResultListener() {
            @Override
            public void onGetResult(int resultType) {
                if (resultType == 0) {
                    CldNvStatistics.onShareTo(0, 2, 1, 1);
                } else {
                    CldNvStatistics.onShareTo(0, 2, 1, 0);
                }
            }
        });
    }

    /**
     * 检查用户登录状态
     */
    public static boolean checkLoginStatus() {
        if (CldKAccountUtil.getInstance().isLogined()) {
            return true;
        }
        return false;
    }

    /**
     * 检查手机号
     */
    public static boolean checkPhoneNum(String mobileStr) {
        // Null or empty input is rejected before the configured phone pattern is consulted.
        if (TextUtils.isEmpty(mobileStr)) {
            return false;
        }
        return CldKConfigAPI.getInstance().isPhoneNum(mobileStr);
    }

    /**
     * 得到手机号
     */
    public static String getNormalPhoneNum(String mobileStr) {
        // Returns an empty string when the number fails checkPhoneNum; otherwise it returns the
        // last 11 characters. For example, "+8613812345678" gives "13812345678" when isPhoneNum
        // accepts it.
        String strPhone = "";
        if (checkPhoneNum(mobileStr)) {
            strPhone = mobileStr.substring(mobileStr.length() - 11);
        }
        return strPhone;
    }

    /**
     * 获得联系方式
     */
    public static String getUnitNumber(String contNum) {
        // Null input gives an empty string. A leading "+86" or "86" is removed, so both
        // "+8613800000000" and "8613800000000" become "13800000000"; any number that merely begins
        // with 86 is stripped too.
        String temp = "";
        if (contNum != null) {
            if (contNum.startsWith("+86")) {
                temp = contNum.substring(3);
            } else if (contNum.startsWith("86")) {
                temp = contNum.substring(2);
            }else{
                temp = contNum;
            }
        }
        return temp;

    }  
    /**
     * 获取位置信息的文本内容
     */
    public static String getSharePoiContent(CldShareBean.CldPoiInfoShare poiInfoShare) {
        // Three lines: the name, the K code from CldShareUtil.cld2Kcode, and the district name;
        // null input gives an empty string.
        if (poiInfoShare != null) {
            return poiInfoShare.getPoiName() + "\nK码:" + CldShareUtil.cld2Kcode(poiInfoShare)
                    + "\n地址:" + poiInfoShare.getDistrictName();
        }
        return "";
    }

    /**
     * Upper-cases the first character and returns it when it is A to Z. Otherwise it takes the
     * first pinyin letter from getPinYinHeadChar and upper-cases it when that is a single a to z.
     * Anything else gives "#": for example, "Zhang" gives "Z", but "3abc" stays "3" and so gives
     * "#". Empty input throws from substring.
     */
    private static String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        } else {
            String sortKeyString2 = getPinYinHeadChar(key);
            CldLog.p("sortKeyString---"+sortKeyString2 );
            if (sortKeyString2 != null) {
                if (!TextUtils.isEmpty(sortKeyString2) && sortKeyString2.matches("[a-z]")) {
                    return sortKeyString2.toUpperCase();
                } else  {
                    return "#";
                }
            }
        }
        return "#";
    }

    /**
     * Builds one character per input character: the first letter of the character's first pinyin
     * reading, or the character itself when PinyinHelper has no reading. Only the first reading of
     * a character with several readings is used.
     */
    private static String getPinYinHeadChar(String str) {
        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            String[] pinyinArray = null;
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            try {
                // If the format is rejected, pinyinArray stays null and the original character is
                // kept.
                pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    /**
     * 获取手机联系人
     */
    public static synchronized ArrayList<CldSysContact> getMobileContactsEx(BaseHFModeFragment baseHFModeFragment) {
        // Returns an empty list, never null, when the fragment, its activity or the content
        // resolver is missing. There is one entry per phone-number row, ordered by the provider's
        // sort_key, so a contact with two numbers appears twice with the same msgId. Being
        // synchronized on the class, it serializes with the other synchronized static methods
        // here.
        ArrayList<CldSysContact> contentItems = new ArrayList<CldSysContact>();
        if (baseHFModeFragment == null) {
            return contentItems;
        }
        Activity activity = baseHFModeFragment.getActivity();
        if (activity == null || activity.getContentResolver() == null) {
            return contentItems;
        }
        Cursor localCursor = null;
        try {
            Uri peopleUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            localCursor = activity.getContentResolver().query(peopleUri, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, }, null, null, "sort_key");

            // A null cursor throws here; the catch below turns that into an empty result.
            if (localCursor.moveToFirst()) {
                do {
                    CldSysContact contentItem = new CldSysContact();
                    String contact_phone = localCursor
                            .getString(localCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Columns 0 and 1 are read by their place in the projection (DISPLAY_NAME,
                    // then SORT_KEY_PRIMARY), while the other two are looked up by name.
                    // Reordering the projection would swap these values.
                    String name = localCursor.getString(0);
                    // A null or empty sort key throws in getSortKey, which ends the scan at this
                    // row.
                    String sortKey = getSortKey(localCursor.getString(1));
                    int msgId = localCursor.getInt(localCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    contentItem.setName(name);
                    contentItem.setMsgId(msgId);
                    contentItem.setSortKey(sortKey);
                    contentItem.setPhone(contact_phone);

                    CldLog.p("MobileContacts---name--" +name+"--contact_phone--"+ contact_phone+"--sortKey--"+sortKey);

                    contentItems.add(contentItem);
                } while (localCursor.moveToNext());
            }
        } catch (Exception ex) {
            // Any exception stops the loop, and the contacts read before it are still returned.
            ex.printStackTrace();
        } finally {
            // The cursor is closed on every path, including early failures.
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }
        return contentItems;
    }

    public static synchronized ArrayList<CldSysContact> getMobileContacts (BaseHFModeFragment baseHFModeFragment) {
        return new ArrayList<CldSysContact>();
    }

    /**
     * Infers permission from the query result. Any cursor that is not a MatrixCursor counts as
     * granted, and a null cursor also returns true because null is not an instance. A MatrixCursor
     * counts only when it has rows. Any exception, such as a null activity or a refused query,
     * returns false.
     */
    public static boolean hasContactsPermission(Activity activity) {
        Cursor localCursor = null;
        try {
            Uri peopleUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            localCursor = activity.getContentResolver().query(peopleUri, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, }, null, null, "sort_key");

            if (!(localCursor instanceof MatrixCursor)) {
                return true;
            }

            if (localCursor.getCount() != 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        } finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }
    }

    /**
     * Passed to CldProgress.showProgress by sendMsg2KFriend; cancelling the progress runs this
     * empty callback.
     */
    private static CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

        @Override
        public void onCancel() {
        }
    };

    /**
     * 提示用户到系统设置中开启通讯录权限
     */
    public static void setContactPermissionDialogEx() {
        // Any running progress is dismissed first so the dialog is not covered. The "设置" button
        // opens the general system Settings screen, and it casts the current context to Activity.
        CldProgress.cancelProgress();
        CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
                "\"易行\"想访问您的通讯录",
                "请根据您的手机系统，选择以下其中一种操作路径：\n1.设置／权限管理／读取联系人；\n2.应用程序管理／易行导航／权限管理／读取联系人；\n允许易行访问您的通讯录",
                false, "设置", "知道了", new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        ((Activity) HFModesManager.getCurrentContext())
                                .startActivity(new Intent("android.settings.SETTINGS"));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public static void setContactPermissionDialog() {
    }

    public static void sendSMS2UnRegister(final String unKuName,
            final String unKuPhone, final String unKuNum, final int type) {
        // requestEach emits one Permission for SEND_SMS. If granted, CldModeF21 opens with the
        // invitation extras. If denied but still askable, a toast explains the need. If denied
        // permanently, nothing happens.
        RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
        rxPermissions.requestEach(Manifest.permission.SEND_SMS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // An invalid number becomes an empty string, which is still passed on
                            // as the "phone" extra.
                            String phoneNum = CldShareKUtil.getNormalPhoneNum(unKuPhone);
                            Context context = HFModesManager.getContext();
                            Intent intent = new Intent();
                            String title = null;
                            String cancel = null;
                            // Type 0 uses the share-invitation texts and type 1 uses the
                            // team-invitation resource strings; any other type still opens
                            // CldModeF21, but with no extras.
                            if (type == 0) {
                                title = context.getString(R.string.share_sms_request);
                                cancel = context.getString(R.string.share_sms_request_calcel);
                                intent.putExtra("title", unKuName);
                                intent.putExtra("phone", phoneNum);
                                intent.putExtra("content", unKuNum);
                                intent.putExtra("confirm", title);
                                intent.putExtra("cancel", cancel);
                                intent.putExtra("text", "K友能多设备互相共享地址，好友用手机号登录易行app就能看到你的位置卡片哦");
                                intent.putExtra("prompt", "发送邀请帐号，同时将收到位置短信");
                            } else if (type == 1) {
                                title = context.getString(R.string.team_invite_sure);
                                cancel = context.getString(R.string.team_invite_cancel);
                                intent.putExtra("title", unKuName);
                                intent.putExtra("phone", phoneNum);
                                intent.putExtra("content", unKuNum);
                                intent.putExtra("confirm", title);
                                intent.putExtra("cancel", cancel);
                                intent.putExtra("text", context.getString(R.string.team_invite_sms));
                                intent.putExtra("prompt", context.getString(R.string.team_invite_prompt));
                            }
                            HFModesManager.addMode(intent, CldModeF21.class);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            CldModeUtils.showToast(R.string.perm_need_sms);
                        }
                    }
                });

    }

    /**
     * 查询手机号是否已注册，已注册时通知 handler
     */
    public synchronized static void checkMobileRegisterUser(final Handler mHandler,
            final String phoneNum, final String name) {
        // Numbers that fail checkPhoneNum return without a request. Only isReg decides the
        // outcome, so unregistered numbers and errors notify nobody, and nothing is sent when
        // mHandler is null.
        if (!checkPhoneNum(phoneNum)) {
            return;
        }
        CldKAccountAPI.getInstance().isRegisterUser(phoneNum, new CldKAccountAPI.ICldIsRegListener() {
            @Override
            public void onResult(int errCode, boolean isReg, long kuid, String loginName) {
                if (isReg) {
                    if (mHandler != null) {
                        // obtainMessage sets mHandler as the target; the Bundle travels in
                        // message.obj rather than setData, so receivers must read obj.
                        Message message = mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putLong(CldShareKType.KUID, kuid);
                        bundle.putString(CldShareKType.PHONE, phoneNum);
                        bundle.putString(CldShareKType.NUM, name);
                        message.obj = bundle;
                        message.what = MSG_ID_HANDLER_KUID_ISREGISTER;
                        mHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * @describe 获取通讯录联系人kuid
     */
    public synchronized static void checkRegisterUser(final String kuNum, final String numPhone) {
        // No phone check is made here. A registered account posts mode message 2197 with its kuid,
        // an empty phone and the login name; otherwise 2198 carries the given phone and kuNum
        // back.
        CldKAccountAPI.getInstance().isRegisterUser(kuNum, new CldKAccountAPI.ICldIsRegListener() {
            @Override
            public void onResult(int errCode, boolean isReg, long kuid, String loginName) {
                CldLog.p("checkRegisterUser---errCode:" + errCode + "-kuNum-"+kuNum +"-kuid-"+ kuid+"-loginName-"+loginName);
                Message message = new Message();
                Bundle bundle = new Bundle();
                if (isReg) {
                    bundle.putLong(CldShareKType.KUID, kuid);
                    bundle.putString(CldShareKType.PHONE, "");
                    bundle.putString(CldShareKType.NUM, loginName);
                    message.obj = bundle;
                    sendKuMessage(2197, bundle);
                } else {
                    bundle.putString(CldShareKType.PHONE, numPhone);
                    bundle.putString(CldShareKType.NUM, kuNum);
                    CldShareKUtil.sendKuMessage(2198, bundle);
                }
            }
        });
    }

    /**
     * @describe 设置EditText清除button
     */
    public static void setEditWightClear(final Context context, final HFEditWidget editWidget) {
        // A null widget returns early; context must be non-null for the resource lookups.
        if(editWidget == null){
            return;
        }
        Resources r = context.getResources();
        editWidget.setClearDrawable(r.getDrawable(R.drawable.editdelete));
        // The progressload resource must inflate to a RotateDrawable, or this cast throws
        // ClassCastException.
        editWidget.setLoadingDrawable((RotateDrawable) r.getDrawable(R.drawable.progressload));
        editWidget.setOnTextChangedListener(new HFEditWidget.HFOnTextChangedInterface() {
            @Override
            public void onTextChanged(HFEditWidget HFEditWidget, Editable s) {
                // Each text change ends the widget's loading indicator.
                editWidget.setLoadingFinished();
            }
        });
    }

    /**
     * @describe 发送消息
     */
    public static void sendKuMessage(int msgId) {
        // Posts msgId through HFModesManager with no payload.
        HFModesManager.sendMessage(null, msgId, null, null);
    }

    /**
     * @describe 发送消息
     */
    public static void sendKuMessage(int msgId, Object object) {
        // Same as above, but carries object as the message payload; the register checks use it to
        // pass their Bundle.
        HFModesManager.sendMessage(null, msgId, object, null);
    }
}
