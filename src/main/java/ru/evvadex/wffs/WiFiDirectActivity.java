/*
 * Lets the user find and manage Wi-Fi Direct peers, then reports back through the result intent.
 * onCreate turns Wi-Fi on if it is off, opens a P2P channel on the main looper and binds the peers
 * list to a two-line list view. The broadcast receiver for P2P changes is registered only between
 * onResume and onPause. startDiscovery and the disconnect item pass this activity to their
 * listeners.
 */
package ru.evvadex.wffs;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class WiFiDirectActivity extends ToolbarActivity {

	WifiP2pManager wifiP2pManager;
	WifiP2pManager.Channel channel;
	/**
	 * Only the name and status keys are bound to views by peerAdapter.
	 */
	ArrayList<HashMap<String, String>> peers;
	SimpleAdapter peerAdapter;
	private final String addressKey = "address";
	private final String nameKey = "name";
	private final String statusKey = "status";
	ProgressDialog discoveryDialog, connectingDialog;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private boolean wifiEnabledByApp = false;
	boolean connected = false, scanning = false;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void startDiscovery() {
		// Kept in a field because discovery completes asynchronously and DiscoverActionListener
		// receives this activity.
		discoveryDialog = new ProgressDialog(this);
		discoveryDialog.setMessage(getString(R.string.wfd_discovering));
		discoveryDialog.show();
		wifiP2pManager.discoverPeers(channel, new DiscoverActionListener(this));
	}
	
	@Override
	public void finish() {
		// Every exit, including the early one in onCreate, returns RESULT_OK carrying both the
		// connected and wifi extras.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("connected", connected);
		resultIntent.putExtra("wifi", wifiEnabledByApp);
		setResult(RESULT_OK, resultIntent);
		super.finish();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Wi-Fi Direct needs API 14, so older devices leave at once, and finish then reports both
		// extras as false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			finish();
			return;
		}
		WifiManager wManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		int wstate = wManager.getWifiState();
		// A radio that is switching off is also turned back on, and the wifi extra records that
		// this activity did it.
		if(wstate == WifiManager.WIFI_STATE_DISABLED || wstate == WifiManager.WIFI_STATE_DISABLING) {
			wManager.setWifiEnabled(true);
			wifiEnabledByApp = true;
		}
		wifiP2pManager = (WifiP2pManager)getSystemService(WIFI_P2P_SERVICE);
		// Passing the main looper delivers channel callbacks on the UI thread.
		channel = wifiP2pManager.initialize(this, getMainLooper(), null);
		ListView listview = (ListView)findViewById(R.id.listview);
		peers = new ArrayList<HashMap<String, String>>();
		peerAdapter = new SimpleAdapter(this, peers,
				android.R.layout.simple_list_item_2,
				new String[] { nameKey, statusKey },
				new int[] { android.R.id.text1, android.R.id.text2 });
		listview.setAdapter(peerAdapter);
		listview.setOnItemClickListener(new DeviceClickListener(this));

		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		receiver = new WifiP2pStateReceiver(this);
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.wifi_direct, menu);
		 return true;
	 }

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			startDiscovery();
			break;
		case R.id.menu_disconnect:
			// removeGroup is requested only while connected is true; otherwise a short toast says
			// there is no connection.
			if(connected) wifiP2pManager.removeGroup(channel, new DisconnectActionListener(this));
			else Toast.makeText(this, R.string.wfd_doesnt_connected, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Balances the registration in onResume, so the receiver is active only while the activity
		// is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, intentFilter);
	}
	
    @Override
    public void onStart() {
          super.onStart();
          com.google.a.a.a.p.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
          super.onStop();
          com.google.a.a.a.p.a((Context) this).b(this);
    }

}
