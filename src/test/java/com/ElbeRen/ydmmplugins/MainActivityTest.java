/*
 * Robolectric tests of MainActivity's billing, WeChat sharing and analytics, observed through the
 * stubs' log tags: "Purchase" for billing calls, "Unity" for messages to the game, "MobclickAgent"
 * for analytics and "ydmm" for billing start-up. The Purchase stub is one object for the whole
 * process. So each test resets it to unpaid, which also forgets ordered codes, and clears the log
 * after setup so it sees only its own calls. The public helpers are shared with WeChatSDKTest,
 * which runs the same sharing checks.
 */
package com.elberen.ydmmplugins;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.IntConsumer;

import mm.purchasesdk.Purchase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Pay code for the billing tests; the Purchase stub uses it only as the key of what was
     * ordered.
     */
    private static final String CODE = "30000000000001";
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;

    /** The messages logged under a tag. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Keeps only the message text, so tests compare plain string lists in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** A host whose billing app id and key are empty. */
    public static class NoKeysActivity extends UnityPlayerActivity {
        /**
         * Every string resource comes back empty. The failure test relies on this to get the
         * Purchase stub's init code 200, which it answers when the app id or key is empty.
         */
        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(),
                    resources.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return "";
                }
            };
        }
    }

    @Before
    public void start() {
        // Purchase is a singleton shared by all tests. setPaid(false) resets both its paid flag
        // and its ordered pay codes before the activity starts.
        Purchase.getInstance().setPaid(false);
        activity = controller.setup().get();
        ShadowLog.clear();
    }

    @After
    public void unpaid() {
        Purchase.getInstance().setPaid(false);
    }

    @Test
    public void startUpSetsUpBillingWeChatAndAnalytics() {
        // A fresh activity is created because the one from start had its start-up logs cleared.
        // Billing must receive its app info, then its timeouts, then init, in that order.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(asList("setAppInfo MM_APP_ID MM_APP_KEY", "setTimeout 1000 1000", "init"),
                logs("Purchase"));
        assertEquals(asList("init ok"), logs("ydmm"));
        assertEquals(asList("cWeChatSDK.CallBackTest()"), logs("Unity"));
        assertEquals(asList("debug mode false"), logs("MobclickAgent"));
        // No dialog appears on a successful init; the next test shows one on failure.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedBillingInitShowsTheReason() {
        // Ydmm.init is called directly with a host whose strings are empty. The expected dialog
        // text is the stub's reason for code 200.
        new Ydmm().init(Robolectric.buildActivity(NoKeysActivity.class).setup().get());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Init Result", dialog.getTitle());
        assertEquals("init failed: no app id or app key", dialog.getMessage());
    }

    @Test
    public void weChatCheckFollowsInstall() {
        assertEquals(0, MainActivity.isWeChatAvailable(0));
        UnityHost.installWeChat();
        assertEquals(1, MainActivity.isWeChatAvailable(0));
        assertNull(MainActivity.getWeChatInstallURL());
        assertTrue(MainActivity.isWeChatMinVersion());
    }

    @Test
    public void postCardOpensWeChatOnceAndSendsTheImageToMoments() throws IOException {
        assertPostCardShared(activity::SendWeChatPostCard, 1, "WECHAT_APP_ID");
    }

    @Test
    public void thumbnailSharesTheGamePage() throws IOException {
        assertPageShared(activity::SendWeChatThumbnail);
    }

    /** Postcard n: nothing is sent before WeChat is installed, then WeChat is opened once. */
    public static void assertPostCardShared(IntConsumer share, int n, String appId)
            throws IOException {
        // The first share comes before WeChat is installed, so nothing may start. started() also
        // drains the queue, so the later check sees only newer intents.
        share.accept(n);
        assertTrue(UnityHost.started().isEmpty());
        UnityHost.installWeChat();
        share.accept(n);
        LinkedList<Intent> started = UnityHost.started();
        // After install, the first intent launches WeChat (ACTION_MAIN). The second is the
        // send-message request, to scene 1 (moments).
        assertEquals(Intent.ACTION_MAIN, started.getFirst().getAction());
        Intent request = started.get(1);
        assertEquals(appId, request.getStringExtra("appId"));
        assertEquals(1, request.getIntExtra("scene", 0));
        // The expected bytes are the assets re-encoded by png(); for example, n = 1 compares 1.jpg
        // and 1_thumb.jpg.
        assertArrayEquals(png(n + ".jpg"), request.getByteArrayExtra("imageData"));
        assertArrayEquals(png(n + "_thumb.jpg"), request.getByteArrayExtra("thumbData"));
        // A third share must start exactly one intent, the request, with no second launch of
        // WeChat.
        share.accept(n);
        assertEquals(1, UnityHost.started().size());
    }

    /** The game's web page, with its thumbnail, to moments. */
    public static void assertPageShared(Runnable share) throws IOException {
        UnityHost.installWeChat();
        share.run();
        // Only the newest intent is checked; started() lists the oldest first.
        Intent request = UnityHost.started().getLast();
        assertEquals("城堡推推推", request.getStringExtra("title"));
        assertEquals("https://www.google.com.pk", request.getStringExtra("url"));
        assertArrayEquals(png("wcThumbnail.jpg"), request.getByteArrayExtra("thumbData"));
        assertEquals(1, request.getIntExtra("scene", 0));
    }

    @Test
    public void weChatRepliesReachUnityOnTheNextShare() {
        UnityHost.installWeChat();
        List<List<String>> answers = new ArrayList<List<String>>();
        // Each round shares a postcard and delivers WeChat's answer to that request as a new
        // intent. It then clears the log, shares the page and keeps the Unity messages that this
        // second share produced.
        for (int errCode : new int[] {0, -2, -4, -1}) {
            activity.SendWeChatPostCard(1);
            controller.newIntent(UnityHost.replyTo(UnityHost.started().getLast(), errCode));
            ShadowLog.clear();
            activity.SendWeChatThumbnail();
            answers.add(logs("Unity"));
        }
        List<String> none = asList();
        // So errCode 0 rewards, -2 and -4 report a failed post, and -1 sends nothing.
        assertEquals(asList(asList("cWeChatSDK.RewardPlayer()"), asList("cWeChatSDK.PostFailed()"),
                asList("cWeChatSDK.PostFailed()"), none), answers);
    }

    @Test
    public void orderReportsSuccessAuthOrFailureWithTheReason() {
        // Trace: unpaid, the order gets code 401, a failure. Once paid, count 2 orders the code
        // (102, success) and is logged with its count. Ordering again with count 1 gives 104,
        // expected as both OnHasAuth and OnOrderSuccess with the already-ordered reason. A count
        // of 1 is logged without a count.
        activity.order_n(CODE, "Shop", 1);
        Purchase.getInstance().setPaid(true);
        activity.order_n(CODE, "Shop", 2);
        activity.order_n(CODE, "Shop", 1);
        assertEquals(asList("order " + CODE, "order " + CODE + " count 2", "order " + CODE),
                logs("Purchase"));
        assertEquals(asList("Shop.OnOrderFailed(order failed: unpaid)", "Shop.OnOrderSuccess(order ok)",
                "Shop.OnHasAuth(pay code is already ordered)",
                "Shop.OnOrderSuccess(pay code is already ordered)"), logs("Unity"));
    }

    @Test
    public void timedOrderPassesTheNotifyUrlOnlyWhenGiven() {
        Purchase.getInstance().setPaid(true);
        // A given notify url appears in the log. An empty one is expected to pick the order call
        // without a url. Both codes are new after setPaid, so both answer 102.
        activity.order_time(CODE, "Shop", 1, true, "http://localhost/notify");
        activity.order_time("30000000000002", "Shop", 3, false, "");
        assertEquals(asList("order " + CODE + " count 1 notifyUrl http://localhost/notify contract true",
                "order 30000000000002 count 3 contract false"), logs("Purchase"));
        assertEquals(asList("Shop.OnOrderSuccess(order ok)", "Shop.OnOrderSuccess(order ok)"),
                logs("Unity"));
    }

    @Test
    public void queryGoesByTradeIdOrByPayCode() {
        // This query runs unpaid with nothing ordered (402); its output is cleared below.
        activity.query(CODE, "Shop", "");
        Purchase.getInstance().setPaid(true);
        activity.order_n(CODE, "Shop", 1);
        ShadowLog.clear();
        // Trade ids start at T1 and only grow, because the stub pre-increments its counter. So
        // "T0" never matches and gives 402, while the pay-code-only query of an ordered code gives
        // 101.
        activity.query(CODE, "Shop", "T0");
        activity.query(CODE, "Shop", "");
        assertEquals(asList("query " + CODE + " tradeId T0", "query " + CODE), logs("Purchase"));
        assertEquals(asList("Shop.OnQueryFailed(pay code or trade id is not ordered)",
                "Shop.OnQuerySuccess(query ok: pay code is ordered)"), logs("Unity"));
    }

    @Test
    public void unsubscribeReportsItsResult() {
        Purchase.getInstance().setPaid(true);
        activity.order_n(CODE, "Shop", 1);
        ShadowLog.clear();
        // The first unsubscribe removes the ordered code (103); the second finds nothing (402).
        activity.unsubscribe(CODE, "Shop");
        activity.unsubscribe(CODE, "Shop");
        assertEquals(asList("Shop.OnUnsubSuccess(unsubscribe ok)",
                "Shop.OnUnsubFailde(pay code or trade id is not ordered)"), logs("Unity"));
    }

    @Test
    public void eventsAreRecordedWithTheirParameters() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("level", "3");
        activity.LogEvent("start");
        activity.LogEventWithParameters("end", parameters);
        assertEquals(asList("event start", "event end {level=3}"), logs("MobclickAgent"));
    }

    @Test
    public void timedEventIsRecordedWithItsDuration() {
        activity.LogTimedEvent("boss");
        // The shadow clock moves elapsedRealtime, so the stub measures exactly 1500 ms. Entry 0 is
        // the "begins" line.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        activity.EndTimedEvent("boss");
        assertEquals("timed event boss 1500 ms", logs("MobclickAgent").get(1));
    }

    @Test
    public void sessionsFollowPauseAndResume() {
        // The first pause ends the session begun at setup and fills log entry 0, hence subList(1,
        // 3). Resume then starts a session that the last pause ends 2000 ms later.
        controller.pause().resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        controller.pause();
        assertEquals(asList("session start com.elberen.ydmmplugins.MainActivity",
                "session end com.elberen.ydmmplugins.MainActivity 2000 ms"),
                logs("MobclickAgent").subList(1, 3));
    }

    @Test
    public void missingAssetGivesNoBitmap() {
        // An absent asset is expected to give null rather than an exception.
        assertNull(WeChat.bmpFromImage("missing.jpg"));
    }

    private static byte[] png(String asset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decodes the asset and re-encodes it as PNG at quality 100, as the WXMediaMessage stub
        // does for thumbnails. This lets the expected and sent bytes be compared exactly.
        BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(asset))
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
