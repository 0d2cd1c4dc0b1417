/*
 * Collects device identity (serial number and Ethernet and Wi-Fi MAC addresses) plus display,
 * locale, firmware and kernel details as display strings. The constructor first loads cached
 * identity from AppPreferences; only when the cached serial is blank does it read the first row of
 * a content provider, fall back to an ID built from ANDROID_ID and Build.ID, and save the results
 * so later instances skip the query. getDeviceID adds a "CATALIN." prefix, which the constructor
 * strips before caching the serial. The MAC getters fall back to reading the wlan0 interface
 * directly.
 */
package com.welvetro.access.comman;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.welvetro.access.preference.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfoHelper {
    public String serialNumber;
    public String ethernetMac;
    public String wifiMac;
    private final Context context;

    public DeviceInfoHelper(Context context) {
        this.context = context;
        // Values cached by an earlier construction; a serial that is only whitespace counts as
        // blank and triggers the lookup below.
        this.serialNumber = AppPreferences.getPrefs(context, "KEY_SerialNumber");
        this.ethernetMac = AppPreferences.getPrefs(context, "KEY_EthernetMacAddress");
        this.wifiMac = AppPreferences.getPrefs(context, "KEY_WifiMacAddress");
        if (serialNumber.trim().isEmpty()) {
            try {
                String SERIAL_NUMBER = "serialNumber";
                String ETHERNET_MAC = "ethernetMac";
                String WIFI_MAC = "wifiMac";

                Uri uri = Uri.parse("content://com.nes.coreservice.dataprovider");
                // A null projection asks the provider for all of its columns.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, "");
                if (cursor != null) {
                    // Only the first row is read; any further rows are ignored.
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String col = cursor.getColumnName(i);
                        // Column names match case-insensitively, and columns other than these
                        // three are skipped.
                        if (col.equalsIgnoreCase(SERIAL_NUMBER)) {
                            serialNumber = cursor.getString(i);
                        } else if (col.equalsIgnoreCase(ETHERNET_MAC)) {
                            ethernetMac = cursor.getString(i);
                        } else if (col.equalsIgnoreCase(WIFI_MAC)) {
                            wifiMac = cursor.getString(i);
                        }
                    }
                    cursor.close();
                }
                // getDeviceID reads the serialNumber field, so this value is used only when the
                // provider left the serial blank.
                String androidId = getDeviceID();
                serialNumber = (serialNumber.trim().isEmpty() ? androidId : serialNumber);

                // For example, ANDROID_ID "ab12" with Build.ID "QP1A.190711.020" gives
                // "CATALIN.AB12QP1A190711020", which is cached here as "AB12QP1A190711020".
                if (serialNumber.contains("CATALIN.")) {
                    serialNumber = serialNumber.replace("CATALIN.", "");
                }

                // Any exception above skips these saves, so the serial stays blank in preferences
                // and the next construction queries again.
                AppPreferences.savePrefs(context, "KEY_SerialNumber", serialNumber);
                AppPreferences.savePrefs(context, "KEY_WifiMacAddress", wifiMac);
                AppPreferences.savePrefs(context, "KEY_EthernetMacAddress", ethernetMac);
            } catch (Exception e) {
                //Ignore.
            }

            // Runs even after a caught exception, so a device ID is saved whichever path was
            // taken.
            AppPreferences.savePrefs(context, "KEY_DeviceID", getDeviceID());
        }
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getEthernetMac() {
        // A blank cached value falls back to a live wlan0 read, so this getter and getWifiMac can
        // return the same address.
        return ethernetMac.trim().isEmpty() ? getMacAddr() : ethernetMac;
    }

    public String getWifiMac() {
        return wifiMac.trim().isEmpty() ? getMacAddr() : wifiMac;
    }

    public String getDeviceID() {
        String deviceID = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.ID;
        // Dots and dashes are removed and letters are uppercased only on this ANDROID_ID-based
        // form.
        deviceID = deviceID.toUpperCase(Locale.ENGLISH).replace(".", "").replace("-", "");

        //Prefer the Serial Number of the device
        if (!serialNumber.trim().isEmpty()) {
            // A non-blank serial replaces the ANDROID_ID form; it is uppercased but keeps any dots
            // or dashes.
            deviceID = serialNumber;
            deviceID = deviceID.toUpperCase(Locale.ENGLISH);
        }

        // The prefix is added on every path.
        deviceID = "CATALIN." + deviceID;
        return deviceID;
    }

    public String getDeviceName() {
        String userDeviceName;
        try {
            userDeviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
            if (userDeviceName == null) {
                // The Bluetooth name is tried only when the global device name is absent.
                userDeviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            }


        } catch (Exception e) {
            ExceptionHandler.recordException(e);
            // The brand-model text is used only when a settings lookup throws.
            userDeviceName = Build.BRAND + " - " + Build.MODEL;
        }

        return userDeviceName;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = metrics.density;
        int densityDPI = metrics.densityDpi;
        String densityName = getDensityName(density, densityDPI);
        // For example, a 1080 x 1920 display with density 3.0 and 480 dpi gives "1080 x 1920
        // (XXHDPI~480)".
        return width + " x " + height + " " + densityName;
    }

    public String getFirmware() {
        return "SDK " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
    }

    public String getLocale() {
        return Locale.getDefault().getDisplayName();
    }

    public String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (in any letter case) is examined; the first match
                // decides the result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // A wlan0 interface without a hardware address gives an empty string rather
                    // than the default below.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x1A and
                    // 0xAB become "1A:AB:", and the trailing colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ExceptionHandler.recordException(ex);
        }
        // Returned when no wlan0 interface exists or the lookup throws.
        return "02:00:00:00:00:00";
    }

    public String getDensityName(float density, int densityDPI) {
        // Checked from the highest density down, so density 2.625 at 420 dpi falls through to
        // "(XHDPI~420)".
        if (density >= 4.0) {
            return "(XXXHDPI~" + densityDPI + ")";
        }
        if (density >= 3.0) {
            return "(XXHDPI~" + densityDPI + ")";
        }
        if (density >= 2.0) {
            return "(XHDPI~" + densityDPI + ")";
        }
        if (density >= 1.5) {
            return "(HDPI~" + densityDPI + ")";
        }
        if (density >= 1.0) {
            return "(MDPI~" + densityDPI + ")";
        }
        return "(LDPI~" + densityDPI + ")";
    }

    public String getKernelVersion() {
        try {
            Process p = Runtime.getRuntime().exec("uname -a");
            // Waits for the command to exit so the exit code can choose between stdout and stderr.
            int returnVal = p.waitFor();
            InputStream is;
            if (returnVal == 0) {
                //Success
                is = p.getInputStream();
            } else {
                //Error
                is = p.getErrorStream();
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Only the first output line is returned.
            String line = br.readLine();
            br.close();
            return line;
        } catch (Exception ex) {
            // Failures become an "ERROR: " string instead of an exception.
            return "ERROR: " + ex.getMessage();
        }
    }

    @Override
    public String toString() {
        return "DeviceInfoHelper{" +
                "serialNumber='" + serialNumber + '\'' +
                ", ethernetMac='" + ethernetMac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                '}';
    }
}
