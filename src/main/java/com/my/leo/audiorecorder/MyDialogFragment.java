/*
 * The confirm and name dialogs of the file list and the record screen, chosen by the argument
 * "num": 0 deletes all recordings, 2 renames the selected one, 3 deletes the selected one (codes of
 * SimpleFileM), and 4 names the recording that RecordMain stops. OK acts, Cancel only closes.
 */
package com.my.leo.audiorecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public class MyDialogFragment extends DialogFragment
{
	/**
	 * The record screen, set by RecordMain; the save-name dialog builds its name field on it.
	 */
	private static Activity mActivity;

	static void setActivity(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final int num = getArguments().getInt("num");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final EditText NameEdit = new EditText(num == 4 ? mActivity : getActivity());
		NameEdit.setSingleLine(true);

		switch(num)
		{
			case 0:
				builder.setTitle(R.string.deleteall);
				break;
			case 2:
				NameEdit.setText(SimpleFileM.Cur_FileName);
				builder.setTitle(R.string.rename).setView(NameEdit);
				break;
			case 3:
				builder.setTitle(R.string.delete);
				break;
			case 4:
				NameEdit.setText(ForegroundService.current_file_name);
				builder.setTitle(R.string.rename).setView(NameEdit);
				break;
		}
		NameEdit.setSelection(NameEdit.getText().length());

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				switch(num)
				{
					case 0:
						SimpleFileM.File_Delete_All();
						break;
					case 2:
						SimpleFileM.Rename_Pro(getActivity(), NameEdit.getText().toString());
						break;
					case 3:
						SimpleFileM.File_Delete();
						break;
					case 4:
						// The name first, then the flag that DialogWatch polls.
						RecordMain.DialogSaveNameStr = NameEdit.getText().toString();
						RecordMain.DialogSaveNameOK = true;
						break;
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
