/*
 * Collects raw ECG bytes from one of several sources into a shared static ring buffer, finds
 * framed packets in it, passes each one to ECG_Analysis, and copies the decoded samples into
 * ECG_DrawView's display array. Static flags on the main activity pick the source: a root serial
 * reader, USB, Bluetooth, or a simulated web feed. readFrames is the polling entry point. It
 * appends new bytes at writePosition, waits until enough bytes are buffered, tunes the draw delay,
 * then calls searchFrames, which resynchronises on sync words and consumes packets through
 * readLeadData. Both buffer positions are static, so startAcquisition calls reset() before any new
 * run. The class also loads and plays alert sounds through a SoundPool.
 */
package com.jaltedor.ecgtab;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;

import common.util.log.Logger;

import java.io.IOException;

//数据采集
public class DataAcquisition {
	public BluetoothOperation bridge = null; // 蓝牙连接处理
	public UsbEcgDevice usbTransport = null; // usb连接处理
	public IBridgeReader ibridgeReader = null; // root读串口处理
	private AnalysisFlags simulatedReader = null; // web仿真数据处理
	private SoundPool soundPool = null; // 心跳声音
	/**
	 * Slots are indexed by the id given to playSound; loadSounds fills only slots 0 and 1.
	 */
	public int[] soundIds = new int[5];

	public static int bufferSize = 1024 * 100;
	public static int writePosition = 0; // 存放位置
	public static int readPosition = 0; // 读取位置
	/**
	 * Holds 102400 bytes; when writePosition equals readPosition the buffer reads as empty.
	 */
	public static byte[] ringBuffer = new byte[bufferSize]; // 循环缓冲区
	public static boolean usbMode = false; // 是否是usb采集模式
	public static boolean sessionActive = false;
	public static boolean warmedUp = false; // 采集缓冲区已经预填充完毕
	private static boolean headerFound = false;
	public String leadNames; // 记录那些导联成功
	private Context context;
	public static int state = 0; // 包同步状态
	public static byte protocolType = 0; // 0x90/0x91：心电平台包；其他：通用包

	/**
	 * Each frame length is the distance from one sync word to the next, and searchFrames checks
	 * for the next header at exactly this offset.
	 */
	private final int shortFrameLength = 34; // 通用包长度
	private final int longFrameLength = 43; // 票样心电平台包长度
	private final int frameHeaderLength = 35; // 心电平台包长度

	private final byte syncHighA = (byte) 0x55; // 同步字
	private final byte syncLowA = (byte) 0xAA;
	private final byte syncLowB = (byte) 0xAA;
	private final byte syncHighB = (byte) 0x55;

	private final byte typeByteA = (byte) 0xA4; // 票样心电平台包识别码
	private final byte typeByteB = (byte) 0xA3; // 心电平台包识别码

	/**
	 * Also serves as the reference capacity for updateDisplayScale outside web Holter mode.
	 */
	private final int warmupSamples = 4500; // 启动时的预填字节数
	private final String[] leadLabels = { "F ", "R ", "L ", "C1 ", "C2 ",
			"C3 ", "C4 ", "C5 ", "C6 " };

	private int beatCount = 0; // 数据包计数，每250包发送一次心跳

	public DataAcquisition(Context context) {
		this.context = context;
		bridge = new BluetoothOperation(context);
		usbTransport = new UsbEcgDevice(context);
		ibridgeReader = new IBridgeReader();
		simulatedReader = new AnalysisFlags();
		// The serial reader is initialised only on rooted setups; the other transports are just
		// constructed here.
		if (ECG_Main_Activity.needRoot)
			ibridgeReader.initReader();
		loadSounds(context);
	}

	// 重设缓冲指针
	public static void reset() {
		Logger.e("AcquisitionOperation - reset");
		writePosition = 0;
		readPosition = 0;
	}

	// 待读数据大小
	private int availableBytes() {
		if (writePosition >= readPosition) {
			return writePosition - readPosition;
		} else {
			// Handles the wrapped case, e.g. write 100 and read 102300 gives 102400 + 100 - 102300
			// = 200 bytes.
			return bufferSize + writePosition - readPosition;
		}
	}

	// 读取一个数据包并解析，返回成功的导联标志
	private int readLeadData() {
		leadNames = "";
		copyPacketToBuffer();
		int result = 0;
		int ret = ECG_Analysis.GetLeadEcgData((ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter)
									|| usbMode);
		if (ret != 0) {
			// Bit i of ret marks lead i as good. For example, ret 0b101 with 9 leads yields
			// leadNames "F L " and result 5. When sourceMode is 1, only the first three leads are
			// examined.
			int size = (SettingsManager.sourceMode == 1) ? 3 : 9;
			for (int i = 0; i < size; ++i) {
				if ((ret & 0x0001) == 1) {
					leadNames += leadLabels[i];
					result |= (0x0001) << i;
				}
				ret >>= 1;			
			}
		}
		dispatchWaveform();
		return result;
	}
	
