/*
 * Runs the account screens' password checks through one callback and reads each refusal from the
 * latest toast, then builds login, verification-code and fast-login requests with CldSapKAccount
 * and reads their JSON bodies without sending them. A check that passes writes into mPassed, so a
 * refusal is asserted by finding it still null.
 */
package com.belbetra.cm.ui.ucenter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cld.navi.mainframe.R;

import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.CldSapKAccount;
import com.belbetra.ols.tools.MD5Util;
import com.belbetra.olsbase.CldKReturn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account screens' input checks and the requests the account API builds. */
@RunWith(RobolectricTestRunner.class)
public class CldAccountRulesTest {

    /** What a password check let through: {old, new}, or null. */
    private final String[][] mPassed = new String[1][];

    /**
     * Holds on to the last pair a check let through; nothing clears it except the test itself.
     */
    private final CldUcenterUiUtils.ICldAfterCheckCallBack mCallBack = new CldUcenterUiUtils.ICldAfterCheckCallBack() {
        @Override
        public void onCallBack(String oldPWD, String newPWD) {
            mPassed[0] = new String[] {oldPWD, newPWD};
        }
    };

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs a check; asserts it stopped on the toast of that string and let nothing through. */
    private void assertRefused(int message) {
        assertNull(mPassed[0]);
        assertEquals(context().getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPasswordMustBe6To14LettersAndDigitsTypedTwice() {
        // "ab1" has three characters, under the six needed, so the length message comes first.
        CldUcenterUiUtils.checkSetPwd(context(), "ab1", "ab1", mCallBack);
        assertRefused(R.string.kaccount_set_pwd_length);
        // The space is neither letter nor digit, so it is refused.
        CldUcenterUiUtils.checkSetPwd(context(), "abc 123", "abc 123", mCallBack);
        assertRefused(R.string.kaccount_set_pwd_nospecial);
        // Seven letters with no digit are refused.
        CldUcenterUiUtils.checkSetPwd(context(), "abcdefg", "abcdefg", mCallBack);
        assertRefused(R.string.kaccount_set_pwd_lessonenum);
        CldUcenterUiUtils.checkSetPwd(context(), "abc123", "abc124", mCallBack);
        assertRefused(R.string.kaccount_set_pwd_unsame);
        // Only the new password is asserted, in slot 1, because the set check is given one
        // password twice.
        CldUcenterUiUtils.checkSetPwd(context(), "abc123", "abc123", mCallBack);
        assertEquals("abc123", mPassed[0][1]);

        // Must be reset after the pass above, or the next refusal check would find a pair and
        // fail.
        mPassed[0] = null;
        // Fifteen characters, one over the fourteen allowed.
        CldUcenterUiUtils.checkRetrivePwd(context(), "123456789012345", mCallBack);
        assertRefused(R.string.kaccount_set_pwd_length);
        CldUcenterUiUtils.checkRetrivePwd(context(), "abc1234", mCallBack);
        assertEquals("abc1234", mPassed[0][1]);
    }

    @Test
    public void changingThePasswordNeedsTheRightOldOneAndANewOne() {
        // What a password login keeps.
        CldDalKAccount.getInstance().setLoginPwd(MD5Util.MD5("old123"));

        // The old entry is checked against the stored MD5, and "wrong1" does not match it.
        CldUcenterUiUtils.checkRevisePwd(context(), "wrong1", "new123", "new123", mCallBack);
        assertRefused(R.string.kaccount_revise_pwd_old_not_correct);
        CldUcenterUiUtils.checkRevisePwd(context(), "old123", "new123", "new124", mCallBack);
        assertRefused(R.string.kaccount_revise_pwd_new_old_unsame);
        // A new password equal to the old one is refused even when both entries agree.
        CldUcenterUiUtils.checkRevisePwd(context(), "old123", "old123", "old123", mCallBack);
        assertRefused(R.string.kaccount_revise_pwd_not_same);
        CldUcenterUiUtils.checkRevisePwd(context(), "old123", "new123", "new123", mCallBack);
        assertEquals("old123", mPassed[0][0]);
        assertEquals("new123", mPassed[0][1]);
    }

    @Test
    public void loginRequestsCarryTheAccountFields() throws Exception {
        // The last argument, 1, comes back as the body's pwdtype.
        CldKReturn login = CldSapKAccount.login("13800138000", MD5Util.MD5("abc123"), 1);
        assertTrue(login.url, login.url.endsWith("kaccount_login.php"));
        JSONObject body = new JSONObject(login.jsonPost);
        // The login name travels encrypted, the password as its MD5.
        assertTrue(body.has("loginname"));
        assertFalse("13800138000".equals(body.getString("loginname")));
        assertEquals(MD5Util.MD5("abc123"), body.getString("pwd"));
        assertEquals(1, body.getInt("pwdtype"));
        // Both ids are fixed values in the body, not taken from the arguments.
        assertEquals(9, body.getInt("appid"));
        assertEquals(1, body.getInt("bussinessid"));
        assertTrue(body.has("duid"));

        // FAST_LOGIN becomes business code 106 in the body.
        JSONObject code = new JSONObject(CldSapKAccount.getMobileVeriCode("13800138000",
                CldKAccountAPI.CldBussinessCode.valueOf(CldKAccountAPI.CldBussinessCode.FAST_LOGIN), null).jsonPost);
        assertEquals(106, code.getInt("bussinesscode"));
        JSONObject fast = new JSONObject(CldSapKAccount.fastLogin("13800138000", "123456").jsonPost);
        assertEquals("123456", fast.getString("verifycode"));
        assertTrue(fast.has("mobile"));
    }
}
