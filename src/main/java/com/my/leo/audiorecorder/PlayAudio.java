/*
 * Plays the recording selected in SimpleFileM from its start and shows its name. Leaving the
 * screen stops playback and releases the player; back returns to the file list.
 */
package com.my.leo.audiorecorder;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class PlayAudio extends Activity
{
	private MediaPlayer Player;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!RecordMain.use_land_screen)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		String path = SimpleFileM.paths.get(SimpleFileM.file_view_position);
		TextView NameText = new TextView(this);
		NameText.setGravity(Gravity.CENTER);
		NameText.setText(new File(path).getName());
		setContentView(NameText);

		Player = new MediaPlayer();
		try {
			Player.setDataSource(path);
			Player.prepare();
			Player.start();
		} catch (IOException e) {
			Log.e("PlayAudio", "can not play " + path);
		}
	}

	@Override
	protected void onDestroy()
	{
		Player.release();
		super.onDestroy();
	}
}
