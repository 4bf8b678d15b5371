/*
 * Lets the user scan for Bluetooth devices, pick one from a list and pair with it, saving the
 * chosen address to shared preferences. On creation it enables Bluetooth and hands
 * discoveryWorkder to waitutils.indeterminate so the radio is switched on; the Search button hands
 * it over again to run classic discovery and wait. Found devices whose names match NAME go into
 * Rmote_devices, and message 0 on mHandler rebuilds the list rows from them. Row taps set
 * nCurrentSelectItem, which Connect uses either to save an already bonded device or to start
 * bonding, whose outcome arrives through BT_FondReceiver.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BT_Activity extends Activity implements View.OnClickListener, BluetoothIBridgeAdapter.EventReceiver {
	
	private ListView listview = null;
	private SimpleAdapter adapter;
	private Button Search_BT,Connect,Cancel_BT;
	public static String tx_Pairing;
	public static String tx_PairSuccess;
	public static String PASSWORD = "1234";

    private BluetoothIBridgeAdapter mAdapter;
    private volatile boolean discoveryFinished = false;
    /**
     * Row index of the selected device, or -1 for none; Connect reads Rmote_devices at this index,
     * so list rows must stay in the same order as Rmote_devices.
     */
    private int nCurrentSelectItem = -1;
	private List<BluetoothIBridgeDevice> Rmote_devices = new ArrayList<BluetoothIBridgeDevice>();
	
    /**
     * True while the row at nCurrentSelectItem is ticked; toggled by row taps.
     */
    private boolean isClick=false;
    /**
     * Set when the first waiting dialog is dismissed, switching discoveryWorkder from turning
     * Bluetooth on to running discovery.
     */
    private boolean isInit=false;
    public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    
    /**
     * Only devices whose reported name equals one of these entries exactly are listed.
     */
    private final String[]  NAME = new String[]{"BLUESOLEIL E","WT12-A","JALTEDOR","SAN-EI"};
	/**
	 * True once Search has registered BT_FondReceiver; onDestroy uses it to unregister only a
	 * registered receiver, and bond toasts are gated on it.
	 */
	private boolean isClick_Search=false;
	private String tx_Openning;
	private String tx_Scanning;
	private String tx_NoSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bt_activity);
		
	   mAdapter = new BluetoothIBridgeAdapter(this);
       if (!mAdapter.isEnabled()) {
           mAdapter.setEnabled(true);
       }
       mAdapter.registerEventReceiver(this);
        
		Search_BT=(Button)findViewById(R.id.search_bt);
		Connect=(Button)findViewById(R.id.connect_bt);
		Cancel_BT=(Button)findViewById(R.id.cancel_bt);
		
		tx_Openning = getResources().getString(R.string.prompt_openning);
		tx_Pairing = getResources().getString(R.string.prompt_pairing);
		
		listview = (ListView) findViewById(R.id.list_blue_dev);
		
		Search_BT.setOnClickListener(this);
		Connect.setOnClickListener(this);
		Cancel_BT.setOnClickListener(this);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        public void onItemClick(AdapterView<?> a, View v, int position,long id) {
	        	// Example: no selection, tap row 2: row 2 is ticked, isClick becomes true and
	        	// nCurrentSelectItem 2. Tap row 2 again: the else branch unticks it, isClick turns
	        	// false and nCurrentSelectItem goes back to -1.
	        	if(nCurrentSelectItem != position){
	        		// Untick the previously selected row so at most one row shows as selected.
	        		if(nCurrentSelectItem != -1){
	        		    @SuppressWarnings("unchecked")
	        			HashMap<String, Object> item = (HashMap<String, Object>) listview.getItemAtPosition(nCurrentSelectItem);
	        			item.put("BT_Select", false);
	        		}
				
	        		@SuppressWarnings("unchecked")
					HashMap<String, Object> item = (HashMap<String, Object>) listview.getItemAtPosition(position);
	        		item.put("BT_Select", true);
				
	        		isClick=true;
	        	}
	        	else{
		        	@SuppressWarnings("unchecked")
					          
	        		HashMap<String, Object> item = (HashMap<String, Object>) listview.getItemAtPosition(position);
	        		item.put("BT_Select", isClick==true?false:true);

	        		isClick= isClick==true?false:true;
			    }
	        	
	        	if(isClick==false){
	        		nCurrentSelectItem = -1;
	        	}else{
	        		nCurrentSelectItem = position;
	        	}
	        	
				// The rows are the adapter's own maps, so editing them and notifying redraws the
				// ticks without rebuilding the list.
				adapter.notifyDataSetChanged();           		
			}
	    });
		
		waitutils.indeterminate(this, new Handler(), tx_Openning, discoveryWorkder, null, new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Later runs of discoveryWorkder now take the discovery branch.
				isInit=true;
			}
		},false,-1,0);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so any configuration change pins the
		// screen to landscape.
		setRequestedOrientation(0);
	}
	@Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.unregisterEventReceiver(this);
        }
        if(isClick_Search){
       	 isClick_Search=false;
       	 unregisterReceiver(BT_FondReceiver);
        }
        super.onDestroy();
    }

	/**
	 * When nCurrentSelectItem indexes a row, that row's icon turns green once the address is
	 * stored.
	 */
	public void saveBluetoothAddress(Context context, String MACAddress) {	
		
		// commit writes synchronously, so the address and pairing flag are stored before the icon
		// is updated.
		SharedPreferences.Editor editor = Public_Class.sp.edit();
		editor.putString("BlueTooth_Address", MACAddress);
		editor.putBoolean("IsPairDevice", true);
		editor.commit();	
		
		if(nCurrentSelectItem != -1){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) listview.getItemAtPosition(nCurrentSelectItem);
			item.put("BT_Image", R.drawable.green);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns true at once if Bluetooth is already on; otherwise requests enabling and polls the
	 * state every 500 ms, giving up with false after about 4 seconds, roughly 8 polls.
	 */
	public static boolean openBluetooth(){
		if(!Public_Class.local.isEnabled()){
			Public_Class.local.enable();
			long start = System.currentTimeMillis();
			while(Public_Class.local.getState()!=BluetoothAdapter.STATE_ON){
				if(System.currentTimeMillis()-start >4*1000){
					return false;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	
    private Runnable discoveryWorkder = new Runnable() {        
        public void run() {
        	if(!isInit){
        		openBluetooth();
        	}else{
                mAdapter.startDisoveryClassic();
                // Busy-waits in 100 ms steps; the flag is set by the discovery-finished broadcast,
                // by onDeviceFound on the first matching device, or by dismissing the Search
                // dialog. It is volatile so writes from those paths are seen by this loop.
                while(discoveryFinished == false) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }	
        	}
        }
    };
    
    public Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
            // Message 0 is sent after each newly found device and when Search clears the list.
            switch (msg.what) {
                case 0: {    
                	showRmote_Devices();
                    break;
                }
                default:
                    break;
            }
        }
    };
 
    
	private List<HashMap<String, Object>> getData() { 
	    List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
	    int size = Rmote_devices.size();
	    for (int i = 0; i < size; i++) {
    	 BluetoothIBridgeDevice d=Rmote_devices.get(i);

	     HashMap<String, Object> map = new HashMap<String, Object>(); 
	     String addr=d.getDeviceAddress();
	     // Blue icon for devices already bonded with the local adapter, red otherwise.
	     if(Public_Class.local.getRemoteDevice(addr).getBondState() == BluetoothDevice.BOND_BONDED)
	    	 map.put("BT_Image", R.drawable.blue);
	     else
	    	 map.put("BT_Image", R.drawable.red);
	     map.put("BT_Name", d.getDeviceName());
	     map.put("BT_Address", addr);
	     map.put("BT_Select", false);
	     // HashMap equality compares entries, so a device with the same name, address and icon as
	     // an earlier row is not added twice.
	     if(-1==list.indexOf(map)){
	    	 list.add(map); 
	     }
	    }	    
	    return list; 
	} 
	
	protected void showRmote_Devices() { 
        // A new adapter is built each time, so selection ticks and green icons set earlier are
        // replaced by fresh rows.
        adapter = new SimpleAdapter(this, getData(), R.layout.bt_list, 
                new String[]{"BT_Name", "BT_Address","BT_Image","BT_Select"}, new int[]{R.id.name, R.id.address,R.id.image,R.id.select});  
         listview.setAdapter(adapter);  
	} 
	

	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.search_bt:
			
				isClick_Search=true;
				// Clearing selection and devices, then sending message 0, shows an empty list
				// before scanning starts.
				nCurrentSelectItem = -1;
				discoveryFinished=false;
			    Rmote_devices.clear();
				mHandler.sendEmptyMessage(0);
				
			    IntentFilter intent;
			    intent = new IntentFilter();  
		        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);  
		        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  
		        registerReceiver(BT_FondReceiver, intent); 
			
			    waitutils.indeterminate(this,new Handler(), tx_Scanning, discoveryWorkder, null, new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing the dialog ends the worker's wait loop and stops discovery.
						discoveryFinished=true;
						if (mAdapter != null) {
			                mAdapter.stopDiscovery();
			            }
					}
				},true,-1,0);
				break;
			case R.id.connect_bt:

				if(nCurrentSelectItem==-1){
		        	Public_Class.showTostMSG(BT_Activity.this, tx_NoSelect);
		        	return;
		         }
				BluetoothIBridgeDevice device = Rmote_devices.get(nCurrentSelectItem);
	         	String addr=device.getDeviceAddress();
	         	BluetoothDevice bd1=Public_Class.local.getRemoteDevice(addr);
				 
				// A bonded device is saved immediately; otherwise createBond starts pairing and
				// BT_FondReceiver saves the address when the bond state becomes BONDED.
				if(bd1.getBondState() == BluetoothDevice.BOND_BONDED){
		        	saveBluetoothAddress(BT_Activity.this, addr);
		        	Public_Class.showTostMSG(BT_Activity.this, tx_PairSuccess);
		         }
				 else{
					 device.createBond();
				 }
				break;
			case R.id.cancel_bt:
				finish();
				break;
		}
	}
	

	 private BroadcastReceiver  BT_FondReceiver = new BroadcastReceiver() {  
	        public void onReceive(Context context, Intent intent) {  

	            String action = intent.getAction();  
	            
	            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {  
	                discoveryFinished = true; 
	            }  
	            else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {  
	            	
	            	BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  
	            	
	            	// The state is read from the device in the intent rather than from the
	            	// broadcast extras.
	            	int bondState = btDevice.getBondState();  
	            	switch (bondState) {  
			            case BluetoothDevice.BOND_NONE:  
			                break;  
			            case BluetoothDevice.BOND_BONDING:  
			            	if(isClick_Search)
			                   Public_Class.showTostMSG(BT_Activity.this, tx_Pairing);
			                break;  
			            case BluetoothDevice.BOND_BONDED:  
			                if(isClick_Search){
			                 	saveBluetoothAddress(BT_Activity.this, btDevice.getAddress());
			                 	Public_Class.showTostMSG(BT_Activity.this, tx_PairSuccess);
			                }
			            	break;  
	            	}		  
	            }  
	        }  
	    };

	/**
	 * Connection and write events are required by EventReceiver but need no handling here.
	 */
	@Override
	public void onDeviceConnected(BluetoothIBridgeDevice device) {
	}

	@Override
	public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String reason) {
		
	}

	@Override
	public void onDeviceDisconnected(BluetoothIBridgeDevice device, String reason) 
	{
	}

	@Override
	public void onDeviceFound(BluetoothIBridgeDevice device) 
	{
		if(device!=null){
		   String name=device.getDeviceName();
		   // A device whose name is null matches no entry, because equals against null is false.
		   for(int i=0;i<NAME.length;i++){
			 if(NAME[i].equals(name)){
			   if(-1==Rmote_devices.indexOf(device)){
				     Rmote_devices.add(device);
				     mHandler.sendEmptyMessage(0);
			    }
			   // Setting the flag on the first match lets discoveryWorkder stop waiting, even
			   // though other devices may still be reported.
			   discoveryFinished=true;
			   return;			
			 }
		  }
	    }
	}


	/**
	 * The end of discovery is taken from the ACTION_DISCOVERY_FINISHED broadcast in
	 * BT_FondReceiver instead.
	 */
	@Override
	public void onDiscoveryFinished() {
	}

	@Override
	public void onWriteFailed(BluetoothIBridgeDevice device, String reason) {
		
	}
}
