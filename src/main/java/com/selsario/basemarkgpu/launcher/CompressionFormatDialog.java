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
	 * Static, so every dialog instance uses the callback from the latest newInstance call, and it
	 * stays set across recreation without being in the arguments.
	 */
	private static ChosenCompressionListener mCallback;
	private CharSequence chosenCompression = "";

	public static CompressionFormatDialog newInstance(Set<String> existingBenchmarkFormats, ChosenCompressionListener callback){
		CompressionFormatDialog frag = new CompressionFormatDialog();
		Bundle args = new Bundle();
		ArrayList<CharSequence> options = new ArrayList<CharSequence>();
		// The dialog lists formats in the set's iteration order.
		for(String s : existingBenchmarkFormats){
			options.add(s);
		}

		// The formats travel in the arguments so they come back when the fragment is recreated.
		args.putCharSequenceArrayList("existingFormats", options);

		frag.setArguments(args);
		mCallback = callback;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		ArrayList<CharSequence> charSeq = bundle.getCharSequenceArrayList("existingFormats");
		// At least one format is required, because formats[0] is read as the default.
		final CharSequence[] formats = charSeq.toArray(new CharSequence[charSeq.size()]);
		// Matches the preselected index 0, so Launch works without a tap.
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
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
