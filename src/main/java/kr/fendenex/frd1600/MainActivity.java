/*
 * Puts the scanner and meter view models on one screen: onCreate binds the scanned device list to
 * a RecyclerView and shows the meter's connection state text, and each scanner state the scanner
 * view model posts leads to another attempt to start the scan. A scan starts only when Bluetooth
 * is on and the coarse location permission is held. Otherwise the permission is requested, and a
 * granted result asks the scanner view model to refresh. Tapping a device detaches the scanner
 * observer, stops the scan and hands the device to the meter view model to connect.
 */
package kr.fendenex.frd1600;

import android.Manifest;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import kr.fendenex.frd1600.ble_connection.RD200ViewModel;
import kr.fendenex.frd1600.ble_scan.DevicesAdapter;
import kr.fendenex.frd1600.ble_scan.DiscoveredBluetoothDevice;
import kr.fendenex.frd1600.ble_scan.ScannerStateLiveData;
import kr.fendenex.frd1600.ble_scan.ScannerViewModel;

/**
 * Lists the meters found by the scanner and connects to the one whose Connect button is tapped.
 */
public class MainActivity extends AppCompatActivity implements DevicesAdapter.OnItemClickListener {
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 1022;

    private ScannerViewModel mScannerViewModel;
    private RD200ViewModel mRD200ViewModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With the activity as owner, later lookups with this activity return these same two
        // instances, and the instances outlive configuration changes.
        final ViewModelProvider provider = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));
        mScannerViewModel = provider.get(ScannerViewModel.class);
        mRD200ViewModel = provider.get(RD200ViewModel.class);

        final DevicesAdapter adapter = new DevicesAdapter(this, mScannerViewModel.getDevices());
        adapter.setOnItemClickListener(this);
        final RecyclerView recyclerView = findViewById(R.id.device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Every posted state lands here, not just the first, so a scan is tried again when
        // Bluetooth comes back on or the state is refreshed.
        mScannerViewModel.getScannerState().observe(this, this::startScan);

        final TextView connectionState = findViewById(R.id.connection_state);
        mRD200ViewModel.getConnectionState().observe(this, connectionState::setText);
    }

    private void startScan(final ScannerStateLiveData state) {
        // With Bluetooth off, nothing is started or requested; a later state with Bluetooth on
        // comes back through here.
        if (!state.isBluetoothEnabled())
            return;
        if (Utils.isLocationPermissionsGranted(this))
            mScannerViewModel.startScan(false);
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's request code is handled, and the permission is read back from the
        // system rather than from grantResults.
        if (requestCode == REQUEST_ACCESS_COARSE_LOCATION && Utils.isLocationPermissionsGranted(this))
            mScannerViewModel.refresh();
    }

    @Override
    public void onItemClick(final DiscoveredBluetoothDevice device) {
        // Detaching first keeps a state posted while stopping or connecting from starting a new
        // scan.
        mScannerViewModel.getScannerState().removeObservers(this);
        mScannerViewModel.stopScan();
        mRD200ViewModel.connect(device);
    }
}
