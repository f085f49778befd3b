/*
 * Provides a settings screen, and the four static fields it owns are shared across the app:
 * stop-time choice, sample-rate choice, file counter and rename prompt. Read_Set_XML loads them
 * from the "set_buff" SharedPreferences, and Save_Set_XML writes all four back. Every button or
 * checkbox change updates one static field and immediately saves the full set. onCreate measures
 * the screen if RecordMain has not yet done so, fixes the orientation, binds the views and paints
 * the stored selections, and only then attaches the listeners.
 */
package com.my.leo.audiorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AudioSettings extends Activity{

    /**
     * This is an index from 0 to 2 of the stop-limit button that is currently chosen, with a
     * default of 0 when read.
     */
    static int set_stop_time;
    /**
     * This is an index from 0 to 2 of the quality button that is currently chosen, with a default
     * of 1 when read.
     */
    static int set_samlerate;
    /**
     * The count is persisted with the other settings and set back to 0 by the reset button.
     */
    static int file_counter = 0;
    
    static boolean ask_rename;
    

    private Button BackBut,LimitBut0,LimitBut1,LimitBut2;
    private Button QuaBut0,QuaBut1,QuaBut2,ResetCounter;
    
    private CheckBox Rename_Chk;
    AdRequest adRequest;
	InterstitialAd interstitial;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
        // A width below 100 is taken to mean the screen has not been measured yet, so this screen
        // measures it and fills the RecordMain fields itself.
        if(RecordMain.TFT_Width <100){
         	getScreenInch();
        }  
      	if(RecordMain.use_land_screen==false){
       	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
      	}else{
       	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      	}
      	setContentView(R.layout.setting);
      	
      	findViews();
      	setListen();
      	initialAll();
	}  
      
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	  
	
	/**
	 * Copies the display size into RecordMain. It treats width greater than height as landscape
	 * and locks the orientation to match. For example, 1080x1920 gives portrait.
	 */
	private void getScreenInch()
	{
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	   
	    RecordMain.TFT_Width = dm.widthPixels;
	    RecordMain.TFT_Height = dm.heightPixels;
	  
	    if(RecordMain.TFT_Width>RecordMain.TFT_Height){
	    	RecordMain.screen_landscape = true;	
	    }else{
	    	RecordMain.screen_landscape = false;
	    }
		if(RecordMain.screen_landscape==false){
		   	RecordMain.use_land_screen = false;
		}else{
			RecordMain.use_land_screen = true;
		}
		if(RecordMain.use_land_screen==false){
		   	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}else{
		   	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}		
	}
  
	private void setListen() {
		BackBut.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
			
				Intent newIntent=new Intent(AudioSettings.this,RecordMain.class);
				// The back key path below starts RecordMain with the same flag, so both
				// exits behave alike.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(newIntent);
				AudioSettings.this.finish();				
			}		  
		});
		
		LimitBut0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Change_Limit_Sel(0);
			}
		});
		LimitBut1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Change_Limit_Sel(1);
			}
		});
		LimitBut2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Change_Limit_Sel(2);
			}
		});
		QuaBut0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Change_Voice_Quality(0);
			}
		});
		QuaBut1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Change_Voice_Quality(1);
			}
		});
		QuaBut2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Change_Voice_Quality(2);
			}
		});
		Rename_Chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				ask_rename = isChecked;
				// Saving on each toggle means nothing is lost if the activity is killed before the
				// user leaves.
				Save_Set_XML(AudioSettings.this);

			}
		});
		ResetCounter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			//reset
				file_counter = 0;
				Save_Set_XML(AudioSettings.this);
				Toast.makeText(AudioSettings.this, getResources().getString(R.string.resetok),Toast.LENGTH_SHORT).show();
			}
		});
	}






	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 //如果Back鍵被按下 
			 boolean ret =true;
			 // Pressing back returns to RecordMain instead of simply finishing, matching BackBut.
			 if(keyCode ==KeyEvent.KEYCODE_BACK) {
				 Intent newIntent=new Intent(AudioSettings.this,RecordMain.class);
				 newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				 startActivity(newIntent);
				 AudioSettings.this.finish();
				 ret = false;
			 }else{
				ret = super.onKeyDown(keyCode, event);
			 }
			 return ret;  		 
	 } 
	
	private void initialAll() {
	}
   
	/**
	 * Turns the previously chosen button white and the new one green, then stores the index and
	 * saves. Indexes outside 0 to 2 match no case, so no button changes colour, but the value is
	 * still saved.
	 */
	private void Change_Limit_Sel( int after_change)
	{
		switch(set_stop_time)
		{
			case 0:
				LimitBut0.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_white_but));
				break;
			case 1:
				LimitBut1.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_white_but));
				break;
			case 2:
				LimitBut2.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_white_but));	
				break;
		}
		set_stop_time=after_change;
		switch(set_stop_time)
		{
			case 0:
				LimitBut0.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_green_but));
				break;
			case 1:
				LimitBut1.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_green_but));
				break;
			case 2:
				LimitBut2.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_green_but));	
				break;
		}
		Save_Set_XML(AudioSettings.this);
	}
   
	/**
	 * Works the same way as Change_Limit_Sel, but for the quality buttons and set_samlerate.
	 */
	private void Change_Voice_Quality( int after_change)
	{
		switch(set_samlerate)
		{
			case 0:
				QuaBut0.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_white_but));
				break;
			case 1:
				QuaBut1.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_white_but));
				break;
			case 2:
				QuaBut2.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_white_but));
				break;	 
		}
		set_samlerate=after_change;       
		switch(set_samlerate)
		{
			case 0:
				QuaBut0.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_green_but));
				break;
			case 1:
				QuaBut1.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_green_but));
				break;
			case 2:
				QuaBut2.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_green_but));
				break;	 
		}
		Save_Set_XML(AudioSettings.this);
	}
   

	static void Save_Set_XML(Context context) 
	{
		// MODE_PRIVATE keeps the file to the app. commit writes synchronously, so the values are
		// on disk when this method returns.
		SharedPreferences settings = context.getSharedPreferences("set_buff",Context.MODE_PRIVATE);	
		settings.edit()
		.putInt("set_stop_time",set_stop_time)	
		.putInt("set_samlerate",set_samlerate)
		.putInt("file_counter",file_counter)
		.putBoolean("ask_rename",ask_rename)
		.commit();
	}
   
   	/**
   	 * Must run before the screen opens, because findViews paints the buttons from these static
   	 * fields. A missing key falls back to its default: 0, 1, 0 or true.
   	 */
   	static void Read_Set_XML(Context context) 
   	{
	  	SharedPreferences settings = context.getSharedPreferences("set_buff",Context.MODE_PRIVATE);
		set_stop_time = settings.getInt("set_stop_time",0);
		set_samlerate = settings.getInt("set_samlerate",1);
		file_counter = settings.getInt("file_counter",0);
		ask_rename = settings.getBoolean("ask_rename", true);
   	}
   
	private void findViews() 
	{
		BackBut = (Button) findViewById(R.id.mSetBack);
		ResetCounter = (Button) findViewById(R.id.msetBut2);
		
		LimitBut0 = (Button) findViewById(R.id.output_but1);
		LimitBut1 = (Button) findViewById(R.id.output_but11);
		LimitBut2 = (Button) findViewById(R.id.output_but12);
		QuaBut0   = (Button) findViewById(R.id.output_but2);
		QuaBut1   = (Button) findViewById(R.id.output_but21);
		QuaBut2   = (Button) findViewById(R.id.output_but22);
		
		Rename_Chk = (CheckBox) findViewById(R.id.chkrename);
		
		// Passing the current index as the new one repaints only its own button green, and it also
		// triggers a save.
		Change_Limit_Sel(set_stop_time);
		Change_Voice_Quality(set_samlerate);
		// This runs before setListen attaches the checkbox listener, so restoring the saved state
		// does not fire a save.
		Rename_Chk.setChecked(ask_rename);
		
		//set button width
		int temp = (int) (RecordMain.TFT_Width/2.0F);
		BackBut.setWidth(temp);
		ResetCounter.setWidth(temp);		
	}	  
}
