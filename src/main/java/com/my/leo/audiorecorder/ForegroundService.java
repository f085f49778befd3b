/*
 * Holds the recording state that every screen reads (flags, folder, file name and the elapsed
 * time) and keeps the app in the foreground while recording. RecordMain starts it with the action
 * "com.audio.my.apis.FOREGROUND" on record and stops it on stop. RTC_Task runs on the main thread
 * once a second while recording and keeps rtc_hh, rtc_mm, rtc_ss and Time_Str up to date.
 */
package com.my.leo.audiorecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class ForegroundService extends Service
{
	static boolean isRecording = false, isRecordPause = false;
	/**
	 * The recordings folder, ending with a separator; set by RecordMain.FileInitial.
	 */
	static String File_Path;
	/**
	 * Name of the file being recorded, without FILE_SUB_NAME.
	 */
	static String current_file_name = "";

	static int rtc_ss = 0, rtc_mm = 0, rtc_hh = 0;
	/**
	 * Elapsed recording time as hh:mm:ss, drawn by MyViewVoice.
	 */
	static String Time_Str = "00:00:00";

	static Handler RTC_Handler = new Handler(Looper.getMainLooper());
	static Runnable RTC_Task = new Runnable() {
		@Override
		public void run()
		{
			rtc_ss ++ ;
			if(rtc_ss >= 60) { rtc_ss = 0 ; rtc_mm ++ ; }
			if(rtc_mm >= 60) { rtc_mm = 0 ; rtc_hh ++ ; }
			Time_Hex_To_Str();
			RTC_Handler.postDelayed(RTC_Task, 1000);
		}
	};

	static void Time_Hex_To_Str()
	{
		Time_Str = String.format("%02d:%02d:%02d", rtc_hh, rtc_mm, rtc_ss);
	}

	private static final String CHANNEL_ID = "recording";
	private static final int NOTIFY_ID = 1;

	/**
	 * Shows the ongoing notification with the recording's name and a clock that runs from the
	 * elapsed time; tapping it opens the record screen.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		}else {
			builder = new Notification.Builder(this);
		}

		long elapsed = ((rtc_hh * 60L + rtc_mm) * 60L + rtc_ss) * 1000L;
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, RecordMain.class), 0);
		builder.setSmallIcon(R.drawable.record_on)
			.setContentTitle(current_file_name + RecordMain.FILE_SUB_NAME)
			.setContentText(getString(R.string.recording))
			.setContentIntent(open)
			.setOngoing(true)
			.setUsesChronometer(true)
			.setWhen(System.currentTimeMillis() - elapsed);
		startForeground(NOTIFY_ID, builder.build());
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
