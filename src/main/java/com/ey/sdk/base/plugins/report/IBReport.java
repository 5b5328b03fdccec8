/*
 * Contract of a report plug-in: init takes the context and the plug-in's JSON config, track takes
 * an event's point type, name and detail, and trackUserSet takes a message string.
 */
package com.ey.sdk.base.plugins.report;

import android.content.Context;

import org.json.JSONObject;

/**
 * A report plug-in: the SDK loads it, starts it with its config and passes the game's events on.
 */
public abstract class IBReport {

    public abstract void init(Context context, JSONObject param);

    public abstract void track(int pointType, String eventName, JSONObject eventDetail);

    public abstract void trackUserSet(String message);
}
