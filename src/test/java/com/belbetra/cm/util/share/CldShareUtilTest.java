package com.belbetra.cm.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.ui.share.mode.CldModeB4_Share;
import com.belbetra.cm.ui.share.mode.CldModeF2;
import com.belbetra.cm.ui.share.mode.CldModeF21;
import com.belbetra.cm.ui.share.mode.CldModeM83;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import olsserver.OlsAccounts;
import olsserver.OlsModule;
import olsserver.OlsServer;
import olsserver.ShareItemModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldShareUtilTest {
    private static final long X = 410608440L;
    private static final long Y = 81155160L;

    @Test
    public void sharingAPlaceShowsItsKCodeAndQrCodeAndSendsIt() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        OlsServer server = OlsServer.get();
        OlsAccounts.Account me = server.accounts().add("13800138077", "abc123");
        OlsAccounts.Account friend = server.accounts().add("13900139088", "xyz789");
        CldKAccountAPI.getInstance().login(me.mobile, "abc123");
        device.idleFor(3000);
        // The share button of a place: the share panel opens for it.
        CldShareUtil.createPoiShare("Civic Centre", "Futian", X, Y);
        device.idleFor(2000);
        HFModeWidget panel = HFModesManager.getCurrentMode();
        assertTrue("current mode " + panel, panel instanceof CldModeF2);
        HPWPoint place = new HPWPoint();
        place.x = X;
        place.y = Y;
        String kCode = CldShareUtil.cld2Kcode(place);
        assertEquals(9, kCode.length());
        assertEquals("Civic Centre", label(panel, "lblName1"));
        assertEquals(kCode.substring(0, 3) + " " + kCode.substring(3, 6) + " " + kCode.substring(6), label(panel, "lblKyards1"));

        // The QR code holds the short link that the short-link server made of the place's link.
        ImageView qr = (ImageView) CldModeUtils.findWidgetByName(panel, "imgCode").getObject();
        String text = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(10, CldShareParse.getShareType(text));

        // By SMS: the message app opens with the place, its K code and link.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new android.content.pm.ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Compose";
        shadowOf(NaviDevice.app().getPackageManager()).addResolveInfoForIntent(sms, smsApp);
        device.tap(panel, "btnMobile");
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        Intent sent = shadowOf(NaviDevice.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        String body = sent.getStringExtra("sms_body");
        assertTrue(body, body.contains("Civic Centre") && body.contains("Futian") && body.contains(kCode)
                && body.contains(text));

        // WeChat and Weibo are not installed here: the user is told so.
        device.tap(panel, "btnWeChat");
        device.idleFor(2000);
        assertEquals(NaviDevice.app().getString(R.string.share_wx_noapp), ShadowToast.getTextOfLatestToast());
        device.tap(panel, "btnSina");
        device.idleFor(2000);
        assertEquals("您还没有下载新浪微博客户端哦", ShadowToast.getTextOfLatestToast());

        device.tap(panel, "btnKFriends");
        device.idleFor(1000);
        HFModeWidget friends = HFModesManager.getCurrentMode();
        assertTrue("current mode " + friends, friends instanceof CldModeM83);
        // A number that is neither an account nor a phone number: the user is told so and stays.
        ((HFEditWidget) CldModeUtils.findWidgetByName(friends, "edtInput")).setText("1390013");
        device.tap(friends, "btnDetermine");
        device.idleFor(2000);
        assertEquals("该号码不是K友，也不是有效的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeM83);
        // To a number that has no account: the place is kept for the number, and the user is
        // asked to invite its owner by SMS (he lets the program send one).
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.SEND_SMS);
        ((HFEditWidget) CldModeUtils.findWidgetByName(friends, "edtInput")).setText("13700137000");
        device.tap(friends, "btnDetermine");
        device.idleFor(2000);
        HFModeWidget invite = HFModesManager.getCurrentMode();
        assertTrue("current mode " + invite, invite instanceof CldModeF21);
        assertEquals("邀请  13700137000 成为K友？", label(invite, "lblShare"));
        ShareItemModule shares = server.module("kopenplatform");
        assertEquals("Civic Centre", shares.received("13700137000").get(0).name);
        device.tap(invite, "btnCancel");
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeM83);

        // To a K-friend by his phone number: the place is kept for the friend's account.
        ((HFEditWidget) CldModeUtils.findWidgetByName(friends, "edtInput")).setText(friend.mobile);
        device.tap(friends, "btnDetermine");
        device.idleFor(2000);
        assertEquals(NaviDevice.app().getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        List<ShareItemModule.Item> received = shares.received(friend.kuid);
        assertEquals(1, received.size());
        assertEquals("Civic Centre", received.get(0).name);
        assertEquals(X, received.get(0).x);
        assertEquals(Y, received.get(0).y);
        assertTrue("closed", !(HFModesManager.getCurrentMode() instanceof CldModeM83));

        // The link comes back in (followed on a phone with the program): the server turns it back
        // into the place's link and the program shows the same place.
        HFModesManager.returnToMode("A");
        device.idleFor(500);
        device.home();
        device.start(new Intent(Intent.ACTION_VIEW, Uri.parse(text)).setClass(NaviDevice.app(), NaviOneActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        device.idleFor(3000);
        HFModeWidget shown = HFModesManager.getCurrentMode();
        assertTrue("current mode " + shown, shown instanceof CldModeB4_Share);
        assertEquals("Civic Centre", label(shown, "lblTitle"));
        assertEquals(X, CldMapApi.getMapCenter().x, 40);
        assertEquals(Y, CldMapApi.getMapCenter().y, 40);

        // Choosing which of several places to share, the next page of places fails to load: the
        // user is told, and the list does not say that there are no more.
        OlsModule search = server.module("search");
        server.module("search", ex -> { });
        for (Class<?> chooser : new Class<?>[] {com.belbetra.cm.ui.search.mode.CldModeS3_H.class,
                com.belbetra.cm.ui.port.mode.CldModeS3_H.class, com.belbetra.cm.ui.search.mode.CldModeS3.class}) {
            List<CldPoiInfo> places = new ArrayList<CldPoiInfo>();
            for (int i = 0; i < 20; i++) {
                places.add(new CldPoiInfo());
                places.get(i).location.longitude = X;
                places.get(i).location.latitude = Y;
            }
            CldShareUtil.cldShareSearchResult = places;
            HFModesManager.createMode(chooser);
            device.idleFor(1000);
            HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                    HFModesManager.getCurrentMode(), "ListLocation");
            // (a pull within 800 ms of the last tap is taken for a double tap)
            Thread.sleep(800);
            list.getOnFootorPullUpListener().onRefresh(list.getFootorView());
            device.idleFor(3000);
            assertEquals(NaviDevice.app().getString(R.string.common_network_abnormal), ShadowToast.getTextOfLatestToast());
            assertFalse(((HFLayerWidget) list.getFootorView()).findWidgetByName("lblPull2").getVisible());
            ShadowToast.reset();
        }
        server.module("search", search);
    }

    private static String label(HFModeWidget mode, String name) {
        return ((HFLabelWidget) CldModeUtils.findWidgetByName(mode, name)).getText().toString();
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
