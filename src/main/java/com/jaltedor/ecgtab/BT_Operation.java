/*
 * Drives a Bluetooth Classic link to an ECG acquisition board through the iBridge adapter: it
 * turns the radio on, finds or bonds the board, authenticates it and turns its byte stream into
 * drawable samples. openDev either runs discovery (searchDev, onDeviceFound, onDiscoveryFinished,
 * endSearch, then the bond receiver) or calls connectDev directly. onDeviceConnected starts a
 * board-type query. While msgID is nonzero, onDataReceived routes replies to the authentication
 * steps; otherwise it queues the bytes in tempData. ReadECGData, called repeatedly, takes 34-byte
 * packets from that queue and realigns them on the 0x55 0xAA header. It passes each packet to
 * ECG_Analysis and copies the output into ECG_DrawView's ring buffer, while public flags report
 * progress to the caller.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.security.SecureRandom;

public class BT_Operation  implements BluetoothIBridgeAdapter.EventReceiver, BluetoothIBridgeAdapter.DataReceiver {


	public  static String tx_OpenTitle;
	public  static String tx_Openning;
	public  static String tx_Starting;
	public  static String tx_OpenFailed;
	public  static String tx_Pairing;
	public  static String tx_LeadOff;
	
	/**
	 * Static and shared by every instance; it becomes true only after authentication succeeds,
	 * after a type 0x52 reply, or when connectDev finds the device already connected.
	 */
	public 	static boolean 				bluetoothOpened = false;
	public	BluetoothIBridgeAdapter		mAdapter;
	private BluetoothIBridgeDevice		mDevice;
	
	private final byte CMD_START_AD  	 	   = (byte) 0xCC;
	private final byte CMD_STOP_AD 	 	   	   = (byte) 0x66;
	private final byte CMD_GET_DEVICE_TYPE 	   = (byte) 0xAA;
	private final byte CMD_PASSWORD           = 0x43;
	private final byte CMD_SET_PACEMAKER_H 	   = (byte) 0xDA;
	private final byte CMD_SET_PACEMAKER_L 	   = (byte) 0xDC;
	private final byte DEVICE_TYPE_MAC         = 0x50;
	private final byte DEVICE_TYPE_MAC_2000    = 0x52;
	private final byte CMD_SET_PACEMAKER_M      = (byte) 0xDB;

	private final int   PASSWORD_LEN          = 8;
	// index pairs used to compute the password challenge response
	private final int[][] PASSWORD = {{7,6}, {2,3}, {6,2}, {3,1}, {5,0}, {0,7}, {4,4}, {1,5}};
	
	
	/**
	 * Values for msgID, which selects how onDataReceived treats incoming bytes; 0 means the bytes
	 * are ECG stream data.
	 */
	private final int AUTH_BOARD            = 1;
	private final int AUTH_PASSWORD         = 2;
	
	private final int INTERVAL_DATA        = 4500;
	private final int PACKET_SIZE	   	   = 34;
	private final byte PACKET_HEAD_L       = 0x55;
	private final byte PACKET_HEAD_H       = (byte)0xAA;
	/**
	 * Bytes still missing from packet_data; the next read starts at offset PACKET_SIZE -
	 * packet_to_read, so bytes kept after a resync are completed rather than overwritten.
	 */
	public  int   packet_to_read	   = PACKET_SIZE;
	private byte  packet_data[] 	   = new byte[PACKET_SIZE];
	/**
	 * Discovery accepts a device only when its reported name equals one of these exactly.
	 */
	private final String  NAME[] = {"WT12-A", "JALTEDOR", "SAN-EI"};
	

	
	private int   msgID;
	/**
	 * Slot 0 is a working copy of the lead-off bitmask and is consumed by shifting; slots 1 to 9
	 * hold one bit each.
	 */
	private int   lead_info[] = new int[10];

	
	private int interval;
	public String strLeadOff;
	private QueueBuffer tempData = new QueueBuffer();
	/**
	 * password is the random challenge sent to the board; result is the reply expected back from
	 * it.
	 */
	private byte password[] =  new byte[PASSWORD_LEN];
	private byte result[] =  new byte[PASSWORD_LEN];
	private final SecureRandom challengeRandom = new SecureRandom();
	/**
	 * Time of the last lead-off warning; ReadECGData uses it to warn at most once every 2 s.
	 */
	private long startTime = 0;

	private SoundPool sndPool = null;
	private int snd_LeadOff_ID = 0;
	private int snd_Heart_ID = 0;
	
	private Context context;
    
    //Bluetooth connect
	public	 String devAddress;
	public boolean isFindDev = false;
	public boolean isDiscoveryFinished = false;
	public boolean isBeginDiscovery = false;
	public boolean isBeginSend = false;
	public boolean isFirstConnect = false;
	/**
	 * Tracks registration so that unregisterReceiver never unregisters BT_FondReceiver twice,
	 * since Android throws when an unregistered receiver is removed.
	 */
	private boolean isReceiverRegistered = false;

	public BT_Operation(Context context)
	{
		this.context = context;
		loadSound(context);
	}
	
	/**
	 * Polls every 500 ms until the state reaches 12, giving up with false after 10 s; it returns
	 * true when the radio was already on or the wait was interrupted.
	 */
	public static boolean openBluetooth() {
		boolean enabled = Public_Class.local.isEnabled();
		try {
			if (!enabled){
				Public_Class.local.enable();
				long t0 = System.currentTimeMillis();
				while(Public_Class.local.getState() != 12){
		        	if (System.currentTimeMillis() - t0 > 10000){
		        		return false;
		        	}
	        		Thread.sleep(500);
		        }
				Thread.sleep(200);
		    }
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The bond-state receiver is registered before discovery starts, so the bonding that endSearch
	 * may start is caught; matches arrive through onDeviceFound.
	 */
	public void searchDev()
	{
		isFindDev = false;
		isBeginDiscovery = true;

		waitutils.setMessage(tx_Pairing);
		IntentFilter BT_Filter = new IntentFilter();
		BT_Filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		context.registerReceiver(BT_FondReceiver, BT_Filter);
		isReceiverRegistered = true;
		
		mAdapter.startDisoveryClassic();
	}
	
    @SuppressLint("NewApi")
	public void endSearch(){
    	
    	// Saves the address and pairing flag before bonding; commit writes synchronously.
    	SharedPreferences.Editor spEditor = Public_Class.sp.edit();
    	spEditor.putString("BlueTooth_Address", devAddress);
    	spEditor.putBoolean("IsPairDevice", true);
        spEditor.commit();  
        
    	BluetoothDevice device = Public_Class.local.getRemoteDevice(devAddress);
		// An already bonded device is connected at once; otherwise the connection waits for
		// BT_FondReceiver to see BOND_BONDED.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED)
			connectDev(devAddress);
		else
			device.createBond();
    }
    
	public BroadcastReceiver BT_FondReceiver = new BroadcastReceiver() {
    	
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
	        	BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	switch (btDevice.getBondState()) {
	        	case BluetoothDevice.BOND_BONDING:
	        		break;
	        	case BluetoothDevice.BOND_BONDED:
	        		// Connects to the devAddress stored by onDeviceFound, not to the address
	        		// carried by the intent.
	        		connectDev(devAddress);
	        		break;
	        	case BluetoothDevice.BOND_NONE:
	        		break;
	        	}
			}
		}
	};
    
    //Open the Bluetooth connection
	public boolean connectDev(String address)
	{
		boolean ret = true;
		// An existing connection only raises the flag and is not authenticated again; otherwise a
		// new device object replaces mDevice.
		if(mDevice != null && mDevice.isConnected() && mAdapter != null) {
    		bluetoothOpened = true;
    	}
    	else{
    		mDevice = BluetoothIBridgeDevice.createBluetoothIBridgeDevice(address);
    		ret = mAdapter.connectDevice(mDevice);
    	}
		return ret;
	}
	/**
	 * Clears queued bytes and session flags so that nothing from a previous session is parsed. The
	 * adapter is created once, with this object registered for both events and data. The search
	 * path always returns false.
	 */
	public boolean openDev( String address,boolean isSearch)
    {
    	boolean ret = false;
    	openBluetooth();
    	tempData.cleanBuffer();
    	isDiscoveryFinished = false;
    	isBeginDiscovery = false;
    	bluetoothOpened = false;
    	isBeginSend = false;
    	if(mAdapter == null) {
    		mAdapter = new BluetoothIBridgeAdapter(context);
    		if(!mAdapter.isEnabled()) {
    			mAdapter.setEnabled(true);
    		}
    		
    		if(Build.VERSION.SDK_INT >= 10)
    			mAdapter.setLinkKeyNeedAuthenticated(false);
    		else
    			mAdapter.setLinkKeyNeedAuthenticated(true);
    		mAdapter.registerEventReceiver(this);
    		mAdapter.registerDataReceiver(this);	
    	}
    	
		mAdapter.stopDiscovery();    	
    	if (isSearch)
    		searchDev();
    	else
    		ret = connectDev(address);
    	return ret;
    }
    
	//Close connection
    public void closeDev()
    {
    	bluetoothOpened = false;
		isDiscoveryFinished = false;
		isFirstConnect = false;
		if(mDevice != null && mDevice.isConnected() && mAdapter != null) {
			mAdapter.disconnectDevice(mDevice);
		}	
    }
    
    //Close bluetooth
    public void unregisterReceiver()
    {
    	// Tears down in order: disconnect, drop the bond receiver, detach callbacks, destroy the
    	// adapter; the next openDev then builds a fresh adapter.
    	closeDev();
    	if(isReceiverRegistered)
    		context.unregisterReceiver(BT_FondReceiver);
    	isReceiverRegistered = false;
    	isBeginDiscovery = false;
		if(mAdapter != null) {
			mAdapter.unregisterDataReceiver(this);
			mAdapter.unregisterEventReceiver(this);
			mAdapter.destroy();
			mAdapter = null;
		}
    }
    
    //Write data
    public void writeCommand(byte command)
    {
    	byte[] TX = new byte[1];
    	TX[0] = command;
    	writeCommand(TX);
    }
    
    /**
     * Sends nothing when there is no connection, but still blocks the calling thread for 100 ms,
     * which spaces consecutive commands at least that far apart.
     */
    public void writeCommand(byte[] command)
    {
    	if(mAdapter != null && mDevice != null && mDevice.isConnected()) {
			mAdapter.send(mDevice, command, command.length);
		}
		try {  
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    public void writeStartAD()
    {
    	
    	// Settings 1, 2 and 3 send the L, M and H commands; any other nonzero value falls back to
    	// M, and 0 sends none.
    	if(Setting_Activity.pacemarker_Setting != 0)
    	{
    		byte tx_Head = CMD_SET_PACEMAKER_M;
    		switch (Setting_Activity.pacemarker_Setting) {
			case 1:
				tx_Head = CMD_SET_PACEMAKER_L;
				break;
			case 2:
				tx_Head = CMD_SET_PACEMAKER_M;
				break;
			case 3:
				tx_Head = CMD_SET_PACEMAKER_H;
				break;
			}
    		writeCommand(tx_Head);
    	}
    	
    	ECG_Analysis.SetPacemaker(Setting_Activity.pacemarker_Setting);
    	
    	//write cmd start detect
		writeCommand(CMD_START_AD);
    }
    public void writeStopAD()
    {
		//write cmd stop detect
		writeCommand(CMD_STOP_AD);
    }
    /**
     * msgID is set before the query goes out so that the type reply reaches the AUTH_BOARD branch
     * and is not queued as ECG data.
     */
    public void writeBoardAuth(int msgID)
    {
		//write cmd get macType
    	this.msgID = msgID;
		writeCommand(CMD_STOP_AD);
		writeCommand(CMD_GET_DEVICE_TYPE);
    }
    public void writePassAuth(int msgID)
    {
    	this.msgID = msgID;
    	int i;
    	for(i=0;i<PASSWORD_LEN;i++)
    		password[i] = (byte) challengeRandom.nextInt(128);
    	for(i=0;i<PASSWORD_LEN;i++)
    		result[i] = (byte) ( (password[PASSWORD[i][0]]/2) + (password[PASSWORD[i][1]]/2) );	

    	writeCommand(CMD_STOP_AD);
		writeCommand(CMD_PASSWORD);
		writeCommand(password);
    }
    /**
     * On a match, it builds a second round from result with the same index pairs, writes it back
     * over receivedata, sends it and configures the analysis. A mismatch only clears
     * bluetoothOpened, while a reply of the wrong length also sets isDiscoveryFinished. Every path
     * clears msgID, so later bytes go to the stream queue.
     */
    public void passwordAuth(byte[] receivedata, int length)
    {
		if(length == PASSWORD_LEN)
		{
			boolean passAuthHigh = true;
			for(int i=0; i<PASSWORD_LEN; i++)
			{
				if(result[i] != receivedata[i])
				{
					passAuthHigh = false;
					break;
				}
			}
			
			if(passAuthHigh)
			{
				for(int i=0; i<PASSWORD_LEN; i++)
				{
					receivedata[i] = (byte) ((result[PASSWORD[i][0]]/2) + (result[PASSWORD[i][1]]/2));
				}
				writeCommand(receivedata);
				ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, DEVICE_TYPE_MAC);
			}
			bluetoothOpened = passAuthHigh;
			
		}
		else{
			bluetoothOpened = false;
			isDiscoveryFinished = true;
		}    	
		msgID = 0;
    }
    public int  readData(byte[] buffer, int offset, int bytecount)
    {
    	return tempData.get(buffer, offset, bytecount);
    }
    
	@Override
	public void onDataReceived(BluetoothIBridgeDevice device, byte[] receivedata, int length) {
		// For AUTH_BOARD only the first byte is checked; an unknown type leaves msgID unchanged,
		// so the next reply is checked again.
		if (msgID != 0)
		{
			switch (msgID) {
			case AUTH_BOARD:
				if(receivedata[0] == DEVICE_TYPE_MAC)
				{
					writePassAuth(AUTH_PASSWORD);
				}
				else if(receivedata[0] == DEVICE_TYPE_MAC_2000){
					ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, DEVICE_TYPE_MAC_2000);
					msgID = 0;
					bluetoothOpened = true;
				}
				break;
			case AUTH_PASSWORD:
				passwordAuth(receivedata, length);
				break;
			}
					
			
		}
		else
		{
			tempData.put(receivedata, length);
		}

	}

	@Override
	public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String reason) {

		bluetoothOpened = false;
		// Failures alternate: the first sets isDiscoveryFinished for the caller and arms
		// isFirstConnect, and the next one starts discovery and disarms it.
		if (!isFirstConnect)
		{
			isFirstConnect = true;
			isDiscoveryFinished = true;
		}
		else
		{
			searchDev();
			isFirstConnect = false;
		}
	}

	@Override
	public void onDeviceConnected(BluetoothIBridgeDevice device) {
		// Each new connection starts the chain board type, then password, then streaming.
		writeBoardAuth(AUTH_BOARD);
	}

	@Override
	public void onDeviceDisconnected(BluetoothIBridgeDevice device,String reason) {

		bluetoothOpened = false;
		closeDev();
	}

	@Override
	public void onDeviceFound(BluetoothIBridgeDevice device) {
		// LE devices are skipped; the first matching name stops discovery, and the adapter then
		// reports onDiscoveryFinished.
		if(device != null && !device.isLeDevice()){
			String name = device.getDeviceName();
			for (int i = 0; i < NAME.length; i++) {
				if (NAME[i].equals(name)) {
					devAddress = device.getDeviceAddress();
					isFindDev = true;
					mAdapter.stopDiscovery();
					break;
				}
			}
		}
	}

	@Override
	public void onDiscoveryFinished() {
		// Discovery that searchDev did not start is ignored; with no match, isDiscoveryFinished
		// tells the caller the search failed.
		if (isBeginDiscovery)
		{
			if (!isFindDev)
				isDiscoveryFinished = true;
			else
			{
				isFindDev = false;
				isBeginDiscovery = false;
				endSearch();
			}
		}
	}

	@Override
	public void onWriteFailed(BluetoothIBridgeDevice device, String reason) {
		bluetoothOpened = false;
		closeDev();

	}
	/**
	 * An ID of 0 means the sound was never loaded, so it is not unloaded.
	 */
	public void releaseSound()
	{
		if (sndPool != null)
		{
			if (snd_Heart_ID != 0)
			{
				sndPool.unload(snd_Heart_ID);
			}
			if (snd_LeadOff_ID != 0)
			{
				sndPool.unload(snd_LeadOff_ID);
			}
			
			sndPool.release();
			sndPool = null;
		}
	}
	/**
	 * The pool is created lazily, and only sounds whose ID is still 0 are loaded, so repeated
	 * calls do not load a sound twice.
	 */
	public void loadSound(Context context){
		if (sndPool == null){
			sndPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		}
		try {
			if (snd_Heart_ID == 0){
				AssetFileDescriptor afd = context.getResources().getAssets().openFd("sounds/heart_beep.ogg");
				snd_Heart_ID = sndPool.load(afd, 1);
				afd.close();
				Thread.sleep(50);
			}
			if (snd_LeadOff_ID == 0){
				AssetFileDescriptor afd = context.getResources().getAssets().openFd("sounds/lead_off.ogg");
				snd_LeadOff_ID = sndPool.load(afd, 1);
				afd.close();
				Thread.sleep(50);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	
	private void playLeadOffSound(){
		if (Setting_Activity.isElectrodeLossWarning)
			if (sndPool != null && snd_LeadOff_ID != 0)
				sndPool.play(snd_LeadOff_ID, 1, 1, 1, 0, 1);
	}
	
	private void playHeartSound(){
		if (Setting_Activity.isHeartSound)
			if (sndPool != null && snd_Heart_ID != 0)
				sndPool.play(snd_Heart_ID, 1, 1, 1, 0, 1);
	}
	// copies the decoded 12-lead samples into the draw buffer, one 150000-sample slot per lead
	private void addToBuf(ShortBuffer ecgdata){
		// ecgdata holds 4 frames of 12 interleaved leads; for example, frame 2 lead 5 comes from
		// index 29 and goes to 750000 + bufferIndex. The index advances once per frame and wraps
		// at 150000.
		for (int wloop = 0; wloop < 4; wloop++) {
			for (int lloop = 0, i = 0; lloop < 12; lloop++) {
				ECG_DrawView.dataBuffer[ECG_DrawView.bufferIndex + i] = ecgdata.get(wloop * 12 + lloop);
				i += 150000;
			}
			ECG_DrawView.bufferIndex = (ECG_DrawView.bufferIndex + 1 ) % 150000;
		}
	}
	
	/**
	 * Bits 0 to 8 of the mask map to F, R, L and C1 to C6; a mask of 0b101 yields "F L " and true.
	 */
	private boolean GetLeadEcgData(){
		lead_info[0] = ECG_Analysis.GetLeadEcgData(false);
		boolean isLeadOff = false;
		strLeadOff = "";
		for(int i = 1; i < 10; i++)
		{
			lead_info[i] = lead_info[0] & 0x1;
			if(lead_info[i] == 1)
			{
				isLeadOff = true;
				strLeadOff += getLeadOffInfo(i);
			}
			lead_info[0] = lead_info[0] >> 1;
		}
		return isLeadOff;
	}
	private String getLeadOffInfo(int index){
		
		String lead = new String();
		switch(index)
		{
		case 1:
			lead = "F ";
			break;
		case 2:
			lead = "R ";
			break;
		case 3:
			lead = "L ";
			break;
		case 4:
			lead = "C1 ";
			break;
		case 5:
			lead = "C2 ";
			break;
		case 6:
			lead = "C3 ";
			break;
		case 7:
			lead = "C4 ";
			break;
		case 8:
			lead = "C5 ";
			break;
		case 9:
			lead = "C6 ";
			break;
		}
		return lead;
	}
	
	/**
	 * Thresholds are multiples of 4500: above 18000 gives 12, above 6750 gives 15, below 4050
	 * gives 16, and anything between leaves BETWEEN_TIME unchanged.
	 */
	private void getBetweenTime(int interval){
		if(interval > 4500 * 4){
			ECG_DrawView.BETWEEN_TIME = 12;
		}else if (interval > 4500 * 1.5){
			ECG_DrawView.BETWEEN_TIME = 15;
		}else if (interval < 4500 * 0.9){
			ECG_DrawView.BETWEEN_TIME = 16;
		}
	}

	/*
	 * ret  1: a packet was processed;
	 * 	   0: the packet header was misaligned and has been resynchronised;
	 * 	   -1: no data available yet.
	 */
	public int ReadECGData() {
		int ret = -1;
		interval = tempData.getInterval();
		// No bytes are read until the interval first exceeds 4500, and the method returns -1 until
		// then.
		if (!isBeginSend)
		{
			if (interval > 4500)
			{
				isBeginSend =true;
			}
			else
				isBeginSend =false;
		}
		else
		{	
			getBetweenTime(interval);
			// On -1 the partially filled packet stays as it is and the method returns -1.
			if (-1 != readData(packet_data,PACKET_SIZE-packet_to_read, packet_to_read))
			{
				if (PACKET_HEAD_L != packet_data[0] || PACKET_HEAD_H != (int)packet_data[1])
				{
					boolean IS_HEAD_FOUND = false;
					int i = 0;
					for (i = 1; i < PACKET_SIZE; i++)
					{
						// At the last index only the low header byte can be checked, because the
						// high byte would fall outside the packet.
						if (i == PACKET_SIZE - 1)// 33
						{
							if (PACKET_HEAD_L == packet_data[i])
							{
								IS_HEAD_FOUND = true;
								break;
							}
						}
						else
						{
							if (PACKET_HEAD_H == (int)packet_data[i+1]
								&& PACKET_HEAD_L == packet_data[i])
							{
								IS_HEAD_FOUND = true;
								break;
							}
						}
					}
					// If no header is found, i ends at 34, so the whole packet is dropped and read
					// again from offset 0. If the header is at 10, 24 bytes are kept and the next
					// read fetches 10 bytes into offset 24.
					packet_to_read = i;
					
					if(IS_HEAD_FOUND){
						// move the bytes from the found header to the start of the packet
						for (int j = i, k = 0; j < PACKET_SIZE; j++, k++)
						{
							packet_data[k] = packet_data[j];
						}
					}
					ret = 0;
				}
				else//first two nums correct
				{
					
					ECG_Analysis.inBuffer.position(0);
					ECG_Analysis.inBuffer.put(packet_data);
					
					// startTime is refreshed even when isSecondAdd is false, so the 2 s throttle
					// applies either way.
					if(GetLeadEcgData() && System.currentTimeMillis() - startTime > 2000)
					{
						if (ECG_DrawView.isSecondAdd)
						{
							playLeadOffSound();
							Public_Class.showTostMSG(context, String.format( tx_LeadOff,strLeadOff));
							((ECG_Main_Activity)context).DrawView.handler.sendEmptyMessageDelayed(10,4000);
						}
						startTime = System.currentTimeMillis();
					}

					addToBuf(ECG_Analysis.outBuffer);

					// The analysis flags a beat in slot 0; clearing it here makes each beat play
					// at most once.
					if(ECG_Analysis.playSoundMark.get(0) == 1)
					{
						ECG_Analysis.playSoundMark.put(0, (byte) 0);
						if (ECG_DrawView.isSecondAdd)
							playHeartSound();
					}
					packet_to_read = PACKET_SIZE;   
					ret = 1;
				}
			}
		}
		return ret;
	}	
	
}
