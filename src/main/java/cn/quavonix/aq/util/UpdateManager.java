/*
 * Checks a remote JSON for a higher version code and, if one is found, offers the update in a
 * dialog. Accepting it switches that dialog to a progress view, posts an ongoing notification
 * whose cancel button fires a broadcast, and starts a thread that streams the APK to external
 * storage. The worker thread only writes progress and posts messages to mHandler, so all view and
 * notification updates run on the handler's thread. On completion the handler opens the installer,
 * but only after the archive's package name and signatures match the running app. The calls must
 * run in the order geUpdateInfo, alert, download, because alert creates the dialog and buttons
 * that the later steps use.
 */
package cn.quavonix.aq.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavonix.aq.R;
import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.customize.MyDialog;
import cn.quavonix.aq.customize.RoundProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	private Context mContext;
	private String mFileDir = "AquaUpdates";// 保存APK的文件夹
	private RoundProgressBar mProgress;
	
	private MyDialog myDialog;
	private Dialog downloadDialog;
	private Dialog noticeDialog;

	/* 下载包安装路径 */
	private String savePath;

	/* 下载文件名*/
	private String saveFileName;

	private int progress;

	private Thread downLoadThread;

	/**
	 * Volatile so the download thread sees a cancel set on the UI thread. The loop reads it after
	 * each chunk.
	 */
	private volatile boolean interceptFlag = false;
	private Button bt_positive;
	private Button bt_negative;
	private Button bt_cancel;
	private RelativeLayout rl_cancel;
	private TextView tv_content;

	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;
	private static final int INTERRUPT = 3;

	private JsonObjectRequest jsonObjectRequest;
	private String updateurl=SystemConstant.app_update_url;
	private String updateMsg;
	private String apkUrl = SystemConstant.app_apk_url;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private static final int NOTIFY_ID = 0;// 通知ID
	private int lastRate=0;// 防止通知栏更新太频繁
	private Class<?> cls;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) { 
			super.dispatchMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Progress of 100 is not drawn here; DOWN_OVER draws the finished state instead.
				if (progress < 100) {
					mProgress.setProgress(progress);
					RemoteViews contentview = mNotification.contentView;
					contentview.setTextViewText(R.id.tv_progress, progress+"%");
					contentview.setProgressBar(R.id.progressbar, 100, progress,
							false);
					mNotificationManager.notify(NOTIFY_ID, mNotification);
				}
				break;
			case DOWN_OVER:
				myDialog.dismiss();
				RemoteViews contentview = mNotification.contentView;
				contentview.setTextViewText(R.id.tv_progress, mContext.getString(R.string.notification_click_info_1));
				contentview.setTextViewText(R.id.name, mContext.getString(R.string.notification_click_info_2));
				contentview.setProgressBar(R.id.progressbar, 100,100,
						false);
				// This assignment replaces the ongoing flag, so the finished notification can now
				// be dismissed.
				mNotification.flags=Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				// After a cancel the receiver was already unregistered in cancelDownloading, and
				// unregistering it twice would throw IllegalArgumentException.
				if (!interceptFlag) {
					mContext.unregisterReceiver(onClickReceiver);
				}
				installApk();
				break;
			case INTERRUPT:
				mNotificationManager.cancel(NOTIFY_ID);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
		// getSDPath returns null when no storage is mounted, and the concatenation then starts the
		// path with the text "null".
		savePath = getSDPath() + File.separator + mFileDir + File.separator;
		saveFileName = savePath + "AQ.apk";
	}

	/**
	 * type is passed through to deal. Only DOWN_OVER (2) makes an up-to-date result show a toast,
	 * and request errors are only printed.
	 */
	public void geUpdateInfo(final int type)
	{
		jsonObjectRequest = new JsonObjectRequest(updateurl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						deal(type, response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		AQApplication.getInstance().mQueue.add(jsonObjectRequest);
	}
	private void deal(int type,JSONObject response){ 
		try {
			// These values are discarded, but getString throws JSONException when a key is
			// missing, which ends the check with no dialog.
			response.getString("verName");
			response.getString("forceupdate");
			int verCode=response.getInt("verCode");
			int localVerCode=AQApplication.getInstance().getVersionCode();
			// Example: local 5 and remote 6 shows the dialog; local 6 and remote 6 with type 2
			// shows the toast.
			if(localVerCode<verCode){
				alert();
			}else if(type==DOWN_OVER){
				Toast.makeText(
						mContext,
						mContext.getString(R.string.this_is_newest_app_version),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void alert(){
		// A new dialog is built on every call, and mProgress and both buttons are rebound to its
		// views.
		myDialog = new MyDialog(mContext); 
		 myDialog.setCanceledOnTouchOutside(false);
		
		mProgress=(RoundProgressBar)myDialog.findViewById(R.id.rd_pb);
 
		bt_positive=(Button)myDialog.findViewById(R.id.bt_positive);
		bt_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				download();
			}
		});
		 bt_negative=(Button)myDialog.findViewById(R.id.bt_negative);
		bt_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
		
	}
	private void download(){
		// This is reset before the thread starts so that an earlier cancel cannot stop the new
		// loop at once. showNotification must run before downloadApk because DOWN_UPDATE messages
		// read mNotification.
		interceptFlag = false;
		showDownloadDialog();
		showNotification();
		downloadApk();
	}

 
	private void showDownloadDialog() {
		 // The same dialog is reused: the prompt and its buttons are hidden, and the progress bar
		 // and cancel row are shown.
		 rl_cancel=(RelativeLayout)myDialog.findViewById(R.id.rl_cancel);
		bt_cancel=(Button)myDialog.findViewById(R.id.bt_canceldownload); 
		tv_content=(TextView)myDialog.findViewById(R.id.tv_content);
		
		 tv_content.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		bt_negative.setVisibility(View.GONE);
		bt_positive.setVisibility(View.GONE);
		rl_cancel.setVisibility(View.VISIBLE);

		 bt_cancel.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View view) {
				cancelDownloading();
			}
		});
	}
