/*
 * Shows a single-choice list of benchmark compression formats and reports the chosen one when the
 * user presses launch. The formats travel in the arguments bundle so they survive recreation. The
 * listener is held in a field and falls back to the parent fragment when the dialog is rebuilt.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selsario.basemarkgpu.R;

import java.util.ArrayList;
import java.util.Set;

public class CompressionFormatDialog extends DialogFragment {
	public interface ChosenCompressionListener{
		void onFinishCompressionDialog(CharSequence chosenCompression);
	}
	/**
	 * Set by newInstance. A dialog recreated after rotation or process death reports to the
	 * fragment that shows it in its child fragment manager, which is recreated with it.
	 */
	private ChosenCompressionListener mCallback;
	private CharSequence chosenCompression = "";

	public static CompressionFormatDialog newInstance(Set<String> existingBenchmarkFormats, ChosenCompressionListener callback){
		CompressionFormatDialog frag = new CompressionFormatDialog();
		Bundle args = new Bundle();
		ArrayList<CharSequence> options = new ArrayList<CharSequence>();
		// The options appear in the set's iteration order.
		for(String s : existingBenchmarkFormats){
			options.add(s);
		}

		args.putCharSequenceArrayList("existingFormats", options);

		frag.setArguments(args);
		frag.mCallback = callback;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(mCallback == null)
			mCallback = (ChosenCompressionListener) getParentFragment();
		Bundle bundle = getArguments();
		ArrayList<CharSequence> charSeq = bundle.getCharSequenceArrayList("existingFormats");
		final CharSequence[] formats = charSeq.toArray(new CharSequence[charSeq.size()]);
		// The first option is preselected and stored, so pressing launch without tapping an item
		// reports it. An empty set of formats throws here.
		chosenCompression = formats[0];
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.compression_dialog_title);
		builder.setSingleChoiceItems(formats, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chosenCompression = formats[which];
			}
		});
		builder.setPositiveButton(R.string.launch, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCallback.onFinishCompressionDialog(chosenCompression);
			}
		});
		// A null listener only dismisses the dialog, so the callback is never called on cancel.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
