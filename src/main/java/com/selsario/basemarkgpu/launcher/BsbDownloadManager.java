/*
 * Decides how a download of benchmark files for a compression format starts. On a metered network
 * the user is warned first and must confirm; otherwise the download dialog opens at once. When the
 * Downloader dialog reports completion, the result is passed on to the DownloadListener given at
 * construction. The context must be an AppCompatActivity, because the download dialog is shown
 * through its fragment manager.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class BsbDownloadManager implements Downloader.OnDownloadCompletedListener {
	private Context context;
	private DownloadListener downloadListener;
	private enum PHONE_NETWORK_STATE {METERED, NO_LIMIT, NO_CONNECTION}

	public interface DownloadListener {
		void onDownloadCompleted(String compression);
	}

	public BsbDownloadManager(Context context, DownloadListener downloadListener){
		this.context = context;
		this.downloadListener = downloadListener;
	}

	/**
	 * Makes the necessary checks before starting bsb downloads
	 */
	public void startDownloadPreparations(String compression){
		// Only METERED leads to the warning, so unmetered Wi-Fi and NO_CONNECTION both go straight
		// to startDownload.
		if(isNetworkMetered()){
			showDownloadWarning(compression);
		}else{
			startDownload(compression);
		}
	}

	@Override
	public void onDownloadCompleted(String compression) {
		if(downloadListener != null){
			downloadListener.onDownloadCompleted(compression);
		}
	}

	private boolean isNetworkMetered(){
		return (checkNetworkStatus() == PHONE_NETWORK_STATE.METERED);
	}

	private PHONE_NETWORK_STATE checkNetworkStatus(){
		// The state starts as METERED, so any connected network that is not unmetered Wi-Fi stays
		// METERED. For example, mobile data counts as METERED even when the system reports it as
		// unmetered.
		PHONE_NETWORK_STATE networkState = PHONE_NETWORK_STATE.METERED;
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if(activeNetwork != null && activeNetwork.isConnected()){
			boolean networkIsUnmetered = false;
			if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
				if(!connManager.isActiveNetworkMetered()){
					networkIsUnmetered = true;
				}
			}
			if(networkIsUnmetered){
				networkState = PHONE_NETWORK_STATE.NO_LIMIT;
			}
		}else{
			networkState = PHONE_NETWORK_STATE.NO_CONNECTION;
		}
		return networkState;
	}

	private void startDownload(String compression){
		try{
			// If the context is not an AppCompatActivity, the cast throws, the stack trace is
			// printed and no download starts.
			FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
			Downloader downloader = Downloader.newInstance(compression);
			// Registering this manager routes the dialog's completion through onDownloadCompleted
			// to the listener.
			downloader.setOnDownloadCompleteListener(this);
			downloader.show(fragmentManager, "download_progress");
		}catch(ClassCastException e){
			e.printStackTrace();
		}
	}

	private void showDownloadWarning(String compression){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Attention!");
		alert.setMessage("Downloading big files. International roaming charges may apply as per your rate plan. " +
				"It is always preferable to use wifi connection if possible. To go back, click 'Cancel'");
		alert.setNeutralButton("Download anyway", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownload(compression);
			}
		});
		// Cancel only dismisses the warning, and nothing is downloaded.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.create();
		alert.show();
	}
}
