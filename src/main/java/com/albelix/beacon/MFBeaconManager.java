/*
 * getInstance keeps one manager per App object. startMonitoring registers a Bluetooth state
 * receiver at most once and scans at once. Each scan re-reads the regions from the server config
 * and builds one ScanFilter per region. It then stops and restarts the low-power scan on the
 * shared callback, so the newest filters replace the old ones.
 */
package com.albelix.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.utils.BluetoothUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Watches for the club's beacons: the config's "beaconRegions" ({id, uuid, major?, minor?}),
 * found as iBeacon adverts in a Bluetooth LE scan while Bluetooth is on.
 */
public class MFBeaconManager {

    private static final int APPLE_COMPANY_ID = 0x004C;
    /**
     * Replaced whenever App.instance() returns a different App.
     */
    private static MFBeaconManager instance;

    private final App app;
    /**
     * Guards the receiver registration, so repeated calls add only one receiver; nothing sets it
     * back to false.
     */
    private boolean monitoring;

    /**
     * Using one callback object lets stopScan end the scan that an earlier startScan began.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.i("MFBeaconManager", "beacon in range: " + result.getDevice());
        }
    };

    private MFBeaconManager(App app) {
        this.app = app;
    }

    public static synchronized MFBeaconManager getInstance() {
        if (instance == null || instance.app != App.instance()) {
            instance = new MFBeaconManager(App.instance());
        }
        return instance;
    }

    public int getRegionCount() {
        return regions().length();
    }

    /** Scans for the regions now if Bluetooth is on, and again each time it is turned on. */
    public void startMonitoring() {
        if (!monitoring) {
            monitoring = true;
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // -1 stands in for a missing extra; only the change to STATE_ON starts a scan,
                    // and other states are ignored.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        scan();
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        // Runs on every call, so calling again restarts the scan with the current regions.
        scan();
    }

    private void scan() {
        // With Bluetooth off nothing happens; the receiver scans once it is turned on.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        JSONArray regions = regions();
        for (int i = 0; i < regions.length(); i++) {
            filters.add(filterFor(regions.optJSONObject(i)));
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        android.bluetooth.le.BluetoothLeScanner scanner = BluetoothUtils.getAdapter().getBluetoothLeScanner();
        // Stopping first makes a second call replace the running scan rather than add another one.
        scanner.stopScan(scanCallback);
        scanner.startScan(filters, settings, scanCallback);
    }

    /** iBeacon advert: 0x02 0x15, the 16-byte uuid, then major and minor (matched when given). */
    private static ScanFilter filterFor(JSONObject region) {
        UUID uuid = UUID.fromString(region.optString("uuid"));
        // 22 bytes: a 2-byte prefix, 16 bytes of uuid (written as two big-endian longs in text
        // order), then 2 bytes each for major and minor. optInt gives 0 when a key is missing.
        ByteBuffer data = ByteBuffer.allocate(22).put((byte) 0x02).put((byte) 0x15)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) region.optInt("major")).putShort((short) region.optInt("minor"));
        ByteBuffer mask = ByteBuffer.allocate(22);
        // 18 bytes of 0xFF make the prefix and the whole uuid always match.
        for (int i = 0; i < 18; i++) {
            mask.put((byte) 0xFF);
        }
        // A mask of 0 ignores those bytes, so major or minor is matched only when the region has
        // it. For example, {major: 5} with no minor ends the mask in FF FF 00 00.
        mask.putShort((short) (region.has("major") ? 0xFFFF : 0)).putShort((short) (region.has("minor") ? 0xFFFF : 0));
        // The filter matches only manufacturer data published under APPLE_COMPANY_ID.
        return new ScanFilter.Builder().setManufacturerData(APPLE_COMPANY_ID, data.array(), mask.array()).build();
    }

    private static JSONArray regions() {
        JSONArray regions = Config.getInstance().getServerConfig().optJSONArray("beaconRegions");
        // A config without "beaconRegions" yields no filters, and getRegionCount returns 0.
        return regions == null ? new JSONArray() : regions;
    }
}
