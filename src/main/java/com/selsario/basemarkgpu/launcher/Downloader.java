/*
 * Downloads two benchmark asset files, plus an .md5 checksum for each, into the app's external
 * files directory for the compression format passed to newInstance. onViewCreated maps the format
 * to two URLs, and prepareForDownload turns them into a list of four paths. downloadFiles then
 * enqueues those paths with DownloadManager, registers a completion receiver and starts a polling
 * thread that drives the progress bar. When the receiver has counted as many completions as there
 * are enqueued IDs, validateDownload checks the checksums. On success a completion alert is shown
 * and the listener gets the format; on failure retryDownload deletes the whole batch through
 * cancelDownload. downloadIDs and downloadPaths are parallel lists matched by index.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selsario.basemarkgpu.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Downloader extends DialogFragment
{
    /**
     * Set in onCreateView, which runs before onViewCreated starts the downloads, so every later
     * use finds it set.
     */
    private DownloadManager downloadManager;
    private OnDownloadCompletedListener downloadCompletedListener;
    private View downloaderView;
    /**
     * Entry i is the DownloadManager ID for entry i of downloadPaths, because downloadFiles
     * enqueues in list order; validateDownload removes entries by that shared index.
     */
    private ArrayList<Long> downloadIDs = new ArrayList<>();
    /**
     * Registered in downloadFiles against the activity and unregistered in onDestroy.
     */
    private BroadcastReceiver onComplete;

    /**
     * Holds full URLs in the order asset, its .md5, asset, its .md5; the names on disk are the
     * text after each URL's last slash.
     */
    private ArrayList<String> downloadPaths = new ArrayList<>();

    /**
     * Set by cancelDownload, both from the cancel button and after a failed validation. Once it is
     * true the receiver ignores further completion broadcasts, and nothing resets it.
     */
    boolean downloadCancelledByUser = false;

    /**
     * Called only after every downloaded asset has passed its checksum, with the format read back
     * from the fragment arguments.
     */
    public interface OnDownloadCompletedListener
    {
        void onDownloadCompleted(String compressionFormat);
    }

    /**
     * The format travels in the fragment arguments under "compressionFormat", which onViewCreated
     * and the completion receiver both read back.
     */
    public static Downloader newInstance(String compressionFormat)
    {
        Downloader frag = new Downloader();

        Bundle args = new Bundle();
        args.putString("compressionFormat", compressionFormat);

        frag.setArguments(args);

        return frag;
    }

    /**
     * Optional; the receiver skips the callback when no listener was set.
     */
    public void setOnDownloadCompleteListener(OnDownloadCompletedListener downloadCompletedListener)
    {
        this.downloadCompletedListener = downloadCompletedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Back presses and outside touches don't close the dialog, so it closes only through
        // cancel, completion or failure.
        setCancelable(false);
        downloaderView = inflater.inflate(R.layout.download_progress, container);
        Button cancelDownloadButton = downloaderView.findViewById(R.id.cancelDownloadButton);
        cancelDownloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cancelDownload();
            }
        });

        return downloaderView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        String compressionFormat = getArguments().getString("compressionFormat");
        getDialog().setTitle("Downloading");
        // Always a two-element array; for an unknown format both entries stay null.
        String[] compressionUrls = getCompressionUrl(compressionFormat);

        // Downloads start only when both entries are non-empty; otherwise the dialog stays open
        // with nothing to track.
        if(compressionUrls.length > 1 && !compressionUrls[0].isEmpty() && !compressionUrls[1].isEmpty())
        {
            prepareForDownload(compressionUrls);
        }
    }
    // Assume that compressionUrls will have max 2 paths one for each test type
    private void prepareForDownload(String[] compressionUrls) {
        // Clearing first keeps a repeated call from adding a second set of paths. For "etc2" the
        // list ends as medium_etc2.bsb, medium_etc2.bsb.md5, simple_etc2.bsb, simple_etc2.bsb.md5,
        // shown here by file name only.
        downloadPaths.clear();

        String firstFilePath = compressionUrls[0];
        // The checksum is fetched from the asset's own URL with ".md5" appended, so the server has
        // to host it under that name.
        String firstMd5FilePath = firstFilePath + ".md5";
        downloadPaths.add(firstFilePath);
        downloadPaths.add(firstMd5FilePath);

        String secondFilePath = compressionUrls[1];
        String secondMd5FilePath = secondFilePath + ".md5";
        downloadPaths.add(secondFilePath);
        downloadPaths.add(secondMd5FilePath);

        downloadFiles();
    }

    /**
     * Removes every download entry, then deletes each path's file, its .md5 and its .valid marker,
     * empties both lists and dismisses the dialog. For an .md5 path the derived names gain a
     * second suffix, so they match none of the downloaded files.
     */
    private void cancelDownload()
    {
        // Gets called on download complete if md5 check fail
        downloadCancelledByUser = true;
        for (int i = 0; i < downloadIDs.size(); i++)
        {
            downloadManager.remove(downloadIDs.get(i));
        }
        downloadIDs.clear();

        // This is the directory downloadFiles writes into, because the destination subdirectory
        // given there is empty.
        String directory = requireActivity().getExternalFilesDir(null).toString();
        for (int j = 0; j < downloadPaths.size(); ++j)
        {
            String downloadFileName = getFileNameFromUrl(downloadPaths.get(j));
            String filePath = directory + "/" + downloadFileName;
            String md5FilePath = filePath + ".md5";
            String validatedFilePath = filePath + ".valid";
            UtilityFunctions.removeFile(filePath);
            UtilityFunctions.removeFile(md5FilePath);
            UtilityFunctions.removeFile(validatedFilePath);
        }
        downloadPaths.clear();
        this.dismiss();
    }

    // Get compression url for the selected compression format
    // Returns container filled with strings, one for each benchmarkfile
    private String[] getCompressionUrl(String compressionFormat)
    {
        String path[] = new String[2];
        switch (compressionFormat)
        {
            case "etc2":
                path[0] = "https://cdn.downloads.assets.example/v1.2/medium_etc2.bsb";
                path[1] = "https://cdn.downloads.assets.example/v1.2/simple_etc2.bsb";
                break;
            case "bc7" :
                path[0] = "https://cdn.downloads.assets.example/v1.2/medium_bc7.bsb";
                path[1] = "https://cdn.downloads.assets.example/v1.2/simple_bc7.bsb";
                break;
            case "astc":
                path[0] = "https://cdn.downloads.assets.example/v1.2/medium_astc.bsb";
                path[1] = "https://cdn.downloads.assets.example/v1.2/simple_astc.bsb";
                break;
            default:
                Log.println(Log.ERROR, "GpuBenchmark", "Invalid compression for downloading");
                break;
        }
        return path;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // catching it lets destruction finish.
        try
        {
            requireActivity().unregisterReceiver(onComplete);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last '/', so "a/b/medium_bc7.bsb" gives "medium_bc7.bsb". A
     * string without '/' comes back whole, because lastIndexOf returns -1 and the substring then
     * starts at 0. Only a trailing slash leaves the result empty and triggers the fallback name.
     */
    private String getFileNameFromUrl(String link)
    {
        String fileName = link.substring(link.lastIndexOf('/') + 1, link.length());
        if (fileName.isEmpty())
        {
            // this should never happen, not sure what to do
            fileName = "vulkan.pkg";
        }
        return fileName;
    }

    private void downloadFiles()
    {
        for (int i = 0; i < downloadPaths.size(); i++)
        {
            String currentDownloadPath = downloadPaths.get(i);
            Uri downloadUri = Uri.parse(currentDownloadPath);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Downloads may run over Wi-Fi or mobile data.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("GpuBenchmark benchmark assets");
            request.setDescription("Downloading benchmark files.");
            request.setVisibleInDownloadsUi(false);

            String downloadFileName = getFileNameFromUrl(currentDownloadPath);
            // The empty subdirectory puts the file directly in the external files directory under
            // the URL's file name. That is where cancelDownload and validateDownload look for it
            // later.
            request.setDestinationInExternalFilesDir(getActivity(), "", downloadFileName);
            long id = downloadManager.enqueue(request);
            // Added in loop order, which keeps each ID at the same index as its path.
            downloadIDs.add(id);
        }


        // The count lives in the receiver object and grows with every ACTION_DOWNLOAD_COMPLETE
        // broadcast, without checking the broadcast's download ID. With four IDs, the fourth
        // broadcast triggers validation.
        onComplete = new BroadcastReceiver()
        {
            int count = 0;
            @Override
            public void onReceive(Context ctx, Intent intent)
            {
                count++;
                if (count >= downloadIDs.size() && !downloadCancelledByUser)
                {
                    if (validateDownload())
                    {
                        // On success the completion alert is shown first, then the listener
                        // receives the format.
                        showDownloadCompleteDialog();
                        if(downloadCompletedListener != null)
                        {
                            Bundle args = requireArguments();
                            String compressionFormat = args.getString("compressionFormat");
                            downloadCompletedListener.onDownloadCompleted(compressionFormat);
                        }
                    }
                    else
                    {
                        retryDownload();
                    }
                }
            }
        };

        requireActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Started after enqueueing, so its snapshot of downloadIDs holds all four IDs.
        updateDownloadProgressBar();
    }

    private void updateDownloadProgressBar()
    {
        // Looked up here on the calling thread; afterwards the views are only touched through the
        // runnable posted to them.
        ProgressBar progressBar = downloaderView.findViewById(R.id.downloadProgressBar);
        TextView progressText = downloaderView.findViewById(R.id.downloadProgress);

        // Polls DownloadManager on a background thread. It stops when all rows report
        // STATUS_SUCCESSFUL, or when the query returns no rows because the entries were removed.
        // The IDs are copied here, as the UI thread clears the list while the thread runs.
        final long[] batchIDs = downloadIDs.stream().mapToLong(l -> l).toArray();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean downloading = true;
                while (downloading)
                {
                    DownloadManager.Query progressQuery = new DownloadManager.Query();
                    progressQuery.setFilterById(batchIDs);
                    Cursor cursor = downloadManager.query(progressQuery);
                    if (cursor.moveToFirst() && cursor.getCount() >= 1)
                    {
                        // Get current download statuses and update progressbar
                        int bytesDownloaded = 0;
                        int bytesTotal = 0;
                        // Starts true and is ANDed with each row's status, so a single row that is
                        // not yet STATUS_SUCCESSFUL keeps the loop polling.
                        boolean isDownloadComplete = true;

                        // The first row is read before the moveToNext loop, so every matching row
                        // is summed exactly once.
                        bytesDownloaded += cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        bytesTotal += cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                        isDownloadComplete &= status == DownloadManager.STATUS_SUCCESSFUL;

                        while (cursor.moveToNext())
                        {
                            // Adds the total bytes for all the benchmark files
                            bytesDownloaded += cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            bytesTotal += cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                            isDownloadComplete &= status == DownloadManager.STATUS_SUCCESSFUL;
                        }
                        // Multiplying by 100L makes the product a long, so it can't overflow int
                        // before the division. For example, 30,000,000 of 60,000,000 bytes gives
                        // 3,000,000,000 / 60,000,000 = 50.
                        final int downloadProgress = (int) (bytesDownloaded * 100L / bytesTotal);
                        // Views may only be touched on the UI thread. Posting through the view
                        // needs no activity, which this fragment loses once it is dismissed.
                        progressBar.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressBar.setProgress(downloadProgress);
                                progressText.setText(downloadProgress + "%");
                            }
                        });
                        // The cursor is closed in both branches before the next query.
                        cursor.close();

                        // If download complete stop update downloadprogressbar
                        if (isDownloadComplete)
                        {
                            downloading = false;
                        }
                    }
                    else
                    {
                        // No ongoing downloads, exit loop
                        cursor.close();
                        downloading = false;
                    }


                }
            }
        }).start();
    }

    /**
     * Checks each benchmark file against its .md5 companion. Every valid file gets a .valid
     * marker, and its download entry is removed while the file is kept. A failed file's entry is
     * removed with the file. The method returns false if any benchmark file fails. downloadIDs is
     * cleared in every case.
     */
    private boolean validateDownload()
    {
        BenchmarkFileValidator validator = BenchmarkFileValidator.getInstance();

        String externalDataPath = requireActivity().getExternalFilesDir(null).toString();
        boolean validated = true;

        for (int i = 0; i < downloadPaths.size(); i++)
        {
            // Rebuilt the same way downloadFiles named the file, so it points at what
            // DownloadManager wrote.
            String benchmarkFilePath = externalDataPath + "/" + getFileNameFromUrl(downloadPaths.get(i));
            String md5FilePath = benchmarkFilePath + ".md5";

            // Checksum paths pass without a check. An asset path passes only if the validator
            // matches it against the file of the same name with ".md5" appended, downloaded in the
            // same batch; for example, medium_etc2.bsb is checked against medium_etc2.bsb.md5.
            if (benchmarkFilePath.contains(".md5") || validator.isBenchmarkFileValid(benchmarkFilePath, md5FilePath))
            {
                if (!benchmarkFilePath.contains(".md5"))
                {
                    try
                    {
                        // Add .valid extension to downloaded bsb
                        // Used to send to device report what models has been checksumed
                        new File(benchmarkFilePath + ".valid").createNewFile();

                        // Move the file aside so removing the download entry does not delete it
                        File validatedFile = new File(benchmarkFilePath);
                        File originalFile = new File(benchmarkFilePath + ".temp");
                        validatedFile.renameTo(originalFile);
                        // Index i is valid here because downloadIDs and downloadPaths line up
                        // entry for entry.
                        downloadManager.remove(downloadIDs.get(i));
                        originalFile.renameTo(validatedFile);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Remove md5 hash
                    downloadManager.remove(downloadIDs.get(i));
                }

            }
            else
            {
                // The loop keeps going after a failure, so every remaining entry is still removed
                // before the list is cleared.
                downloadManager.remove(downloadIDs.get(i));
                validated = false;
            }
        }
        // validated containes boolean information if all downloaded data is validated or not
        downloadIDs.clear();
        return validated;
    }

    private void retryDownload()
    {
        // Deletes every download and file of this batch and dismisses the dialog, then shows a
        // failure alert; nothing is enqueued again.
        cancelDownload();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Download failed, please try again!");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dismiss();
                }
            }
        );
        builder.create();
        builder.show();
    }

    private void showDownloadCompleteDialog()
    {
        // The alert is built on the activity, so it stays on screen after this fragment dismisses
        // itself at the end of the method.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Download complete");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dismiss();
            }
        }
        );
        builder.create();
        builder.show();
        dismiss();
    }

}