	// 解析结果写入显示缓冲
	private void dispatchWaveform() {
		int count;
		// The number of samples per packet is 2 in web Holter or USB mode, 8 for platform packets,
		// and 4 for generic packets.
		if ((ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter) || usbMode)
		    count = 2;
		else
			count = (protocolType == (byte) 0x90 ||  protocolType == (byte) 0x91) ?  8 : 4;
		for (int i = 0; i < count; i++) {
			String data = ECG_Analysis.outBuffer.get(i*12) + " ";
			// Each sample holds 12 channel values, stored in rawSamples as 12 rows of
			// bufferLength. The column index wraps at bufferLength.
			for(int k = 0, index = 0; k < 12; k++, index+= ECG_DrawView.bufferLength)
				ECG_DrawView.rawSamples[ECG_DrawView.writeIndex + index] = ECG_Analysis.outBuffer.get(i*12 + k);
			// The column index wraps, so old samples in rawSamples are overwritten in place.
			ECG_DrawView.writeIndex = (ECG_DrawView.writeIndex + 1) % ECG_DrawView.bufferLength;
		}		
	}


	// 数据包拷贝到解析数组 ringBuffer ==> inBuffer
	private void copyPacketToBuffer() {
		int len = 0; 
		ECG_Analysis.inBuffer.position(0);
		if (!(protocolType == (byte) 0x90 ||  protocolType == (byte) 0x91))
			len = shortFrameLength;//通用包
		else {
			// The type byte at offset 2 selects the length; if it matches neither type, len stays
			// 0 and nothing is copied or consumed.
			if (ringBuffer[(readPosition + 2) % bufferSize] == typeByteA)
			{
				len = longFrameLength; //票样心电平台
			}
			else if (ringBuffer[(readPosition + 2) % bufferSize] == typeByteB) {
				len = frameHeaderLength; //心电平台
			}
				
		}

		// A packet that straddles the end is copied in two parts, e.g. read 102390 with len 34
		// copies 10 bytes from the tail and then 24 from index 0.
		if (readPosition + len > bufferSize) {
			ECG_Analysis.inBuffer.put(ringBuffer, readPosition, bufferSize
					- readPosition);
			ECG_Analysis.inBuffer.put(ringBuffer, 0, len
					- (bufferSize - readPosition));
		} else {
			ECG_Analysis.inBuffer.put(ringBuffer, readPosition, len);
		}

		readPosition = (readPosition + len) % bufferSize;
	}

