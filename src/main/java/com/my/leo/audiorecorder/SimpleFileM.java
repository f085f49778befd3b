/*
 * Lists the .wav recordings in ForegroundService.File_Path, keeps one entry selected, and offers
 * play, delete, delete-all, rename, share and exit actions on it. The list state lives in static
 * fields (paths, file_view_position, Cur_FileName, FileAdapter), so the static helpers can change
 * files and then call get_dir to rebuild the list and refresh the adapter. Confirmations are
 * opened by passing one of the DIALOG_SHOW_* codes to MyDialogFragment. PopHandler shows popup
 * windows by the same codes. The adapter must exist before any get_dir call, because get_dir
 * always notifies it.
 */
package com.my.leo.audiorecorder;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimpleFileM extends Activity {
	private static final String TAG = "VoiceFile";
	private ImageButton PlayBut, DelBut, ShareBut, DelAllBut, ExitBut,
			RenameBut;

	private ListView FileListView;
	/**
	 * Filled with Cur_FileName, with the cursor at the end, when the rename popup is shown.
	 */
	static EditText PopEReName;
	private View mRenameView;
	private PopupWindow mPopupRename;

	/**
	 * Static so the static get_dir and delete/rename helpers can refresh the list. It is created
	 * in Initial_All.
	 */
	static Adapter_FileSimple FileAdapter;
	/**
	 * Index into paths of the selected recording. It can equal or exceed paths.size() when the
	 * list is empty, which is why callers compare it with paths.size() before use.
	 */
	static int file_view_position;
	/**
	 * Full paths of the .wav files found by the last get_dir scan, in listFiles order.
	 */
	static List<String> paths = new ArrayList<String>();

	/**
	 * Selected file's name without its extension, used to prefill the rename field and to build
	 * the new name.
	 */
	static String Cur_FileName = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A width under 100 is taken to mean the screen has not been measured yet, so it is
		// measured and the orientation is chosen from it.
		if (RecordMain.TFT_Width < 100)
			getScreenInch();
		if (!RecordMain.use_land_screen)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// findAllViews must run before Initial_All and setAllListen, because both use the list
		// view and buttons it looks up.
		setContentView(R.layout.file_body_simple);
		Log.i(TAG, "onCreate");
		findAllViews();
		Initial_All();
		setAllListen();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		// Rescans on every resume, so recordings added or removed while another screen was open
		// show up.
		get_dir(ForegroundService.File_Path);


		AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

		adView.loadAd(adRequest);


		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	/**
	 * Wider than tall selects landscape. For example, 1920x1080 gives landscape and 1080x1920
	 * gives portrait; the result is stored back in RecordMain.use_land_screen.
	 */
	private void getScreenInch() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RecordMain.TFT_Width = dm.widthPixels;
		RecordMain.TFT_Height = dm.heightPixels;

		if (RecordMain.TFT_Width > RecordMain.TFT_Height)
			RecordMain.screen_landscape = true;
		else
			RecordMain.screen_landscape = false;

		if (!RecordMain.screen_landscape) {
			RecordMain.use_land_screen = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			RecordMain.use_land_screen = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void Initial_All() {

		FileAdapter = new Adapter_FileSimple(this);
		FileListView.setAdapter(FileAdapter);

		get_dir(ForegroundService.File_Path);
		// The selection is reset to the first row after the scan, and its name is recomputed
		// below.
		file_view_position = 0;


		try {
			if (file_view_position < paths.size()) {
				File TempFile = new File(paths.get(file_view_position));
				// Strips from the last dot, so "memo.wav" gives "memo". A name with no dot makes
				// substring throw; the catch then leaves Cur_FileName unchanged.
				Cur_FileName = TempFile.getName().substring(0, TempFile.getName().lastIndexOf("."));

				FileAdapter.notifyDataSetChanged();
			}
		}catch (Exception e){

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to RecordMain without animation and finishes this screen instead of using
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SimpleFileM.this, RecordMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void setAllListen() {
		setFileListClickListen();
		PlayBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Guards against an empty list, where file_view_position has no matching path.
				if (file_view_position < paths.size()) {
					Click_The_File(file_view_position);

					Intent intent = new Intent(SimpleFileM.this,
							PlayAudio.class);
					startActivity(intent);
				}

			}

		});


		DelBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (file_view_position >= paths.size()) {
					Toast.makeText(SimpleFileM.this, getResources().getString(R.string.norecord),
							Toast.LENGTH_SHORT).show();

				} else {
					// The dialog receives the code under the "num" argument.
					Show_PopUp_Window(DIALOG_SHOW_DELONE);
				}
			}
		});

		DelAllBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The delete-all confirmation opens even when the list is empty.
				Show_PopUp_Window(DIALOG_SHOW_DELALL);
			}
		});



		ShareBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (file_view_position >= paths.size()) {
					Log.e("error", "file_view_position");

				} else {
					try {

						File TempFile = new File(paths.get(file_view_position));
						// This local shadows the static Cur_FileName and keeps the extension,
						// because the shared file must be named exactly.
						String Cur_FileName = TempFile.getName();


						// The shared file is rebuilt from external storage plus "MyAudioFiles" and
						// the file name, not taken from paths. The authority string must match a
						// FileProvider declared for the app, or getUriForFile throws into the
						// catch below.
						File sharePath = new File(Environment.getExternalStorageDirectory(), "MyAudioFiles");
						File file = new File(sharePath, Cur_FileName);
						Uri contentUri = FileProvider.getUriForFile(SimpleFileM.this, "com.my.leo.audiorecorder.provider", file);

						Intent i = new Intent();
						i.setAction(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_STREAM, contentUri);
						i.setType("audio/*");
						//This is the flag to give access permission
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(Intent.createChooser(i, "Share"));


					} catch (Exception e) {
						Log.e("error", " Share Exception:" + e.getMessage().toString());
					}

				}

			}

		});


		RenameBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (file_view_position < paths.size()) {
					Show_PopUp_Window(DIALOG_SHOW_RENAME);
				}

			}

		});

		ExitBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SimpleFileM.this,
						RecordMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();

			}

		});

	}

	private void setFileListClickListen() {
		FileListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
									int position, long id) {
				// The tapped row becomes the selection, and the adapter is notified so it can
				// redraw.
				file_view_position = position;

				try {

					File TempFile = new File(paths.get(file_view_position));
					Cur_FileName = TempFile.getName().substring(0, TempFile.getName().lastIndexOf("."));


					FileAdapter.notifyDataSetChanged();
				}catch (Exception e){

				}
			}
		});
	}


	/**
	 * A directory entry replaces the list with that directory's contents, with the selection at
	 * its top. A plain file only triggers a redraw. Unreadable entries are ignored.
	 */
	private void Click_The_File(int position) {
		if (position < paths.size()) {
			File file = new File(paths.get(position));
			if (file.canRead())
				if (file.isDirectory()) {

					file_view_position = 0;
					get_dir(paths.get(position));

				} else {
					FileAdapter.notifyDataSetChanged();
				}
		}
	}

	/**
	 * Clears paths first, so a missing or unreadable directory (listFiles returns null) leaves an
	 * empty list and returns before notifying the adapter.
	 */
	static void get_dir(String filePath) {

		paths.clear();
		File f = new File(filePath);
		File[] files = f.listFiles();

		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {

			File file = files[i];
			String fName = file.getName();
			// Compares the text after the last dot, ignoring case, so "A.WAV" is kept and "a.mp3"
			// is dropped. A name without a dot is compared whole.
			if (fName.substring(fName.lastIndexOf(".") + 1, fName.length())
					.toLowerCase(Locale.getDefault()).equals("wav")) {
				paths.add(file.getPath());
			}

		}

		if (paths.size() > 0) {
			// Clamps a stale selection, for example after deleting the last of five files:
			// position 5 becomes 4.
			if (file_view_position >= paths.size())
				file_view_position = paths.size() - 1;


			try {

				File TempFile = new File(paths.get(file_view_position));
				Cur_FileName = TempFile.getName().substring(0, TempFile.getName().lastIndexOf("."));

			}catch (Exception e){

			}
		}
		FileAdapter.notifyDataSetChanged();

	}

	/**
	 * Deletes every listed path and ignores any single failure, then rescans so the list shows
	 * whatever remains.
	 */
	static void File_Delete_All() {
		try {


			for (int i = 0; i < paths.size(); i++) {

				File delfile = new File(paths.get(i));
				delfile.delete();
			}
		} catch (Exception e) {

		}

		get_dir(ForegroundService.File_Path);
	}

	static void File_Delete() {

		try {
			if (file_view_position < paths.size()) {
				File DelFile = new File(paths.get(file_view_position));

				if (DelFile.exists())
					DelFile.delete();

				// The rescan clamps file_view_position, so the selection moves to the new last row
				// if the deleted file was last.
				get_dir(ForegroundService.File_Path);
			} else {
				Log.e(TAG, "some thing wrong when del file location");
			}
		} catch (Exception e) {
			Log.e(TAG, "del file error");
		}
	}


	/**
	 * Cur_FileName is set before validation, so a rejected name still replaces it. An empty name
	 * is refused with a toast. Otherwise the target is File_Path + name + ".wav", joined as plain
	 * strings, so File_Path must end with a separator.
	 */
	static void Rename_Pro(Context context, String tempstr) {

		Cur_FileName = tempstr;
		if (Cur_FileName.length() <= 0) {
			Toast.makeText(context, "name type wrong!", Toast.LENGTH_LONG)
					.show();
		} else {
			File fileOrgName = new File(paths.get(file_view_position));
			File fileChgName = new File(ForegroundService.File_Path
					+ Cur_FileName + ".wav");
			// An existing target is never overwritten; the user is told instead.
			if (fileChgName.exists()) {
				Toast.makeText(context,
						context.getResources().getString(R.string.nameexist),
						Toast.LENGTH_LONG).show();
			} else {
				fileOrgName.renameTo(fileChgName);
				get_dir(ForegroundService.File_Path);
			}
		}
	}


	/**
	 * Shared codes: MyDialogFragment gets them as "num" and PopHandler gets them as msg.what.
	 */
	private static final int DIALOG_SHOW_DELALL = 0;
	private static final int DIALOG_SHOW_ACTLIST = 1;
	private static final int DIALOG_SHOW_RENAME = 2;
	private static final int DIALOG_SHOW_DELONE = 3;

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		menu.add(0, 0, 0, getResources().getString(R.string.delete));
		menu.add(0, 1, 1, getResources().getString(R.string.deleteall));
		menu.add(0, 2, 2, getResources().getString(R.string.rename));
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Unlike get_dir, an out-of-range selection is reset to the first row here, not the last.
		if (paths.size() > 0) {
			if (file_view_position >= paths.size())
				file_view_position = 0;

			switch (item.getItemId()) {
				case 0:
					// Menu item 0 deletes the selection at once, with no confirmation dialog.
					File_Delete();
					break;
				case 1:
					Show_PopUp_Window(DIALOG_SHOW_DELALL);
					break;
				case 2:
					Show_PopUp_Window(DIALOG_SHOW_RENAME);
					break;
				case 3:
					Show_PopUp_Window(DIALOG_SHOW_DELONE);
					break;
			}

			return super.onOptionsItemSelected(item);
		} else {
			Toast.makeText(SimpleFileM.this,
					getResources().getString(R.string.norecord),
					Toast.LENGTH_SHORT).show();
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Passes the action code to a new MyDialogFragment. If show throws IllegalStateException, for
	 * example after the activity state is saved, the dialog is logged and dropped.
	 */
	private void Show_PopUp_Window(int whichone) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		DialogFragment newFragment = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("num",whichone);
		newFragment.setArguments(args);
		try {
			newFragment.show(ft, "dialog");
		} catch (IllegalStateException e) {
			Log.e("error", "dialog IllegalStateException");
		}

	}

	private void findAllViews() {
		PlayBut = (ImageButton) findViewById(R.id.mPlay1);
		DelBut = (ImageButton) findViewById(R.id.mDelete1);
		ShareBut = (ImageButton) findViewById(R.id.mShare1);
		RenameBut = (ImageButton) findViewById(R.id.mRename1);
		DelAllBut = (ImageButton) findViewById(R.id.mDelall1);
		ExitBut = (ImageButton) findViewById(R.id.mExit1);

		findFileListBut();
	}

	private void findFileListBut() {
		FileListView = (ListView) findViewById(R.id.filelist);
	}

	private View mDelAView;
	private View mDelOView;
	private View mListAllView;
	private Button PopBL1, PopBL2, PopBL3, PopBL4, PopBROK, PopBRCancel,
			PopBDelOK, PopBDelCancel, PopBDelOOK, PopBDelOCancel;
	private PopupWindow mPopupDelA, mPopListAll, mPopupDelO;
	/**
	 * Each case shows its popup only if the popup exists, is not already showing, and the activity
	 * is not finishing. A null popup ends handling at once.
	 */
	Handler PopHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {

			// retry up to five times if showing the popup throws
			for (int i = 0; i < 5; i++) {
				try {
					switch (msg.what) {
						case DIALOG_SHOW_DELALL: {
							if (mPopupDelA != null) {
								if (!mPopupDelA.isShowing() && SimpleFileM.this != null && !SimpleFileM.this.isFinishing())
									mPopupDelA.showAtLocation(mDelAView,
											Gravity.CENTER_VERTICAL, 0, 0);
							} else
								return;

							break;
						}
						case DIALOG_SHOW_ACTLIST: {
							if (mPopListAll != null) {
								if (!mPopListAll.isShowing() && SimpleFileM.this != null && !SimpleFileM.this.isFinishing())
									mPopListAll.showAtLocation(mListAllView,
											Gravity.CENTER_VERTICAL, 0, 0);
							} else
								return;
							break;
						}
						case DIALOG_SHOW_RENAME: {
							if (mPopupRename != null) {
								if (!mPopupRename.isShowing() && SimpleFileM.this != null && !SimpleFileM.this.isFinishing()) {

									PopEReName.setText(Cur_FileName);
									// Puts the cursor after the prefilled name so typing appends
									// to it.
									PopEReName.setSelection(PopEReName.getText()
											.length());
									mPopupRename.showAtLocation(mRenameView,
											Gravity.CENTER_VERTICAL, 0, 0);
								}
							} else
								return;


							break;

						}


						case DIALOG_SHOW_DELONE: {
							if (mPopupDelO != null) {
								if (!mPopupDelO.isShowing() && SimpleFileM.this != null && !SimpleFileM.this.isFinishing())
									mPopupDelO.showAtLocation(mDelOView,
											Gravity.CENTER_VERTICAL, 0, 0);
							} else
								return;
							break;
						}

					}
					// Leaves the retry loop after the first pass that does not throw; only an
					// exception causes another attempt.
					break;
				} catch (Exception e) {

					Log.e("Popup", "fail");
				}
			}

		}

	};
}
