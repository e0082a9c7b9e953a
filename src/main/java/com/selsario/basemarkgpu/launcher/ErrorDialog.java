/*
 * Shows an alert titled "Error" whose message is a string resource ID passed to newInstance and
 * kept in the fragment arguments under "MessageResource".
 */
package com.selsario.basemarkgpu.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ErrorDialog extends DialogFragment
{
	public static final String TAG = "ErrorDialog";
	
	public static ErrorDialog newInstance(int msg)
	{
		ErrorDialog frag = new ErrorDialog();
		Bundle args = new Bundle();
        args.putInt("MessageResource", msg);
        frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		int msgResource = args.getInt("MessageResource");
		// The OK button has no listener, so pressing it only closes the dialog.
		return new AlertDialog.Builder(getActivity())
			.setTitle("Error")
			.setMessage(msgResource)
			.setNeutralButton("OK", null)
			.create();
	}
}
