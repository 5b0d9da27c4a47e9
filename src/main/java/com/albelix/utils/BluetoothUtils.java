package com.albelix.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.albelix.myfitapplib.App;

public class BluetoothUtils {

    /** The device's Bluetooth adapter, or null when it has none. */
    public static BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) App.instance().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the system to turn Bluetooth on; the user confirms in the system's dialog. */
    public static void enableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.instance().startActivity(intent);
    }
}
