/*
 * Robolectric tests of the CoinParty WeChatSDK activity. They reuse the sharing checks and helpers
 * of MainActivityTest and UnityHost, so both plug-ins are held to the same rules. Each test gets
 * an activity that is set up, initialised with app id "wx1" and left with an empty log. What
 * reached the game is read back from the "Unity" log tag that the UnityPlayer stub writes.
 */
package com.ElbeRen.CoinParty;

import static com.elberen.ydmmplugins.MainActivityTest.assertPageShared;
import static com.elberen.ydmmplugins.MainActivityTest.assertPostCardShared;
import static com.elberen.ydmmplugins.MainActivityTest.logs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elberen.ydmmplugins.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WeChatSDKTest {
    private final ActivityController<WeChatSDK> controller =
            Robolectric.buildActivity(WeChatSDK.class);
    private WeChatSDK activity;

    @Before
    public void start() {
        activity = controller.setup().get();
        // Initialze must follow setup. The log is cleared only after it, so its start-up messages
        // never reach the tests.
        activity.Initialze("wx1");
        ShadowLog.clear();
    }

    @Test
    public void initialzeRegistersAndHandlesTheLaunchIntent() {
        // This is a successful answer (errCode 0) of type 2, the send-message type, given as the
        // launch intent of a second activity. Initialze is expected to log its callback test and
        // then a reward.
        Intent reply = UnityHost.replyTo(new Intent().putExtra("type", 2), 0);
        Robolectric.buildActivity(WeChatSDK.class, reply).setup().get().Initialze("wx2");
        assertEquals(asList("cWeChatSDK.CallBackTest()", "cWeChatSDK.RewardPlayer()"), logs("Unity"));
    }

    @Test
    public void weChatCheckFollowsInstall() {
        assertEquals(0, WeChatSDK.isWeChatAvailable(0));
        UnityHost.installWeChat();
        assertEquals(1, WeChatSDK.isWeChatAvailable(0));
        assertNull(WeChatSDK.getWeChatInstallURL());
        assertTrue(WeChatSDK.isWeChatMinVersion());
    }

    @Test
    public void postCardOpensWeChatOnceAndSendsTheImageToMoments() throws IOException {
        // "wx1" is the app id given to Initialze in start.
        assertPostCardShared(activity::SendWeChatPostCard, 2, "wx1");
    }

    @Test
    public void thumbnailSharesTheGamePage() throws IOException {
        assertPageShared(activity::SendWeChatThumbnail);
    }

    @Test
    public void onlyASuccessfulSendRewards() {
        Intent sent = new Intent().putExtra("type", 2);
        // Only the third reply should reward. The first carries errCode -2, and the second answers
        // type 1 rather than a send-message request.
        controller.newIntent(UnityHost.replyTo(sent, -2));
        controller.newIntent(UnityHost.replyTo(new Intent().putExtra("type", 1), 0));
        controller.newIntent(UnityHost.replyTo(sent, 0));
        assertEquals(asList("cWeChatSDK.RewardPlayer()"), logs("Unity"));
    }
}
