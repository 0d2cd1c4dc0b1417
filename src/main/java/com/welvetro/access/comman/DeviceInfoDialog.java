/*
 * Builds a multi-line diagnostics message and shows it in a dialog. The message draws on account
 * preferences, system services, network interfaces and the clock. Each private helper returns a
 * ready-to-display string, and helpers that find nothing fall back to "" or "-". Key handling lets
 * the Back key close the dialog while the message text has focus.
 */
package com.welvetro.access.comman;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.preference.AppPreferences;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfoDialog {
    public static void showDeviceInfoDialog(MasterActivity mContext) {
        DeviceInfoHelper infoHelper = new DeviceInfoHelper(mContext);
        String msg = "Customer ID: " + AppPreferences.getUserData(mContext).getEmail() + " " + "(" + AppPreferences.getUserId(mContext) + ")" + "\n" +
                "Franchise: " + AppPreferences.getInitName(mContext) + "\n" +
                "MetaData Cache: " + AppPreferences.getMiddleWareCDN(mContext, "-").replace("https://", "").replace("http://", "") + "\n" +
                "Video Cache: " + AppPreferences.getEdgeCache(mContext) + "\n" +
                "Available Memory: " + getAvailableMemory(mContext) + "\n" +
                "Available Storage: " + getAvailableInternalStorage() + "\n" +
                "IP Address (WiFi): " + getWifiIPAddress(mContext) + "\n" +
                "IP Address (Eth): " + getEthernetIpAddress() + "\n" +
                "Local Time: " + getLocalTime() + "\n" +
                "Device Id: " + MasterActivity.getDeviceID() + "\n" +
                "Firmware:" + infoHelper.getFirmware() + "\n" +
                "OS: Android" + "\n" +
                "Screen Resolution: " + infoHelper.getScreenSize(mContext) + "\n" +
                "Device Brand: " + infoHelper.getDeviceBrand() + "\n" +
                "App version: " + "1.8.81-debug";
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.SmallDialogTheme);

        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_info, null);
        alertDialog.setView(inflate);
        TextView txtMessage = inflate.findViewById(R.id.message);

        txtMessage.setText(msg);
        Dialog dialog = alertDialog.show();

        // Key events go to the focused view, so the text must have focus for its key listener
        // below to run.
        txtMessage.requestFocus();

        // The listener fires on both key down and key up. The first Back event dismisses the
        // dialog, and isShowing skips the second. Returning false leaves the event unconsumed.
        txtMessage.setOnKeyListener((v, keyCode, event) -> {
            if (dialog.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return false;
        });

    }

    private static String getWifiIPAddress(MasterActivity context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            // Convert the IP address integer to a human-readable IP string
            String ipString = String.format(
                    "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff)
            );

            Log.d("WifiIP", "Device IP Address: " + ipString);
            return ipString;
        } else {
            Log.d("WifiIP", "Wi-Fi is disabled or not available");
            // This returns an empty string when Wi-Fi is off, while the Ethernet lookup returns
            // "-" when it finds nothing.
            return "";
        }
    }

    @NonNull
    private static String getLocalTime() {
        // The pattern uses a 12-hour clock with a zone, for example "09:05 PM" plus the zone.
        // Locale.ENGLISH fixes the AM/PM text, and the whole result is then upper-cased.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a z", Locale.ENGLISH);
        Date systemTime = new Date();
        return (simpleDateFormat.format(systemTime)).toUpperCase();
    }

    private static String getEthernetIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Interfaces are checked in enumeration order. The first non-loopback IPv4 address on
            // any interface whose name starts with "eth" is returned, and later matches are
            // ignored.
            for (NetworkInterface intf : Collections.list(interfaces)) {
                // Check if the interface name starts with "eth"
                if (intf.getName().startsWith("eth")) {
                    Enumeration<InetAddress> addrs = intf.getInetAddresses();
                    for (InetAddress addr : Collections.list(addrs)) {
                        if (!addr.isLoopbackAddress()) { // Ignore loopback addresses
                            if (addr instanceof Inet4Address) { // Only IPv4 addresses
                                return addr.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.e(ex);
        }
        // This is reached when no such address exists or when the interface listing throws
        // SocketException.
        return "-";
    }

    private static String getAvailableInternalStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // This multiplies block count by block size, which gives the total size of the data
        // partition.
        long result = totalBlocks * blockSize;

        // Decimal gigabytes (10^9 bytes) are rounded to the nearest whole number. For example,
        // 7,600,000,000 bytes is 7.6, which shows as "8 GB".
        double temp = result / (double) 1000000000;
        long rounded = Math.round(temp);
        return rounded + " GB";
    }

    private static String getAvailableMemory(MasterActivity context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is the device's total RAM. For example, 2,147,483,648 bytes is 2.147, which
        // rounds to "2 GB".
        long result = memoryInfo.totalMem;
        double temp = result / (double) 1000000000;
        long rounded = Math.round(temp);
        return rounded + " GB";
    }
}
