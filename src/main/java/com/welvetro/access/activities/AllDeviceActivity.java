/*
 * Shows the device selection screen: records the screen opening, sets the layout, then calls
 * getAllDevices with null and false.
 */
package com.welvetro.access.activities;

import android.os.Bundle;

import com.welvetro.access.R;

public class AllDeviceActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("Device Selection", this.getClass().getSimpleName());
        setContentView(R.layout.activity_alldevice);
        getAllDevices(null,false);
    }
}
