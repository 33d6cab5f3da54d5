/*
 * Converts each battery-changed broadcast into a whole percent and writes it to the owning
 * NetDiskApi's batteryLevel field. Other actions and missing extras leave the last value in place.
 */
package com.lenovo.ledriver.netdisk.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery percent in NetDiskApi.batteryLevel, which the photo backup reads to stop on low
 * battery.
 */
class BatteryReceiver extends BroadcastReceiver {
	private final NetDiskApi owner;

	BatteryReceiver(NetDiskApi owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
			return;
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division truncates: level 45 on scale 50 gives 90, and level 1 on scale 3 gives
		// 33.
		if (level >= 0 && scale > 0)
			owner.batteryLevel = level * 100 / scale;
	}
}
