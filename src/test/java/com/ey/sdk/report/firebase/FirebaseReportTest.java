/*
 * Robolectric tests of FirebaseReport, judged by what its calls leave behind: the lines the
 * FirebaseAnalytics stub logs under its tag, values in the SDK's SharedPreferences, and the
 * report's package-visible fields. Helpers build configs and revenue details, and referred()
 * registers a Play Store answer before init so that the referrer lookup has something to connect
 * to. JUnit makes a new test instance per method, so each test starts with an uninitialised
 * report.
 */
package com.ey.sdk.report.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FirebaseReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseReport report = new FirebaseReport();

    /** What reached the Analytics stand-in. */
    private static List<String> sent() {
        return ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private void start(String param) throws Exception {
        report.init(context, new JSONObject(param));
    }

    /**
     * Revenue detail as an ad SDK would pass it; the revenue test expects ad_plug_name to come out
     * as ad_platform and ad_idea as ad_unit_name.
     */
    private void revenue(double amount) throws Exception {
        report.track(1, "ad_show", new JSONObject().put("ad_action", "revenue").put("ad_revenue", amount)
                .put("ad_plug_name", "max").put("ad_channel", "admob").put("ad_display_name", "inter").put("ad_idea", "unit1"));
    }

    private float cache() {
        return StoreUtils.getFloat(context, "FR_REVENUE", -1f);
    }

    /** The SDK loads the report, the Play Store answers the referrer, the main looper runs. */
    private void referred(String referrer) throws Exception {
        // Registered before start(), so the answer is in place when the report connects.
        PlayStore.install(referrer);
        EasyPlatform.getInstance().addReport(report);
        start("{\"is_report_source\":true}");
        // Robolectric delivers the service connection on the main looper; without idling, the
        // referrer callback never runs and nothing is saved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReadsConfigAndLooksUpGaid() throws Exception {
        start("{\"is_limit_report\":false,\"is_report_source\":true}");
        assertFalse(report.limitReport);
        assertTrue(report.reportSource);
        assertTrue(report.firebaseAnalytics != null);
        // The id is looked up off the test thread, so this polls up to 100 times 20 ms, about 2 s.
        for (int i = 0; i < 100 && report.gaid.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(report.gaid.isEmpty());

        FirebaseReport defaults = new FirebaseReport();
        defaults.init(context, new JSONObject());
        assertTrue(defaults.limitReport);
        assertFalse(defaults.reportSource);
    }

    @Test
    public void installReferrerSavesMediumAndSetsUserProperties() throws Exception {
        // A referrer with utm_medium=cpc saves cpc as the ad source and turns source, medium and
        // campaign into fb_user_ properties.
        referred("utm_source=google&utm_medium=cpc&utm_campaign=spring");
        assertEquals("cpc", StoreUtils.getString(context, "FB_USER_AD_SOURCE"));
        assertTrue(sent().contains("user property fb_user_source=google"));
        assertTrue(sent().contains("user property fb_user_medium=cpc"));
        assertTrue(sent().contains("user property fb_user_campaign=spring"));
    }

    @Test
    public void savedMediumSkipsReferrerAndReferrerWithoutMediumSavesNone() throws Exception {
        // A saved ad source means the referrer is not used: the value stays and nothing is logged.
        StoreUtils.putString(context, "FB_USER_AD_SOURCE", "organic");
        referred("utm_source=google&utm_medium=cpc");
        assertEquals("organic", StoreUtils.getString(context, "FB_USER_AD_SOURCE"));
        assertTrue(sent().isEmpty());

        StoreUtils.putString(context, "FB_USER_AD_SOURCE", "");
        referred("utm_source=facebook");
        assertEquals("", StoreUtils.getString(context, "FB_USER_AD_SOURCE"));
        assertTrue(sent().contains("user property fb_user_source=facebook"));
    }

    @Test
    public void smallRevenuesAreSummedUntilTheThreshold() throws Exception {
        start("{}");
        revenue(0.003);
        assertEquals(0.003f, cache(), 1e-9);
        assertTrue(sent().isEmpty());
        // 0.003 + 0.003 = 0.006 reaches the threshold: one event carrying the sum goes out and the
        // cache drops to 0.
        revenue(0.003);
        assertEquals(0f, cache(), 0);
        assertEquals(1, sent().size());
        String event = sent().get(0);
        assertTrue(event, event.startsWith("event Ad_Impression_Revenue {") && event.contains("value=0.006")
                && event.contains("ad_platform=\"max\"") && event.contains("ad_unit_name=\"unit1\"") && event.contains("currency=\"USD\""));
    }

    @Test
    public void thresholdRules() throws Exception {
        start("{}");
        // A negative amount leaves the cache at 0, not the -1 of an unset key; 0.005 alone then
        // sends, so the threshold lies above 0.003 and at most 0.005.
        revenue(-0.01);
        assertEquals(0f, cache(), 0);
        revenue(0.005);
        assertEquals(1, sent().size());

        // Re-init of the same report with is_limit_report false sends even 0.0001 at once, printed
        // by Double as 1.0E-4.
        start("{\"is_limit_report\":false}");
        revenue(0.0001);
        assertEquals(2, sent().size());
        assertTrue(sent().get(1).contains("value=1.0E-4"));
    }

    @Test
    public void gameEventIsLoggedWithTypedParams() throws Exception {
        start("{}");
        // Each JSON type keeps its own param type: 5000000000 exceeds int yet prints whole, while
        // the boolean comes out as the string "true".
        report.track(1, "game_event_level", new JSONObject("{\"name\":\"forest\",\"level\":3,\"score\":1.5,\"coins\":5000000000,\"won\":true}"));
        String event = sent().get(0);
        assertTrue(event, event.startsWith("event game_event_level {") && event.contains("name=\"forest\"") && event.contains("level=3")
                && event.contains("score=1.5") && event.contains("coins=5000000000") && event.contains("won=\"true\""));

        // Neither level_up nor a null name and detail logs anything or throws; the count stays at
        // 1.
        report.track(1, "level_up", new JSONObject("{\"level\":3}"));
        report.track(1, null, null);
        assertEquals(1, sent().size());
    }

    @Test
    public void userSetSetsEachFbUserKey() throws Exception {
        start("{}");
        report.trackUserSet("{\"fb_user_vip\":\"gold\",\"fb_user_days\":7}");
        assertTrue(sent().contains("user property fb_user_vip=gold"));
        assertTrue(sent().contains("user property fb_user_days=7"));

        // A key without the fb_user_ prefix and a message that isn't JSON set nothing and don't
        // throw.
        report.trackUserSet("{\"vip\":\"gold\"}");
        report.trackUserSet("fb_user_ not json");
        assertEquals(2, sent().size());
    }

    @Test
    public void gaidIsKeptAndNotLookedUpAgain() throws Exception {
        // context is set by hand because init, which would also start a lookup, is skipped.
        report.context = context;
        report.fetchGaid(context);
        assertFalse(report.gaid.isEmpty());
        assertEquals(report.gaid, StoreUtils.getString(context, SDKManager.GAID_KEY));
        assertTrue(SDKManager.getInstance().isGaidFlag(context));

        // A second report finds the id already stored, so its async lookup leaves gaid empty; the
        // 200 ms sleep would let a background lookup show.
        FirebaseReport again = new FirebaseReport();
        again.context = context;
        again.fetchGaidAsync(context);
        Thread.sleep(200);
        assertEquals("", again.gaid);
    }
}
