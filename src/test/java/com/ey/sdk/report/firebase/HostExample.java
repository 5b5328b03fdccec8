/*
 * Drives FirebaseReport from a JSON script: an optional referrer, the init config under param,
 * then a calls array replayed in order, printing the stub's output and the stored values at the
 * end. Example:
 * {"referrer":"utm_medium=cpc","param":{},"calls":[{"message":"{\"fb_user_vip\":\"gold\"}"},{"pointType":1,"eventName":"game_event_x","eventDetail":{}}]}.
 */
package com.ey.sdk.report.firebase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays the game and the SDK that load FirebaseReport on a phone, under Robolectric.
 * Run alone: mvn -q test -Dtest=HostExample -Dhost=example/host.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Echoes every Log line, the stub's FA lines included, to the console.
        ShadowLog.stream = System.out;
        // Path from -Dhost, else example/host.json relative to the working directory.
        JSONObject host = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("host", "example/host.json")))));
        Context context = RuntimeEnvironment.getApplication();
        if (host.has("referrer")) {
            PlayStore.install(host.getString("referrer"));
        }

        FirebaseReport report = new FirebaseReport();
        EasyPlatform.getInstance().addReport(report);
        report.init(context, host.optJSONObject("param"));
        // Lets the referrer binding callback run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to about 2 s for an advertising id to be stored.
        for (int i = 0; i < 100 && !SDKManager.getInstance().isGaidFlag(context); i++) {
            Thread.sleep(20);
        }

        JSONArray calls = host.optJSONArray("calls");
        for (int i = 0; calls != null && i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if (call.has("message")) {
                report.trackUserSet(call.getString("message"));
            } else {
                // Missing fields fall back to pointType 0, eventName "" and a null eventDetail.
                report.track(call.optInt("pointType"), call.optString("eventName"), call.optJSONObject("eventDetail"));
            }
        }

        // FR_REVENUE prints 0 when it was never written.
        System.out.println("stored FB_USER_AD_SOURCE=" + StoreUtils.getString(context, "FB_USER_AD_SOURCE")
                + " FR_REVENUE=" + StoreUtils.getFloat(context, "FR_REVENUE", 0f)
                + " gaid=" + StoreUtils.getString(context, SDKManager.GAID_KEY));
    }
}