	// 搜索合格的包，返回成功的导联标志
	private int searchFrames(int len, int maxPackets) {
		int count = 0;		
		int packageSize = (protocolType == (byte) 0x90 ||  protocolType == (byte) 0x91) ?  longFrameLength: shortFrameLength;		
		// At least maxPackets whole packets plus 2 bytes must be present so the next header can be
		// checked, e.g. 2 * 34 + 2 = 70 bytes for two generic packets.
		if (len < maxPackets * packageSize + 2)//数据包不全
		    return 0;
		do {
			len = availableBytes();
			if (len < packageSize + 2)
				break;
			//通用包
			if (!(protocolType == (byte) 0x90 ||  protocolType == (byte) 0x91))
			{
				// A generic packet counts as valid only if the header 55 AA appears both at its
				// start and 34 bytes later, at the following packet's start.
				if (0x55 == ringBuffer[readPosition]
						&& (byte) 0xAA == ringBuffer[(readPosition + 1)
								% bufferSize]
						&& 0x55 == ringBuffer[(readPosition + packageSize)
								% bufferSize]
						&& (byte) 0xAA == ringBuffer[(readPosition
								+ packageSize + 1)
								% bufferSize]) {
					count = readLeadData();
					if (ECG_Main_Activity.heartbeatEnabled) {
						beatCount++;
						// When heartbeat is enabled, every 250th generic packet sends a zero byte
						// over Bluetooth.
						if (beatCount % 250 == 0)
							bridge.sendByte((byte) 0);
					}
					// In a do-while, continue jumps to the loop condition, so each decoded packet
					// still uses up one of maxPackets.
					continue;
				}
				Logger.f("Finding package head.");
				// Skips forward one byte at a time until a valid header is found. The scan stops
				// early on a final 0x55 so that a header split by the write edge is kept.
				for (int search = 0; search < len
						&& !(search == len - 1 && 0x55 == ringBuffer[readPosition]); search++) {
					if (0x55 == ringBuffer[readPosition]
							&& (byte) 0xAA == ringBuffer[(readPosition + 1)
									% bufferSize]
							&& 0x55 == ringBuffer[(readPosition + packageSize)
									% bufferSize]
							&& (byte) 0xAA == ringBuffer[(readPosition
									+ packageSize + 1)
									% bufferSize]) {
						break;
					}
					readPosition = (readPosition + 1) % bufferSize;
				}
			}
			else {
				//心电平台
				if ((byte) 0xAA == ringBuffer[readPosition]
						&& 0x55 == ringBuffer[(readPosition + 1)
								% bufferSize]
						&& (byte) 0xA3 == ringBuffer[(readPosition + 2)
								% bufferSize]
						&& (byte) 0xAA == ringBuffer[(readPosition + frameHeaderLength)
								% bufferSize]
						&& 0x55 == ringBuffer[(readPosition
								+ frameHeaderLength + 1)
								% bufferSize]) {
					// Platform frames of type A3 are skipped without decoding until an A4 frame
					// has set headerFound, which start() clears.
					if (headerFound) {
						count = readLeadData();
					}
					else
						readPosition = (readPosition + frameHeaderLength) % bufferSize;
					continue;
				}
				//票样心电平台
				if ((byte) 0xAA == ringBuffer[readPosition]
						&& 0x55 == ringBuffer[(readPosition + 1)
								% bufferSize]
						&& (byte) 0xA4 == ringBuffer[(readPosition + 2)
								% bufferSize]
						&& (byte) 0xAA == ringBuffer[(readPosition + longFrameLength)
								% bufferSize]
						&& 0x55 == ringBuffer[(readPosition
								+ longFrameLength + 1)
								% bufferSize]) {
					headerFound = true;
					count = readLeadData();
					continue;
				}
				Logger.f("Finding package head.");
				// Resynchronises on either frame type, advancing readPosition until a complete
				// header pair is found.
				for (int search = 0; search < len - 4; search++) {
					if ((byte) 0xAA == ringBuffer[readPosition]
							&& 0x55 == ringBuffer[(readPosition + 1)
									% bufferSize]
							&& (byte) 0xA3 == ringBuffer[(readPosition + 2)
									% bufferSize]
							&& (byte) 0xAA == ringBuffer[(readPosition
									+ frameHeaderLength)
									% bufferSize]
							&& 0x55 == ringBuffer[(readPosition
									+ frameHeaderLength + 1)
									% bufferSize]) {
						break;
					}
					if ((byte) 0xAA == ringBuffer[readPosition]
							&& 0x55 == ringBuffer[(readPosition + 1)
									% bufferSize]
							&& (byte) 0xA4 == ringBuffer[(readPosition + 2)
									% bufferSize]
							&& (byte) 0xAA == ringBuffer[(readPosition
									+ longFrameLength)
									% bufferSize]
							&& 0x55 == ringBuffer[(readPosition
									+ longFrameLength + 1)
									% bufferSize]) {
						break;
					}
					readPosition = (readPosition + 1) % bufferSize;
				}
			}
		} while (--maxPackets > 0);

		// The result is the lead mask of the last packet decoded, or 0 if none was decoded.
		return count;
	}

	// 读取新数据并解析数据包
	public int readFrames() {
		int bytesAvailable = 0;
		int protocolWindow = 0;
		if (ECG_Main_Activity.needRoot) {
			// The reader writes at writePosition; a -1 from it is passed straight back to the
			// caller.
			bytesAvailable = ibridgeReader.read(ringBuffer, writePosition);
			if (-1 == bytesAvailable)
				return -1;
			writePosition = (writePosition + bytesAvailable) % bufferSize;
		} else if (!(ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter) && usbMode) {
			bytesAvailable = usbTransport.readData(ringBuffer, writePosition);
			if (-1 == bytesAvailable)
				return -1;
			writePosition = (writePosition + bytesAvailable) % bufferSize;
		}
		
		bytesAvailable = availableBytes();		
		
		if (!warmedUp) {
			// Returns -1 until more than 4500 bytes are buffered. warmedUp then stays true until
			// startAcquisition clears it.
			warmedUp = bytesAvailable > warmupSamples ? true : false;
			return -1;
		}
		
		// Web Holter mode uses 76500 as the reference fill level for pacing.
		if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter)
			updateDisplayScale(bytesAvailable, 76500);
		else 
		    updateDisplayScale(bytesAvailable, warmupSamples);
		
