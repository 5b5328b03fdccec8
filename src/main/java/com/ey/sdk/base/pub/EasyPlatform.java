/*
 * One shared instance holds the added report plug-ins in a list and fans each trackUserSet call
 * out to all of them.
 */
package com.ey.sdk.base.pub;

import com.ey.sdk.base.plugins.report.IBReport;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's public entry: it passes the game's calls on to the report plug-ins it has loaded.
 */
public class EasyPlatform {

    private static final EasyPlatform INSTANCE = new EasyPlatform();

    /**
     * Kept in add order; adding the same report twice makes it receive every call twice.
     */
    private final List<IBReport> reports = new ArrayList<>();

    public static EasyPlatform getInstance() {
        return INSTANCE;
    }

    /** Makes a loaded report plug-in known, so that it receives the calls below. */
    public void addReport(IBReport report) {
        reports.add(report);
    }

    public void trackUserSet(String message) {
        for (IBReport report : reports) {
            report.trackUserSet(message);
        }
    }
}
