/*
 * Tells the user that extra benchmark files must be downloaded before the benchmark can run. The
 * single Ok button closes it, because back presses and touches outside the dialog are disabled.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ContentNotification extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder contentNotification = new AlertDialog.Builder(getActivity());
		contentNotification.setTitle("Files missing");
		contentNotification.setMessage("In order to run the benchmark you will need to download additional benchmark files.");
		contentNotification.setNegativeButton("Ok", null);
		// The fragment's flag decides, as DialogFragment sets it on the dialog it shows.
		setCancelable(false);
		return contentNotification.create();
	}

}
