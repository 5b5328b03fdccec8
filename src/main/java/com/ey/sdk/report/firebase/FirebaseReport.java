/*
 * Sends SDK analytics to Firebase Analytics. init must run first: it stores the context, reads two
 * flags, creates the FirebaseAnalytics instance and starts a background fetch of the advertising
 * ID. When source reporting is on and no ad source is stored yet, init also queries the Play
 * Install Referrer once. The referrer's UTM values go through reportUtmSource to
 * EasyPlatform.trackUserSet as JSON, and trackUserSet here turns such JSON into Firebase user
 * properties. track logs two kinds of events: ad revenue, which is held in the store under
 * FR_REVENUE until a threshold is reached, and game_event_ events, whose detail is copied into a
 * Bundle.
 */
package com.ey.sdk.report.firebase;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.report.IBReport;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public class FirebaseReport extends IBReport {

    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Defaults to true, and init may override it from is_limit_report. While true, revenue totals
     * below 0.005 are held back and added to later revenue instead of being logged.
     */
    public boolean limitReport = true;
    /**
     * Set from is_report_source in init, and it gates the install referrer lookup.
     */
    public boolean reportSource = false;

    public Context context;

    /**
     * 广告ID
     */
    public String gaid = "";

    /**
     * Returns at once when SDKManager reports its GAID flag for the stored context, so
     * this.context must be set first, as init does. Otherwise the fetch runs on a new thread,
     * because AdvertisingIdClient blocks and must not run on the main thread.
     */
    public final void fetchGaidAsync(Context context) {
        if (SDKManager.getInstance().isGaidFlag(this.context)) {
            return;
        }
        new Thread(() -> fetchGaid(context)).start();
    }

    @Override
    public void init(Context context, JSONObject param) {
        // Stored before anything else, because fetchGaidAsync and the referrer code read
        // this.context rather than the parameter.
        this.context = context;
        try {
            // The has() check keeps the default when the key is absent.
            if (param != null && param.has("is_limit_report")) {
                limitReport = param.optBoolean("is_limit_report");
            }

            // 判断是否需要上报渠道来源
            if (param != null && param.has("is_report_source")) {
                reportSource = param.optBoolean("is_report_source");
            }

            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            fetchGaidAsync(context);
            Log.d("firebase ============================= low price:" + limitReport + ", isReportSource:" + reportSource);

            // reportUtmSource writes this key only when utm_medium is non-empty, so while it stays
            // empty the referrer lookup repeats on every init.
            String sourceAd = StoreUtils.getString(this.context, "FB_USER_AD_SOURCE");
            Log.d("firebase source ======================== :" + sourceAd);
            if (reportSource && TextUtils.isEmpty(sourceAd)) {
                try {
                    final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this.context).build();
                    // The listener is called later, once the connection attempt finishes, so init
                    // returns before any referrer data arrives.
                    referrerClient.startConnection(new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    try {
                                        ReferrerDetails response = referrerClient.getInstallReferrer();
                                        String referrerUrl = response.getInstallReferrer();
                                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                                        Log.d("firebase source referrerUrl:" + referrerUrl + ", referrerClickTime:" + referrerClickTime + ", appInstallTime:" + appInstallTime + ", instantExperienceLaunched:" + instantExperienceLaunched);

                                        reportUtmSource(FirebaseReport.this, referrerUrl);

                                        // The connection is ended only on this success path, after
                                        // the referrer has been read and reported.
                                        referrerClient.endConnection();
                                    } catch (Exception e) {
                                        Log.e("firebase source error:" + e.getMessage());
                                    }
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                    // API not available on the current Play Store app.
                                    Log.e("firebase source state: feature not supported");
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                    // Connection couldn't be established.
                                    Log.e("firebase source state: service unavailable");
                                    break;
                            }
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            Log.d("firebase source state: Install Referrer Service Disconnected.");
                        }
                    });
                } catch (Exception e) {
                    Log.e("firebase source error:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUtmSource(FirebaseReport report, String referrerUrl) {
        try {
            if (!TextUtils.isEmpty(referrerUrl)) {
                // 将安装来源参数拼成URL以解析UTM参数
                referrerUrl = "http://example.com/?" + referrerUrl;
                Uri uri = Uri.parse(referrerUrl);
                String utmCampaign = uri.getQueryParameter("utm_campaign");
                String utmSource = uri.getQueryParameter("utm_source");
                String utmMedium = uri.getQueryParameter("utm_medium");
                String utmGclid = uri.getQueryParameter("gclid");

                Log.d("firebase source Campaign: " + utmCampaign + ", Source: " + utmSource + ", Medium: " + utmMedium + ", GCLID: " + utmGclid);

                if (!TextUtils.isEmpty(utmMedium)) {
                    StoreUtils.putString(report.context, "FB_USER_AD_SOURCE", utmMedium);
                }

                // putOpt skips null values, so only the parameters that are present are sent.
                // Every key starts with fb_user_, which trackUserSet requires before it sets
                // anything.
                JSONObject userSetValue = new JSONObject();
                userSetValue.putOpt("fb_user_campaign", utmCampaign);
                userSetValue.putOpt("fb_user_source", utmSource);
                userSetValue.putOpt("fb_user_medium", utmMedium);
                userSetValue.putOpt("fb_user_gclid", utmGclid);
                EasyPlatform.getInstance().trackUserSet(userSetValue.toString());
            }
        } catch (Exception e) {
            Log.e("firebase source error:" + e.getMessage());
        }
    }

    @Override
    public void track(int pointType, String eventName, JSONObject eventDetail) {
        // With no detail, adAction is empty, so the revenue branch is taken only when a detail is
        // present.
        String adAction = eventDetail != null ? eventDetail.optString("ad_action") : "";
        //收益归类
        if (adAction.contains("revenue") && eventDetail.has("ad_revenue")) {
            double adRevenue = eventDetail.optDouble("ad_revenue");
            Log.d("firebase revenue real =========================== " + adRevenue);
            double saveVal = StoreUtils.getFloat(context, "FR_REVENUE", 0f);
            Log.d("firebase revenue save =========================== " + saveVal);
            // Example with limitReport true: saved 0.003 plus 0.001 gives 0.004, which is below
            // 0.005, so 0.004 is stored and nothing is logged. A later 0.002 gives 0.006, which is
            // logged as value and resets the store to 0.
            double currentRevenue = adRevenue + saveVal;
            Log.d("firebase revenue report =========================== " + currentRevenue);
            Log.d("firebase =============== mRevenueFlag: " + String.format("%.10f", currentRevenue));

            //上报Ad抓取的收益非常小（即使是0），加入缓存
            Bundle params = new Bundle();
            //是否控制收益上报
            if (currentRevenue >= 0.005 || !limitReport) {
                params.putDouble("value", currentRevenue);
                StoreUtils.putFloat(this.context, "FR_REVENUE", 0f);
            } else {
                // A negative total is stored as 0, so losses are not carried forward.
                float nowVal = currentRevenue > 0 ? (float) currentRevenue : 0f;
                StoreUtils.putFloat(this.context, "FR_REVENUE", nowVal);
                return;
            }

            // Maps SDK detail keys to the parameter names sent with the Firebase revenue event. An
            // absent key gives an empty string.
            params.putString("ad_platform", eventDetail.optString("ad_plug_name"));
            params.putString("ad_source", eventDetail.optString("ad_channel"));
            params.putString("ad_format", eventDetail.optString("ad_display_name"));
            params.putString("ad_unit_name", eventDetail.optString("ad_idea"));
            params.putString("currency", "USD");
            firebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
            Log.d("firebase =============== params: " + params);
        } else if (!TextUtils.isEmpty(eventName) && eventName.contains("game_event_")) {
            Bundle params = new Bundle();
            if (eventDetail != null) {
                try {
                    Iterator<String> it = eventDetail.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Strings and boxed Integer, Long and Double keep their type in the
                        // Bundle. Any other value, such as a Boolean or a nested object, is stored
                        // as its string form.
                        Object obj = eventDetail.get(key);

                        if (obj instanceof String) {
                            params.putString(key, eventDetail.optString(key));
                        } else if (obj instanceof Integer) {
                            params.putInt(key, eventDetail.getInt(key));
                        } else if (obj instanceof Long) {
                            params.putLong(key, eventDetail.getLong(key));
                        } else if (obj instanceof Double) {
                            params.putDouble(key, eventDetail.getDouble(key));
                        } else {
                            params.putString(key, eventDetail.optString(key));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("firebase event ===============  name: " + eventName + " param: " + params);
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    @Override
    public void trackUserSet(String message) {
        try {
            //上报用户来源ＵＴＭ信息的属性不为空
            if (!TextUtils.isEmpty(message) && message.contains("fb_user_")) {
                Log.d("firebase trackUserSet ===================== " + message);
                JSONObject userSetValue = new JSONObject(message);
                Iterator<String> it = userSetValue.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = userSetValue.optString(key);
                    firebaseAnalytics.setUserProperty(key, value);
                }
            }
        } catch (Exception e) {
            Log.e("firebase user set error:" + e.getMessage());
        }
    }

    /**
     * Blocks until the ID lookup returns, so callers run it off the main thread, as fetchGaidAsync
     * does. On any failure, gaid keeps its previous value, which is initially empty, and
     * SDKManager is not updated.
     */
    public final void fetchGaid(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            Log.e("getGAID IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("getGAID GooglePlayServicesNotAvailableException");
        } catch (Exception e) {
            Log.e("getGAID Exception:" + e);
        }

        if (adInfo != null) {
            gaid = adInfo.getId();
            // Saves the ID through SDKManager using the stored context, not the parameter.
            SDKManager.getInstance().setGaid(this.context, gaid);
        }

        Log.d("gaid: " + gaid);
    }
}
