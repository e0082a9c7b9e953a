/*
 * Offers one download button for each of astc and etc2. A button is disabled and relabelled when a
 * matching benchmark file already sits in the app's external files directory. A click hands the
 * format to BsbDownloadManager, which may warn about metered networks first. When a download
 * finishes, the manager calls onDownloadCompleted, which disables the matching button.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.selsario.basemarkgpu.R;

import java.util.ArrayList;

public class DownloadContentFragment extends Fragment implements BsbDownloadManager.DownloadListener {

	private View myView;
	private BsbDownloadManager bsbDownloadManager;
	private Button downloadASTC;
	private Button downloadETC2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		myView = inflater.inflate(R.layout.download_content, container, false);
		
		downloadASTC = myView.findViewById(R.id.downloadASTC);
		createDownloadButton(downloadASTC, "astc");

		downloadETC2 = myView.findViewById(R.id.downloadETC2);
		createDownloadButton(downloadETC2, "etc2");
		// The manager is created after the buttons are wired, but the click listeners read this
		// field only when clicked, so it is set by then. The activity is passed as the context
		// because the manager shows its dialogs through it.
		bsbDownloadManager = new BsbDownloadManager(getActivity(), this);
		return myView;
	}

	@Override
	public void onDownloadCompleted(String compression){
		disableDownloadButton(compression);
	}
	
	private void createDownloadButton(Button button, String compression){
		button.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/univia_pro_regular.otf"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownloading(compression);
			}
		});
		if(doesFileAlreadyExist(compression)){
			disableDownloadButton(button);
		}				
	}

	private void startDownloading(String compression){
		// A format that already has a file starts nothing.
		if(doesFileAlreadyExist(compression)){
		}else{
			bsbDownloadManager.startDownloadPreparations(compression);
		}
	}

	private boolean doesFileAlreadyExist(String compression){
		// The directory is scanned again on every call, so files added since the view was built
		// are found.
		String appStoragePath = getActivity().getExternalFilesDir(null).getAbsolutePath();
		ArrayList<String> benchmarkFilePaths = UtilityFunctions.getAvailableBenchmarkFiles(appStoragePath);
		if(!benchmarkFilePaths.isEmpty())
		{
			String filePath = UtilityFunctions.getBenchmarkFileMatchingCompressionFormat(compression, benchmarkFilePaths);
			// An empty path means no file matched the format.
			if(!filePath.isEmpty()){
				return true;
			}
		}
		return false;
	}

	private void disableDownloadButton(String compression){
		// The button is looked up through the current view, and any format other than astc or etc2
		// is ignored.
		if(compression.equals("astc")){
			Button downloadASTCButton = requireView().findViewById(R.id.downloadASTC);
			disableDownloadButton(downloadASTCButton);
		}else if(compression.equals("etc2")){
			Button downloadETCButton = requireView().findViewById(R.id.downloadETC2);
			disableDownloadButton(downloadETCButton);
		}
	}
		
	private void disableDownloadButton(Button button){
		button.setEnabled(false);
		button.setText("Downloaded");		
	}
	
	@Deprecated
	private void showFileAlreadyExistsDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("File already exists");
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create();
		builder.show();
	}
	
}
