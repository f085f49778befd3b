/*
 * Records microphone audio into numbered WAV files and drives the record, pause and stop screen.
 * Button handlers flip the recording flags in ForegroundService, start a RecordThread, and start
 * or stop the service and its time-counter task. The thread streams 16-bit mono PCM into a
 * RandomAccessFile and writes level samples for MyViewVoice. Because the worker thread cannot
 * touch views, it reports failures through static flags. Two Handler loops on the UI thread poll
 * those flags, apply the auto-stop limit and pick up a confirmed save name.
 */
package com.my.leo.audiorecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecordMain extends Activity
{

	/**
	 * Rewritten by every RecordThread from AudioSettings.set_samlerate before the recorder is
	 * built; other code should not rely on it between recordings.
	 */
	static int R_SAMPLE_RATE = 8000;
	static final int R_ENCODE_PCM16 = AudioFormat.ENCODING_PCM_16BIT;
	static final int R_CHANNEL_MONO = AudioFormat.CHANNEL_IN_MONO;

	/**
	 * Filled by getScreenInch() before findViews() uses them; TFT_Height is the display height
	 * minus TFT_TITLE pixels.
	 */
	static float TFT_Height, TFT_Width; 
	static boolean use_land_screen = false, screen_landscape = false;

	/**
	 * Full path of the file the current RecordThread writes; Save_NewFile compares the requested
	 * name against it to detect a rename.
	 */
	static String fileCurrentPath = "temp.wav";
	static final String FILE_SUB_NAME = ".wav"; 
	/**
	 * Written by the worker thread and read and cleared by WatchTask on the UI thread, which then
	 * stops recording and shows a toast.
	 */
	static boolean record_fail = false , permission_fail = false;
	/**
	 * Polled by DialogWatch every 100 ms; code outside this class sets the flag and the name
	 * together so that Save_NewFile runs on the UI thread.
	 */
	static boolean DialogSaveNameOK = false ;
	static String DialogSaveNameStr = "" ;

	private Button RecordBut,RecordPause,RecordStop;
	private ImageButton PlayListBut , SetBut;
	private TextView RecordingText ;


	private RelativeLayout RelativeWave, RelativeRec, RelativeButs ;

	// save as file check window
	private PopupWindow mPopupSave;
	private View mSaveView;
	private EditText PopESaveName;
	private Button PopBOK ,PopBCancel ;
	private CheckBox PopCname ;

	/**
	 * Request code used for both permission requests and matched in onRequestPermissionsResult.
	 */
	private final int MY_PERMISSIONS_REQUEST_RECORD=100;

	private final String TAG = "VoiceRecord";
	private final String FOLDER_NAME = "/MyAudioFiles/";
	private final String FILE_NAME = "AudioRecord_";



	/**
	 * Runs every second on the UI thread for the life of the activity, turning the worker thread's
	 * failure flags into a stop and a toast.
	 */
	private Runnable WatchTask  = new Runnable() {
		@Override
		public void run() 
		{
			if(record_fail){
				record_fail = false ;
				Stop_AudioCall();
				Toast.makeText(RecordMain.this, "Sorry, Can not start recording. Please try other sample rate.", Toast.LENGTH_LONG).show();
			}

			if(permission_fail){
				permission_fail = false ;
				Stop_AudioCall();
				Toast.makeText(RecordMain.this, "Sorry, Can not start recording. Please enable the permission.", Toast.LENGTH_LONG).show();
			}

			// set_stop_time 0 stops once ForegroundService.rtc_hh reaches 1, and 1 stops once it
			// reaches 2. Any value of 2 or more never auto-stops.
			if(AudioSettings.set_stop_time<2)
			if(ForegroundService.isRecording ){ 

				if(AudioSettings.set_stop_time==0) {
					if(ForegroundService.rtc_hh>=1) 
						Stop_AudioCall();
				}else if(AudioSettings.set_stop_time==1) {
					if(ForegroundService.rtc_hh>=2) 
						Stop_AudioCall();
				} 
			}

			// Reposts itself, so the loop only ends through removeCallbacks in initialAll or
			// onDestroy.
			BigFileWatch.postDelayed(WatchTask, 1000);
		}
	};

	/**
	 * Bridges the save-name result onto the UI thread by polling, since Save_NewFile changes views
	 * through Stop_AudioCall.
	 */
	private Runnable DialogWatch  = new Runnable() {
		@Override
		public void run() 
		{
			if(DialogSaveNameOK) {
				DialogSaveNameOK = false ;  
				Save_NewFile(DialogSaveNameStr);
			}
			DialogHandler.postDelayed(DialogWatch, 100);
		}
	};

	/**
	 * Joins two bytes as a big-endian signed value, e.g. 0x12, 0x34 gives 0x1234.
	 */
	public static short byte2short(byte b1, byte b2) {
		return (short) ((b1 & 0xff) << 8 | b2 & 0xff);
	}

	/**
	 * Pixels taken off the display height in getScreenInch before any layout sizing.
	 */
	private float TFT_TITLE = 30;

	/**
	 * Both handlers are created with the activity's thread, so their tasks run on the UI thread.
	 */
	private Handler BigFileWatch = new Handler();
	private Handler DialogHandler = new Handler();

	/**
	 * Screen size must be measured before findViews(), which sizes the layouts from TFT_Height and
	 * TFT_Width. Settings must be read before initialAll() and the buttons use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getScreenInch();
		setContentView(R.layout.main_nighty);
		Log.i(TAG, "screen width="+TFT_Width);
		Log.i(TAG, "screen height="+TFT_Height);

		// read shared preferences
		AudioSettings.Read_Set_XML(this);

		findViews();

		setListen();

		initialAll();

		if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){ 
            Log.i(TAG, "Permission is not granted");
		}
        else { 
            Log.i(TAG, "Permission is granted");
        }


		// With both permissions already granted nothing is requested. If either one needs a
		// rationale, a dialog asks first and only its OK button requests both; Cancel requests
		// nothing.
		if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED
			 && ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
			 Log.i(TAG, " All permission has already been granted");
		}else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "should Show Request Permission RECORD_AUDIO");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please enable permissions for audio record and write storage.").setTitle("Permissions");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    ActivityCompat.requestPermissions(RecordMain.this,
                            new String[]{	android.Manifest.permission.RECORD_AUDIO,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            MY_PERMISSIONS_REQUEST_RECORD);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int id)
                {

                }
            });
            builder.show();
        }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "should Show Request Permission WRITE_EXTERNAL_STORAGE");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please enable permissions for audio record and write storage.").setTitle("Permissions");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    ActivityCompat.requestPermissions(RecordMain.this,
                            new String[]{	android.Manifest.permission.RECORD_AUDIO,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            MY_PERMISSIONS_REQUEST_RECORD);
                }
            });
            builder.show();
        }else { 
            // Both permissions are always requested together under the same request code.
            Log.i(TAG, " No explanation needed; request the permission");
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.RECORD_AUDIO,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_RECORD);
        }


	}



// note the result of this method call must be same as the request code from requestPermissions method.
@Override
public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {		
	switch (requestCode) {
		// Only grantResults[0], the RECORD_AUDIO result, is inspected, and the outcome is only
		// logged; recording failures without permission surface later through permission_fail.
		case MY_PERMISSIONS_REQUEST_RECORD: {
// if request is cancelled, the result arrays are empty.
if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "permission was granted,");
}else {
	Log.i(TAG, "permission denied,");
}
return;
}

}
}




	// Init basic function
	private void initialAll()
	{
		// Clearing the failure flags stops stale results from a previous activity instance from
		// triggering a stop right after creation.
		MyDialogFragment.setActivity(this);
		record_fail = false ;
		permission_fail = false ;

		// Removing pending callbacks before posting keeps each polling loop to a single running
		// copy.
		BigFileWatch.removeCallbacks(WatchTask);
		DialogHandler.removeCallbacks(DialogWatch);
		BigFileWatch.removeCallbacksAndMessages(null);
		BigFileWatch.postDelayed(WatchTask, 1000);
		DialogHandler.postDelayed(DialogWatch, 100);

		FileInitial();
	}

	private double getScreenInch()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TFT_Width = dm.widthPixels;
		// Example: a 1080x1920 display gives TFT_Width 1080 and TFT_Height 1890, so the
		// orientation is locked to portrait.
		TFT_Height = dm.heightPixels - TFT_TITLE;

		if(TFT_Width > TFT_Height) screen_landscape = true;
		else screen_landscape = false;

		// Pixel counts divided by dpi give inches. At 480 dpi, 1080x1920 gives 2.25 and 4, for a
		// diagonal of about 4.59.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);

		// Locks the orientation to whichever side was longer at start-up, so the sizes computed
		// from TFT_Width and TFT_Height stay valid.
		if(!screen_landscape){
			use_land_screen = false ;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			use_land_screen = true ;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Log.d(TAG, "Screen inches : " + screenInches);
		return screenInches;
	}	

	//File initial
	private void FileInitial()
	{

		// Only reset when idle, so a recording or paused session keeps the path its file was
		// opened under.
		if(!ForegroundService.isRecording && !ForegroundService.isRecordPause)
			ForegroundService.File_Path = Environment.getExternalStorageDirectory().getAbsolutePath()+FOLDER_NAME;

		// The folder is only created when external storage is mounted; otherwise RecordThread's
		// file open fails and reports through permission_fail.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist) 
		{
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+FOLDER_NAME);
			if(!file.exists()){
				Log.d(TAG, "Record fold not found, create one.");
				file.mkdirs();
			}
		}
	}

	//control screen setting
	private void setListen()
	{
		RecordBut.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Only acts when idle; a start while recording or paused is ignored.
				if(!ForegroundService.isRecording && !ForegroundService.isRecordPause){

					// set RecordBut
					RecordBut.setVisibility(View.GONE);
					RecordPause.setVisibility(View.VISIBLE);
					RecordStop.setVisibility(View.VISIBLE);
					PlayListBut.setVisibility(View.GONE); 
					SetBut.setVisibility(View.GONE); 
					RecordingText.setVisibility(View.VISIBLE);
					RecordingText.setSelected(true);


					// for background
					Intent service = new Intent("com.audio.my.apis.FOREGROUND");
					// The service is started before the flags are set; Stop_AudioCall and
					// onDestroy stop it.
					service.setClass(RecordMain.this, ForegroundService.class);
					startService(service);

					//check file exist
					AudioSettings.file_counter ++ ;
					// Picks the next free number. For example, a counter of 41 becomes 42, and if
					// AudioRecord_42.wav exists the loop tries 43, and so on for up to 100 probes.
					if (AudioSettings.file_counter >= 9999) AudioSettings.file_counter = 1 ;
					String temp ;
					for(int i = 0; i<100;i++)
					{
						temp = ForegroundService.File_Path + FILE_NAME + AudioSettings.file_counter + FILE_SUB_NAME;
						Log.i(TAG, "file name:" + temp);
						File filetemp = new File(temp);
						if(!filetemp.exists()) break ;
						else {
							AudioSettings.file_counter ++ ;
							Log.i(TAG, "file existed:" + AudioSettings.file_counter);
						}
					}

					// Saves the counter right away so the next session continues from it even if
					// the activity is destroyed.
					AudioSettings.Save_Set_XML(RecordMain.this);

					// isRecording must be true before RecordThread reaches its read loop, or the
					// loop exits at once and leaves only a header.
					ForegroundService.current_file_name = FILE_NAME + AudioSettings.file_counter ;	
					ForegroundService.isRecording = true ;
					// Reset only on a fresh start, so across pause and resume the count keeps the
					// total PCM bytes that go into the header sizes.
					payloadSize = 0;

					// Fresh 50-entry level buffer that RecordThread fills while recording.
					MyViewVoice.VoiceLevel = new float[50];

					//start thread
					record_fail = false ;
					permission_fail = false ;
					recordThread = new RecordThread();
					recordThread.start();

					//set real time count 
					ForegroundService.rtc_ss = 0 ; ForegroundService.rtc_mm = 0 ; ForegroundService.rtc_hh = 0 ;
					MyViewVoice.Voice_Redrawer = true ;
					// Removing before posting keeps a single counter task; a delay of 0 starts it
					// at once.
					ForegroundService.RTC_Handler.removeCallbacks(ForegroundService.RTC_Task);    
					ForegroundService.RTC_Handler.postDelayed(ForegroundService.RTC_Task,0);

					RecordingText.setText( ForegroundService.current_file_name + FILE_SUB_NAME + "  " + getResources().getString(R.string.recording) );


				}

			}
		});


		RecordPause.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{

					// Resume path. The new thread sees isRecordPause still true, so it appends to
					// the existing file instead of deleting it, and then clears the flag.
					if(ForegroundService.isRecordPause)
					{
						RecordingText.setText( ForegroundService.current_file_name + FILE_SUB_NAME + "  " +  getResources().getString(R.string.recording) );

						record_fail = false ;
						permission_fail = false ;

						// The drawable swaps between record_on while recording and
						// record_pause_enable while paused.
						RecordPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_on));

						ForegroundService.RTC_Handler.removeCallbacks(ForegroundService.RTC_Task);    
						ForegroundService.RTC_Handler.postDelayed(ForegroundService.RTC_Task,0);


						ForegroundService.isRecording = false ;
						// The paused thread finishes its last read and closes the file before the
						// new one appends to it.
						try {
							if (recordThread != null) recordThread.join();
						} catch (InterruptedException e) {
						}

						ForegroundService.isRecording = true ;

						// Started once isRecording is set, as on record, so its read loop runs.
						recordThread = new RecordThread();
						recordThread.start();

					}else
					{

						RecordingText.setText( ForegroundService.current_file_name + FILE_SUB_NAME + "  " + getResources().getString(R.string.pauseing)  );
						RecordPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_pause_enable));
						//stop shape drawer
						ForegroundService.RTC_Handler.removeCallbacks(ForegroundService.RTC_Task);    

						// Clearing isRecording ends the worker's read loop, which writes the
						// header sizes and closes the file; isRecordPause keeps the file for the
						// resume.
						ForegroundService.isRecording = false ;
						ForegroundService.isRecordPause = true ;

					} 


				}
			});



		RecordStop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
                // With ask_rename set, the stop is deferred to the name dialog, whose result
                // reaches Save_NewFile through DialogWatch.
                if(AudioSettings.ask_rename)
				{
					Show_PopUp_Window(4);

				}else{
					Stop_AudioCall();
				}
			}
		});



		PlayListBut.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Both navigation buttons only show while idle and finish this activity after
				// starting the next one.
				Intent mIntent = new Intent(RecordMain.this,SimpleFileM.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(mIntent);
				finish();
			}
		});

		SetBut.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent mIntent = new Intent(RecordMain.this,AudioSettings.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(mIntent);
				finish();
			}
		});



	}

	/**
	 * Resets the UI and flags to idle. Clearing isRecording makes a running RecordThread leave its
	 * loop and finish the file, including any rename.
	 */
	private void Stop_AudioCall()
	{
		//set RecordBut
		RecordingText.setVisibility(View.GONE);
		PlayListBut.setVisibility(View.VISIBLE); 
		SetBut.setVisibility(View.VISIBLE); 
		RecordBut.setVisibility(View.VISIBLE);
		RecordPause.setVisibility(View.GONE);
		RecordStop.setVisibility(View.GONE);
		ForegroundService.isRecording = false ;
		ForegroundService.isRecordPause = false ;
		RecordBut.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_off));
		RecordPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_on));

		//set real time count 
		ForegroundService.RTC_Handler.removeCallbacks(ForegroundService.RTC_Task);
		// Zeroing the counters and calling Time_Hex_To_Str resets the elapsed-time display held in
		// ForegroundService.
		ForegroundService.rtc_ss = 0 ; ForegroundService.rtc_mm = 0 ; ForegroundService.rtc_hh = 0 ;
		ForegroundService.Time_Hex_To_Str();
		MyViewVoice.Voice_Redrawer = true ;

		Log.i("Stop","Record");

		// Stop backService
		Intent service = new Intent(RecordMain.this, ForegroundService.class);
		stopService(service );

	}

	/**
	 * The settings are saved and both polling loops stopped. The service keeps running only while
	 * a recording is active or paused, and a toast reports that.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		AudioSettings.Save_Set_XML(this);
		DialogHandler.removeCallbacks(DialogWatch);
		BigFileWatch.removeCallbacks(WatchTask);

		if(!ForegroundService.isRecording && !ForegroundService.isRecordPause)
		{
			ForegroundService.RTC_Handler.removeCallbacks(ForegroundService.RTC_Task);    

			// Stop backService
			Intent service = new Intent(RecordMain.this, ForegroundService.class);
			stopService(service );
		}	
        else
		{
			Toast.makeText(this, getResources().getString(R.string.foreground_service_started), Toast.LENGTH_LONG).show();
		}

	}

	//PopUp Window for file save again
	private void Show_PopUp_Window(int id)
	{
		// The id goes to MyDialogFragment as argument "num"; 4 is the stop-and-name dialog.
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		DialogFragment newFragment = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("num", id);
		newFragment.setArguments(args);

		// show() can throw IllegalStateException when the activity state no longer allows a
		// transaction; for id 4 the stop then happens without asking.
		try {
			newFragment.show(ft, "dialog");
		}catch(IllegalStateException e)
		{
			Log.e("error", "dialog IllegalStateException");
			if(id==4) Stop_AudioCall();
		}

	}

	/**
	 * Sets the name that RecordThread renames the file to once its loop ends, then stops
	 * recording. While paused no RecordThread runs, so the closed file is renamed here.
	 */
	public void Save_NewFile(String savename)
	{

		try{

			String filePathRename = ForegroundService.File_Path + savename + FILE_SUB_NAME;

			// The collision check is skipped when the new name matches the file being written. If
			// another file has that name, a toast is shown and the method returns without
			// stopping, so recording continues.
			if(!fileCurrentPath.equals(filePathRename))
			{
				File file = new File(filePathRename);

				if(file.exists()){
					Toast.makeText(this, getResources().getString(R.string.nameexist), Toast.LENGTH_LONG).show();
					return ;
				}

			}

		}catch(Exception e)
		{

		}

		// Taken only now, so a refused name leaves the recording under its own name.
		ForegroundService.current_file_name = savename ;
		boolean paused = ForegroundService.isRecordPause;

		// An empty name falls back to "name_empty"; both branches then stop the recording the same
		// way.
		if (ForegroundService.current_file_name.length() <= 0){
			ForegroundService.current_file_name = "name_empty" ;
			Stop_AudioCall();
		}else{

			Stop_AudioCall();
		}
		if (paused) new File(fileCurrentPath).renameTo(new File(ForegroundService.File_Path + ForegroundService.current_file_name + FILE_SUB_NAME));

	}



	/**
	 * Restores the button state from ForegroundService's static flags, so a recreated activity
	 * shows an ongoing or paused session correctly.
	 */
	private void findViews()
	{
		RecordBut = (Button)findViewById(R.id.mRecordBut);
		RecordPause = (Button)findViewById(R.id.mPauseBut);
		RecordStop = (Button)findViewById(R.id.mStopBut);
		PlayListBut = (ImageButton)findViewById(R.id.mGoListBut);
		SetBut = (ImageButton)findViewById(R.id.mSetBut);
		RecordingText = (TextView)findViewById(R.id.mytv); 


		if(ForegroundService.isRecording ) RecordBut.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_on));
		else RecordBut.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_off));

		if(ForegroundService.isRecording )
		{
			RecordingText.setText( ForegroundService.current_file_name + FILE_SUB_NAME + "  " +  getResources().getString(R.string.recording) );
			RecordPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_on));
			RecordBut.setVisibility(View.GONE);
			RecordPause.setVisibility(View.VISIBLE);
			RecordStop.setVisibility(View.VISIBLE);
			PlayListBut.setVisibility(View.GONE); 
			SetBut.setVisibility(View.GONE); 
			RecordingText.setVisibility(View.VISIBLE);
			RecordingText.setSelected(true);
		}else if(ForegroundService.isRecordPause)
		{
			RecordingText.setText( ForegroundService.current_file_name + FILE_SUB_NAME + "  " +  getResources().getString(R.string.pauseing) );
			RecordPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_pause_enable));
			RecordBut.setVisibility(View.GONE);
			RecordPause.setVisibility(View.VISIBLE);
			RecordStop.setVisibility(View.VISIBLE);
			PlayListBut.setVisibility(View.GONE); 
			SetBut.setVisibility(View.GONE); 
			RecordingText.setVisibility(View.VISIBLE);
			RecordingText.setSelected(true);
		}


		RelativeWave = (RelativeLayout)findViewById(R.id.playgraphic); 
		RelativeRec= 	(RelativeLayout)findViewById(R.id.recordimg); 
		RelativeButs = (RelativeLayout)findViewById(R.id.butlist); 

		// RelativeWave
		float temp_per = TFT_Height * 0.45f;
		// The wave area takes 45% of the height. In landscape it is 60% wide with a 20% left
		// margin, in portrait 90% wide with 5%, so it stays centred either way.
		RelativeLayout.LayoutParams otherLP = (RelativeLayout.LayoutParams) RelativeWave.getLayoutParams();
		otherLP.height = (int)temp_per;
		if(use_land_screen)
		{
			otherLP.width = (int)(TFT_Width * 0.6f);
			otherLP.leftMargin = (int)(TFT_Width * 0.4f / 2.0f);
		}else{
			otherLP.width = (int)(TFT_Width * 0.9f);	
			otherLP.leftMargin = (int)(TFT_Width * 0.1f / 2.0f);
		}

		// RelativeRec Buttons
		temp_per = TFT_Height * 0.25f ;
		// The button row takes 25% of the height.
		RelativeLayout.LayoutParams otherLP1 = (RelativeLayout.LayoutParams) RelativeRec.getLayoutParams();
		otherLP1.height = (int)temp_per;

		RelativeRec.setLayoutParams(otherLP1);

		// The button side is the row height divided by 1.3, capped at 200. For example, 1890 *
		// 0.25 = 472.5, divided by 1.3 is 363.5, so the cap of 200 applies.
		float templeng = temp_per / 1.3f;
		if (templeng > 200) templeng = 200.0f;

		ViewGroup.LayoutParams params = RecordBut.getLayoutParams();
		params.width = (int)templeng;
		params.height= (int)templeng;
		RecordBut.setLayoutParams(params);
		params = RecordPause.getLayoutParams();
		params.width = (int)templeng;
		params.height= (int)templeng;
		RecordPause.setLayoutParams(params);
		params = RecordStop.getLayoutParams();
		params.width = (int)templeng;
		params.height= (int)templeng;
		RecordStop.setLayoutParams(params);

		// RelativeButs
		temp_per = TFT_Height * 0.10f;
		// The bottom bar takes 10% of the height.
		RelativeLayout.LayoutParams otherLP2 = (RelativeLayout.LayoutParams) RelativeButs.getLayoutParams();
		otherLP2.height = (int)temp_per;
		RelativeButs.setLayoutParams(otherLP2);

		// Text size is 2% of the usable height, e.g. 1890 gives 37.8.
		RecordingText.setTextSize(temp_per/5.0f);


	}


	/*------------------------------------------------------------*/
	/*-------------Thread for Recording by using AudioRecord------*/
	/*------------------------------------------------------------*/

	/**
	 * Static, so a resume from a record screen opened again keeps counting the same file.
	 */
	private static int payloadSize = 0 ;
	/**
	 * The last RecordThread started, which a resume waits for.
	 */
	private static Thread recordThread;
	/**
	 * Owns the AudioRecord and the output file for one recording run, from start or resume until
	 * isRecording turns false. Failures are reported only through the static flags.
	 */
	class RecordThread extends Thread
	{
		public void run()
		{
			AudioRecord audioRecord = null;

			// set_samlerate 1 gives 16000 Hz, 2 gives 32000 Hz, and anything else gives 8000 Hz.
			if(AudioSettings.set_samlerate==1)	R_SAMPLE_RATE = 16000;
			else if(AudioSettings.set_samlerate==2)	R_SAMPLE_RATE = 32000;
			else R_SAMPLE_RATE = 8000;


			// If the buffer-size query throws or returns an error code, the thread retries at
			// 8000 Hz before giving up through record_fail.
			int recBufSize = 0;
			try {
				recBufSize = AudioRecord.getMinBufferSize(R_SAMPLE_RATE, R_CHANNEL_MONO, R_ENCODE_PCM16);
				if (recBufSize < 0) throw new IllegalArgumentException("sample rate " + R_SAMPLE_RATE);
			}catch (Exception ex){
				try {
					R_SAMPLE_RATE = 8000;
					recBufSize = AudioRecord.getMinBufferSize(R_SAMPLE_RATE, R_CHANNEL_MONO, R_ENCODE_PCM16);
				} catch (Exception e) {
					record_fail = true;
					return;
				}
			}


			// init
			try {
				// The recorder uses the microphone, mono channel and 16-bit PCM with the minimum
				// buffer size.
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, R_SAMPLE_RATE, R_CHANNEL_MONO, R_ENCODE_PCM16, recBufSize);
			}  catch (Exception e) {
				record_fail = true;
				return;
			}


			//check file exist
			fileCurrentPath = ForegroundService.File_Path + ForegroundService.current_file_name + FILE_SUB_NAME;
			// On a fresh start an old file with the same name is deleted. On resume it is kept and
			// isRecordPause is cleared, which marks the session as recording again.
			File file = new File(fileCurrentPath);
			// A file over 20 bytes is taken to already have a header, so writing resumes at its
			// end; otherwise a new 44-byte header is written.
			if(file.exists() && !ForegroundService.isRecordPause) file.delete();
			else ForegroundService.isRecordPause = false; 


			RandomAccessFile dos = null;
			try {
				short nChannels = 1;
				int sRate = R_SAMPLE_RATE;
				short bSamples = 16;		

				// save data
				dos = new RandomAccessFile(fileCurrentPath, "rw");
				//write file header	

				Log.d(TAG , "FILE Length=" + file.length() );	

				if(file.length()>20L){
					dos.seek(file.length());	
				}else // write  WAV format header data
				{
					// RandomAccessFile writes big-endian, so the multi-byte WAV fields go through
					// reverseBytes to get WAV's little-endian order.
					dos.writeBytes("RIFF"); //RIFF header for WAV
					dos.writeInt(0); //WAV chunk size
					dos.writeBytes("WAVE"); //WAVE header for WAV			
					dos.writeBytes("fmt "); //'fmt ' sub-chunk for WAV
					dos.writeInt(Integer.reverseBytes(16)); //Sub chunk 1 size for WAV
					dos.writeShort(Short.reverseBytes((short) 1)); // Linear Quantization (PCM == 1)
					dos.writeShort(Short.reverseBytes(nChannels)); // Mono (1 channel)
					dos.writeInt(Integer.reverseBytes(sRate)); // sample rate
					// Byte rate is sRate * 16 * 1 / 8, e.g. 16000 Hz gives 32000 bytes per second.
					dos.writeInt(Integer.reverseBytes(sRate * bSamples * nChannels / 8)); // byte rate
					dos.writeShort(Short.reverseBytes((short) 2));  // block align
					dos.writeShort(Short.reverseBytes(bSamples)); // bits per sample
					dos.writeBytes("data"); // data chunk
					// The size fields at offsets 4 and 40 stay zero until the loop ends.
					dos.writeInt(0); // WAV data chunk size == will update later...
				}

				int len;
				byte[] buf = new byte[recBufSize];
				audioRecord.startRecording();

				// Loops until isRecording is cleared by pause, stop or auto-stop.
				while (ForegroundService.isRecording) {
					// Reads at most one buffer, and only the bytes read are written and added to
					// payloadSize.
					len = audioRecord.read(buf, 0, buf.length);
					byte[] chunk = new byte[len];
					System.arraycopy(buf, 0, chunk, 0, len);
					dos.write( chunk , 0 ,  chunk.length );
					payloadSize += chunk.length ;

					// Takes one sample every 32 bytes, with up to 50 entries. A 640-byte chunk
					// fills 20 entries (i = 0 to 304).
					for (int i=0,j=0; (2*i+1) < chunk.length && j<(MyViewVoice.VoiceLevel.length);i+=16,j++) 
					{
						// Scales the signed sample to roughly -100..100, e.g. -32768 * 100 / 32767
						// gives -100 in integer division.
						MyViewVoice.VoiceLevel[j] = byte2int(chunk[2*i], chunk[2*i+1])*100/32767 ;
					}

				}

				// RIFF size is the 36 header bytes after offset 8 plus the data; the data size
				// sits at offset 40.
				dos.seek(4); // to write WAV file size
				dos.writeInt(Integer.reverseBytes(36 + payloadSize));
				dos.seek(40); // to write WAV data chunk size
				dos.writeInt(Integer.reverseBytes(payloadSize));


				audioRecord.stop();
				audioRecord.release();
				dos.close();

				// To check rename
				String filePathRename = ForegroundService.File_Path + ForegroundService.current_file_name + FILE_SUB_NAME;

				// A name changed through Save_NewFile during recording is applied by renaming the
				// closed file.
				if(!filePathRename.equals(fileCurrentPath))
				{
					File filetempname = new File(filePathRename);
					file.renameTo(filetempname);
				}


			} catch (Throwable t) {
				// Any failure from opening the file to closing it lands here, and WatchTask then
				// stops and shows the permission toast.
				Log.e("AudioRecord", "Recording Failed");
				permission_fail = true ;
				// Frees the microphone and the file.
				audioRecord.release();
				try {
					if (dos != null) dos.close();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Reads two bytes as a little-endian signed 16-bit sample, e.g. 0x00, 0x80 gives -32768.
		 */
		private int byte2int(byte b1, byte b2) {
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(b1);
			bb.put(b2);
			return bb.getShort(0);
		}

	}





}