		// 每次解析的包数
		protocolWindow = (usbMode || (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter))
				? ((protocolType == (byte) 0x90 || protocolType == (byte) 0x91) ? 4 : 2)
				: 1;
		return searchFrames(bytesAvailable, protocolWindow);
	}

	// 播放声音
	public void playSound(int soundId) {
		if (soundPool == null) {
			loadSounds(context);
		}
		
		if (soundPool != null)
		{
			// Cases fall through. Id 1 plays only if lossWarning is set, id 0 only if heartSound
			// is set, and ids 2 to 4 always play. Any other id plays nothing.
			switch (soundId) {
			case 1:
				if (!SettingsManager.lossWarning)
					break;
			case 0:
				if (soundId == 0 && !SettingsManager.heartSound)
					return;
			case 2:
			case 3:
			case 4:
				// Plays at full volume on both channels, priority 1, no loop, normal rate.
				soundPool.play(soundIds[soundId], 1.0F, 1.0F, 1, 0, 1.0F);
			}
		}
	}

	public void closeResources() {
		if (soundPool != null) {
			for (int i = 0; i < soundIds.length; ++i)
				soundPool.unload(soundIds[i]);
			soundPool.release();
			// Setting the pool to null lets a later playSound call rebuild the pool.
			soundPool = null;
		}
	}

	public void loadSounds(Context context) {
		if (soundPool == null)
			soundPool = new SoundPool(3, 3, 0);
		try {
			AssetFileDescriptor afd = context.getResources().getAssets()
					.openFd("sounds/heart_beep.ogg");
			soundIds[0] = soundPool.load(afd, 1);
			afd.close();
			afd = context.getResources().getAssets()
					.openFd("sounds/lead_off.ogg");
			soundIds[1] = soundPool.load(afd, 1);
			afd.close();
		} catch (IOException e) {
			// On failure the error is only printed, so the remaining sound slots stay unloaded.
			e.printStackTrace();
		}
	}

	// 设定蓝牙接口对象
	public void setAdapter(BluetoothIBridgeAdapter iBridgeAdapter) {
		bridge.attachAdapter(iBridgeAdapter);
	}

	// 检测是否使用usb采集
	public boolean checkUsbDevice() {		
		Logger.e("isUsbAcquisition");
		
		// A rooted setup forces USB mode, the skip flag forces Bluetooth, and otherwise a device
		// scan decides.
		if (ECG_Main_Activity.needRoot)
			usbMode = true;
		else if (ECG_Main_Activity.skipUsbDetection)
			usbMode = false;
	    else
			usbMode = usbTransport.scanDevices();
		return usbMode;
	}

	// 采集暂停
	public void start() {
		// On rooted setups this only pauses the reader and returns before headerFound is cleared.
		if (ECG_Main_Activity.needRoot) {
			ibridgeReader.pauseReader();
			return;
		}
		// Clearing this makes A3 platform frames be discarded again until an A4 frame arrives.
		headerFound = false;
		if (usbMode)
			usbTransport.applyPacemaker();
		else
			bridge.writeStartAd();
	}

	// 采集恢复
	public void stop() {
		if (ECG_Main_Activity.needRoot) {
			ibridgeReader.resumeReader();
			return;
		}
		if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter)
			simulatedReader.stop();
	    else if (usbMode)
			usbTransport.sendQuery();
		else
			bridge.sendPoll();
	}

	// 启动采集
	public void startAcquisition(String bleDeviceName) {
		// Warm-up and both buffer positions are cleared before the source opens, so bytes from an
		// earlier session are never parsed.
		warmedUp = false;
		BluetoothOperation.connectFailed = false;
		reset();
		if (ECG_Main_Activity.needRoot) {
			ibridgeReader.startReader();
			return;
		}
		if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter) 
			simulatedReader.start();
		else if (usbMode)
			usbTransport.requestConnect();
		else
		    bridge.open(bleDeviceName, context);
	}

	// 停止采集
	public void disconnect() {
		if (ECG_Main_Activity.needRoot) {
			ibridgeReader.stopReader();
			return;
		}
		if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter)
			simulatedReader.stop();
		else if (usbMode)
			usbTransport.disconnect();
		else
		    bridge.disconnect();
	}

	// 停止查找蓝牙设备
	public void flushTransport() {
		bridge.stopDiscovery();
	}

	// 关闭蓝牙接口连接
	public void release() {
		bridge.disconnectAllDevices();
	}

	// 心跳包
	public void resetTransport() {
		bridge.resetDevice();
	}

	// 调整显示模式
    public void updateDisplayScale(int bytesAvailable, int CapSize) {
		// For example, with CapSize 4500: above 9000 bytes the delay is 12, above 6750 it is 15,
		// and below 4050 it is 16. Between 4050 and 6750 the previous delay is kept.
		if(bytesAvailable > CapSize * 2) 
			ECG_DrawView.refreshDelay = 12; // 稍微快一些
		else if(bytesAvailable > CapSize * 1.5) 
			ECG_DrawView.refreshDelay = 15; // 稍微快一些
		else if (bytesAvailable < CapSize * 0.9) 
			ECG_DrawView.refreshDelay = 16; // 参考值
	}
}
