/*
 * Shows the phone's bonded Bluetooth devices as a list and returns the tapped one's address to the
 * activity that started it. onCreate fills two lists in one loop, the displayed rows and the bare
 * addresses, so a row's position picks its address in onItemClick.
 */
package com.lantaza.android.uSqueezLibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaritec.usqueez.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded devices. A tap returns RESULT_OK with the device's address in
 * EXTRA_DEVICE_ADDRESS; leaving without a tap returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Index-aligned with the adapter's rows, because each address is added right after its row.
     */
    private final List<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set before the list exists, so any exit before a tap reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // Each row shows the name above the address.
            names.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }
        ListView list = (ListView) findViewById(R.id.paired_devices);
        list.setAdapter(names);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
