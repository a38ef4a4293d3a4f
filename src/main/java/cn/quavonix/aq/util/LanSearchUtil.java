package cn.quavonix.aq.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LanSearchUtil {

	/**
	 * Static, so the callback from the latest search call receives every later result, even from a
	 * listener started earlier.
	 */
	private static SearchResultInterface searchResult = null;

	public interface SearchResultInterface{
		public void onResultCallBack(int errcode, Object object);

		public void onResultIPCallBack(String json,String ip);
	}

	/**
	 * True from listener start until its accept times out; while set, search only broadcasts
	 * again.
	 */
	private boolean mSearchThreadRunning = false;
	private TCPServerRunnable mSearchThread = null;

	/**
	 * Replaced by a random port from 20000 to 59999 each time a TCPServerRunnable is constructed.
	 */
	private int SEARCH_TCP_LISTEN_PORT = 13000;
	/**
	 * Each accept and each reply read gives up after 3000 ms.
	 */
	private int SEARCH_TCP_ACCEPT_TIMEOUT = 3000;
	private int SEARCH_TCP_READ_TIMEOUT = 3000;


	/**
	 * Replies gathered during one listener run; cleared when a new listener starts and handed
	 * whole to onResultCallBack.
	 */
	private ArrayList<String> mSearchResult = null;
	private Context mContext;
	private String searchUid = null;
	private boolean isSearchUid;

	/**
	 * The UDP port is both bound locally and used as the broadcast destination.
	 */
	private int SEARCH_BROADCAST_GATEWAY_PORT = 12000;

	public static LanSearchUtil getInstance(){
		return LanSearchUtilInstance.instance;
	}

	private LanSearchUtil(){
	}

	private static class LanSearchUtilInstance{
		private static final LanSearchUtil instance = new LanSearchUtil();
	}

	/**
	 * Stores the callback and context, then either broadcasts again for a running listener or
	 * starts a new listener plus a broadcast. The TCPServerRunnable constructor picks the port
	 * here, before the broadcast thread starts, so the broadcast carries the new port.
	 */
	public void search(Context ctx,SearchResultInterface searchResultInterface){
		searchResult = searchResultInterface;

		mContext = ctx;

		logw("searchPalals()");
		if(true == mSearchThreadRunning){
			new Thread(new Runnable() {
				public void run() {
					sendSearchGatewayBroadcast();
				}
			}).start();
		}else{
			mSearchThreadRunning = true;
			if(mSearchResult == null){
				mSearchResult = new ArrayList<String>();
			}else{
				mSearchResult.clear();
			}
			mSearchThread = new TCPServerRunnable();
			new Thread(mSearchThread).start();
			new Thread(new Runnable() {
				public void run() {
					sendSearchGatewayBroadcast();
				}
			}).start();
		}
	}

	/**
	 * Same flow, but it also records the gateway id and sets isSearchUid, which the listener
	 * clears when it finishes.
	 */
	public void search(Context ctx, String gatewayid,SearchResultInterface searchResultInterface){
		searchResult = searchResultInterface;
		searchUid = gatewayid;
		isSearchUid = true;

		mContext = ctx;

		logw("searchPalals()");
		if(true == mSearchThreadRunning){
			new Thread(new Runnable() {
				public void run() {
					sendSearchGatewayBroadcast();
				}
			}).start();
		}else{
			mSearchThreadRunning = true;
			if(mSearchResult == null){
				mSearchResult = new ArrayList<String>();
			}else{
				mSearchResult.clear();
			}
			mSearchThread = new TCPServerRunnable();
			new Thread(mSearchThread).start();
			new Thread(new Runnable() {
				public void run() {
					sendSearchGatewayBroadcast();
				}
			}).start();
		}
	}

	private void sendSearchGatewayBroadcast(){
		logw("sendSearchGatewayBroadcast()");

		DatagramSocket sendSocket = null;

		String myIP = getWiFiIP(mContext);

		String sendDate = myIP +":" + SEARCH_TCP_LISTEN_PORT + ":" + "AQ";

		allowMulticast();
		try{
			// If the fixed port is already bound, the exception is logged and no packet is sent.
			sendSocket = new DatagramSocket(SEARCH_BROADCAST_GATEWAY_PORT);

			byte[] buffer= new byte[sendDate.length()];
			DatagramPacket sendPacket = new DatagramPacket(buffer,sendDate.length());
			byte[] data =sendDate.getBytes();
			sendPacket.setData(data);
			sendPacket.setLength(data.length);
			sendPacket.setPort(SEARCH_BROADCAST_GATEWAY_PORT);
			InetAddress broadcastAddr;
			broadcastAddr = InetAddress.getByName(SystemConstant.lan_broadcast_address);
			sendPacket.setAddress(broadcastAddr );
			sendSocket.send(sendPacket);
		}catch (Exception e) {
			e.printStackTrace();
			logw("Exception! " + e.getMessage());
		}
		if(sendSocket != null)
			sendSocket.close();
		// The multicast lock is held only around the send.
		releaseMulicast();


		return;
	}



	private WifiManager.MulticastLock multicastLock;

	/**
	 * One lock is created on first use and reused; each broadcast acquires it and then releases
	 * it.
	 */
	private synchronized void allowMulticast(){
		WifiManager mWifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if(multicastLock == null)
			multicastLock=mWifi.createMulticastLock("multicast.test");
		multicastLock.acquire();
	}

	private synchronized void releaseMulicast(){
		if(multicastLock !=null)
			multicastLock.release();
	}

	@NonNull
	private String splitIpAddress(String address){
		System.out.println("address="+address);
		String[] result = address.split("\\:");
		String[] metadata = result[0].split("/");
		String ip = metadata[1];
		return "tcp://"+ip + ":1883";

	}




	/**
	 * Reads one reply of at most 128 bytes from an accepted gateway connection, then closes it.
	 */
	class TCPReadDataRunnable implements Runnable {
		private Socket socket;
		public TCPReadDataRunnable(Socket socket) {
			this.socket = socket;
		};

	    public void run() {
	    	try {
				logw("reading data from gateway...");
				InputStream input = this.socket.getInputStream();
				//get remoteip and convert it into DEFAULT_MQCONNECT_PREFIX
				String ip= this.socket.getRemoteSocketAddress().toString();
				ip = splitIpAddress(ip);

	    		byte[] data = new byte[128];
	    		int size = readWithTimeout(input, data, SEARCH_TCP_READ_TIMEOUT);

	    		// -1 means timeout, error or end of stream, and nothing is reported.
	    		if(-1 != size){
	    			String result = new String(data, 0, size);
					System.out.println("result="+result);
					// Shares the instance lock with the listener's shutdown, so no reply is added
					// or reported after the final list goes out. Callbacks run on this reader
					// thread.
					synchronized (LanSearchUtil.this) {
						if( true == mSearchThreadRunning){
							if(searchResult != null){
								searchResult.onResultIPCallBack(result,ip);
							}
							mSearchResult.add(result);
						}
					}
	    		}
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}

	/**
	 * Runs the blocking read on a pool thread and waits up to timeout_msec. Returns the byte
	 * count, or -1 on timeout, exception or end of stream. Either way the future is cancelled and
	 * the pool shut down.
	 */
	private int readWithTimeout(final InputStream inputStream, final byte[] buffer, final int timeout_msec) {
		logw("readWithTimeout");
		int buffer_size = -1;
		ExecutorService executor = Executors.newFixedThreadPool(2);
		Callable<Integer> readTask = new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return inputStream.read(buffer, 0, buffer.length);
			}
		};

		Future<Integer> future = executor.submit(readTask);

		try{
			buffer_size = future.get(timeout_msec, TimeUnit.MILLISECONDS);
		} catch (Exception e1) {
			logw("exception!!");
		}
		future.cancel(true);
		executor.shutdown();
		return buffer_size;
	}

	/**
	 * The listener accepts gateway connections until an accept waits past its timeout; that
	 * exception, like any other, ends the loop.
	 */
	class TCPServerRunnable implements Runnable{
		TCPServerRunnable(){
			Random random = new Random();
			SEARCH_TCP_LISTEN_PORT = random.nextInt(40000) + 20000;
		}

		@Override
		public void run() {
			ServerSocket serverSocket = null;
			try{
				serverSocket = new ServerSocket(SEARCH_TCP_LISTEN_PORT);
				serverSocket.setSoTimeout(SEARCH_TCP_ACCEPT_TIMEOUT);	//this line is important, avoid block here

				while(true){
					Socket socket = serverSocket.accept();
					logw("get one gateway tcp connect");
					new Thread(new TCPReadDataRunnable(socket)).start();
				}
			}catch(Exception e){
				logw("exit TCP Listen thread");
				if(serverSocket != null){
					try{
						serverSocket.close();
					}catch(Exception e2){
						e2.printStackTrace();
					}
				}
				// The running flag is cleared under the lock before the collected list is handed
				// to onResultCallBack with code 1.
				synchronized (LanSearchUtil.this) {
					mSearchThreadRunning = false;
				}
				if(searchResult != null)
					searchResult.onResultCallBack(1, mSearchResult);
				isSearchUid = false;
			}
		}
	}

	//get local ip
	public static String getWiFiIP(Context context) {
		// Turns Wi-Fi on if it is off, then reads the current connection's IPv4 address.
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

		WifiInfo wifiinfo= wifiManager.getConnectionInfo();
		int ipAddress = wifiinfo.getIpAddress();
		String ip = intToIp(ipAddress);
		return  ip;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	private String TAG = "LanSearchUtil";
	private void logw(String msg){
		Log.w(TAG,msg);
	}

}
