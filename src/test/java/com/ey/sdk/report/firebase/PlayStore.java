// Stand-in for the Play Store app of the device, which Robolectric lacks: it answers the Install
// Referrer library's service binding with the given install referrer.
package com.ey.sdk.report.firebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper that makes the Install Referrer library find a store service on the Robolectric
 * device and answer with a chosen referrer.
 */
final class PlayStore {

    /**
     * Must run before the report connects; it registers the store package, a resolve entry for the
     * bind intent, and the binder that bindService hands back.
     */
    static void install(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(store);

        // The same action and component serve the resolve entry and the bind mapping, so a service
        // lookup and the later bind agree.
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(
                new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = store.packageName;
        service.serviceInfo.name = intent.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, service);

        // Robolectric gives this binder to the caller's ServiceConnection on the main looper.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        // Seconds since the epoch: click 60 s and install start 30 s ago, so now
                        // 1000 gives 940 and 970.
                        long now = System.currentTimeMillis() / 1000;
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        answer.putLong("referrer_click_timestamp_seconds", now - 60);
                        answer.putLong("install_begin_timestamp_seconds", now - 30);
                        return answer;
                    }
                });
    }
}
