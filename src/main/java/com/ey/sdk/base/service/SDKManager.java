/*
 * Singleton that stores the advertising id through StoreUtils under GAID_KEY, so it survives
 * restarts, and tells whether one is already stored.
 */
package com.ey.sdk.base.service;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.utils.StoreUtils;

/**
 * The SDK's shared state; it keeps the device's advertising id once a plug-in has looked it up.
 */
public class SDKManager {

    public static final String GAID_KEY = "SDK_GAID";

    private static final SDKManager INSTANCE = new SDKManager();

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public void setGaid(Context context, String gaid) {
        StoreUtils.putString(context, GAID_KEY, gaid);
    }

    /**
     * True only for a non-empty stored id: a missing key reads as "", so before any setGaid this
     * is false.
     */
    public boolean isGaidFlag(Context context) {
        return !TextUtils.isEmpty(StoreUtils.getString(context, GAID_KEY));
    }
}
