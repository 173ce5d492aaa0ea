/*
 * Keeps the reader's chosen zone and offers a picker for it. getZones reads the zone list from the
 * application's config root. getSelectedZone matches the publication GUID stored under
 * selectedZone in the userPreferences preferences against that list. showZonesSelector lists the
 * zones in a dialog and stores the pick through setSelectedZone. Only the GUID is stored, so the
 * choice is resolved again against the current list on every read.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners.Listener_Zones;
import com.sollario.mustachetest.object.config.AppConfig_Zone;

import java.util.ArrayList;

/**
 * The reader's zones (regions): which one is selected, kept in the user preferences, and the picker.
 */
public class ZoneHelper {

    protected static final String PREFS_SELECTED_ZONE = "selectedZone";

    protected MustacheApplication mApplication;

    public ZoneHelper(MustacheApplication application) {
        mApplication = application;
    }

    protected ArrayList<AppConfig_Zone> getZones() {
        // Both the config root and its reader section may be absent, and then there are no zones.
        if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mReader != null) {
            return mApplication.mAppConfigRoot.mReader.mZones;
        }
        return null;
    }

    /**
     * The zone the user picked, else the first zone; null without zones.
     */
    public AppConfig_Zone getSelectedZone() {
        final ArrayList<AppConfig_Zone> zones = getZones();
        if (zones == null || zones.isEmpty()) {
            return null;
        }
        // A GUID stored for a zone no longer in the list matches nothing and falls through to the
        // first zone.
        final String guid = mApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getString(PREFS_SELECTED_ZONE, null);
        if (!TextUtils.isEmpty(guid)) {
            for (final AppConfig_Zone zone : zones) {
                // The GUID comparison ignores case.
                if (guid.equalsIgnoreCase(zone.mPublicationGuid)) {
                    return zone;
                }
            }
        }
        return zones.get(0);
    }

    public void setSelectedZone(final AppConfig_Zone zone) {
        // commit writes synchronously, so a getSelectedZone right after this call already sees the
        // new GUID.
        mApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putString(PREFS_SELECTED_ZONE, zone.mPublicationGuid).commit();
    }

    /**
     * Lists the zones by name; the choice is stored and passed to the listener.
     */
    public void showZonesSelector(final Activity context, final Listener_Zones listener) {
        final ArrayList<AppConfig_Zone> zones = getZones();
        if (zones == null || zones.isEmpty()) {
            return;
        }
        final String[] names = new String[zones.size()];
        // names keeps the list's order, so the dialog's index which maps straight back to the same
        // entry in zones.
        for (int i = 0; i < names.length; i++) {
            names[i] = zones.get(i).mPublicationName;
        }
        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AppConfig_Zone zone = zones.get(which);
                        setSelectedZone(zone);
                        if (listener != null) {
                            listener.zoneSelected(zone);
                        }
                    }
                })
                .show();
    }
}