/** 取消下载*/
	private void cancelDownloading(){
interceptFlag = true;
// The notification is removed through the handler. The worker stops after its current chunk once
// it sees the flag.
mHandler.sendEmptyMessage(INTERRUPT);
myDialog.dismiss();
// This pairs with registerReceiver in showNotification.
mContext.unregisterReceiver(onClickReceiver);
	}
	
	// 状态栏上显示下载进度
	private void showNotification() {
		
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
		RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_updateprogress);
		int icon = R.drawable.push;// 消息图标


		mRemoteViews.setViewVisibility(R.id.notify_cancel, View.VISIBLE);
		// setOngoing keeps the user from swiping the notification away while the download runs.
		mBuilder.setContent(mRemoteViews)
		.setWhen(System.currentTimeMillis())
		.setPriority(NotificationCompat.PRIORITY_DEFAULT) 
		.setOngoing(true)
		.setSmallIcon(icon); 

			//当用户点击 Cancel按钮时的广播 
			IntentFilter  filter=new IntentFilter();
			filter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
			// Registered for the length of one download and unregistered in cancelDownloading or
			// when the download finishes.
			mContext.registerReceiver(onClickReceiver , filter);
			Intent buttonIntent = new Intent(STATUS_BAR_COVER_CLICK_ACTION );
			// 这里加了广播，所及INTENT的必须用getBroadcast方法
			PendingIntent intent_paly =
					PendingIntent.getBroadcast(mContext, 0, buttonIntent, 0);  
			//布局中Cancel按钮的ID
			mRemoteViews.setOnClickPendingIntent( R.id.notify_cancel, intent_paly);
		
		mRemoteViews.setTextViewText(R.id.name, mContext.getString(R.string.notification_downloading_info));
		mNotification = mBuilder.build();
		// This overwrites all flags the builder set with FLAG_ONGOING_EVENT alone.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFY_ID, mNotification); 
	}
	private final  String STATUS_BAR_COVER_CLICK_ACTION = "CANCEL_DOWNLOAD";
	//自定义的Notification布局里Cancel按钮的点击事件对应的广播
	BroadcastReceiver onClickReceiver  = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The same cancel path runs as for the dialog button, so either control stops the
			// download.
			if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)){
				cancelDownloading();
			}
		}
	};

/** 下载APK*/
	private void downloadApk(){
		// Each call starts a fresh thread, and the only shared state is the fields progress,
		// lastRate and interceptFlag.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	} 

	// 安装apk
	protected void installApk() { 
		File apkfile = new File(saveFileName);
		// A missing file or a failed signature check ends the method silently, with no installer
		// opened.
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeThisApp(apkfile)) {
			return;
		}
		//通过Intent安装APK文件  
		Intent installIntent = new Intent(Intent.ACTION_VIEW);  
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		mContext.startActivity(installIntent);

	}

	// 校验APK的包名和签名与当前应用一致
	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		// This returns false when the archive cannot be parsed, carries no signatures, or declares
		// a different package name.
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element in order, so both arrays
			// must match in length and order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	 
	/** 下载apk文件*/
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				 // lastRate is reset so that progress posts start from zero. interceptFlag is
				 // reset in download() before this thread starts.
				 lastRate=0;
				URL url = new URL(apkUrl);

				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// The response length is the divisor for the percentage below.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				
				System.out.println("savePath=" + savePath);
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				} 
				
				String apkPath =saveFileName;
				System.out.println("saveFileName=" + apkPath);
				File ApkFile = new File(apkPath);
				fos = new FileOutputStream(ApkFile);
				 
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				do {
					numread = is.read(buf);
					count += numread;
					// 计算进度条的当前位置
					progress = (int) (((float) count / length) * 100);
					// A message is posted only when progress rises at least two points above the
					// last post: with lastRate 4, 5 is skipped and 6 is posted.
					if(progress >(lastRate+1) ){
						lastRate=progress;
						 mHandler.sendEmptyMessage(DOWN_UPDATE); 
					}

					// read returns -1 at end of stream. Completion is signalled and the loop exits
					// before any write.
					if (numread <= 0) {
						// 下载完成 
						mHandler.sendEmptyMessage(DOWN_OVER); 
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
			} catch (Exception e) {
				e.printStackTrace(); 
				// The work is posted so that cancelDownloading and the Toast run on the handler's
				// thread. It is skipped after a user cancel, which has already unregistered the
				// receiver.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!interceptFlag) {
							cancelDownloading();
							Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
			} finally {
				// The streams are closed and the connection released on success, cancel and error
				// alike.
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	};

	private void closeQuietly(Closeable c) {
		// A null stream means it was never opened, and close errors are printed rather than
		// thrown.
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public String getSDPath() { 
		File sdDir = null;   
		// A root path is returned only when the state is MEDIA_MOUNTED; otherwise the result is
		// null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在   
		if   (sdCardExist)   {                               
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录   
         }
		return sdDir == null ? null : sdDir.toString();   
	}
	}
