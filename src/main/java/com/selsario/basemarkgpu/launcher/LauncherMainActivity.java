/*
 * Main launcher activity. A side drawer menu with five entries swaps the fragment shown in
 * contentFrame. The activity also tracks which result file the result screens should display:
 * findLatestResult, hideLoadingScreen and changeSelectedResult set mResultToShow, and fragments
 * read it through getResultToShow. On start, it shows a must-accept EULA dialog whenever eula.txt
 * is absent from internal storage. It also queues asset downloads through the system
 * DownloadManager.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selsario.basemarkgpu.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class LauncherMainActivity extends AppCompatActivity implements ResultsHistory.ResultHistoryCallback, EulaNotification.eulaNotAccepted {
    /**
     * Menu labels; their indices are the positions that changeContentFrame switches on.
     */
    private ArrayList<String> listItems = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private DrawerLayout drawerLayout;
    /**
     * Saved in onSaveInstanceState and replayed in onCreate, so the same screen returns after the
     * activity is recreated.
     */
    private int currentContentFrame = 0;
    private String resultsFolder, mResultToShow;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_main);

        promptEula();

        // Must be set before changeContentFrame, because position 1 calls findLatestResult, which
        // lists this folder.
        resultsFolder = this.getExternalFilesDir(null).getAbsolutePath() + "/results/";

        if (savedInstanceState != null) {
            // Restore content frame
            changeContentFrame(savedInstanceState.getInt("contentFrame"));
        } else {
            // Default view is Tests
            changeContentFrame(0);
        }

        initializeMenu();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("contentFrame", currentContentFrame);
    }

    /**
     * Declining the dialog ends in eulaNotAccepted, which finishes the activity.
     */
    private void promptEula() {
        String eulaOutPath = this.getFilesDir().getAbsolutePath();
        String eulaFileName = "eula.txt";
        File eulaFile = new File(eulaOutPath, eulaFileName);
        if (!eulaFile.exists()) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("MustAccept", true);
            EulaNotification eulaDialog = new EulaNotification();
            eulaDialog.setArguments(arguments);
            eulaDialog.show(getSupportFragmentManager(), "EulaNotification");
        }
    }

    private void initializeMenu() {
        drawerLayout = findViewById(R.id.drawer_layout);
        ListView menuItems = findViewById(R.id.menu_items);

        // The adapter is attached while the list is still empty, so the notifyDataSetChanged call
        // after the items are added is what makes them appear.
        adapter = new MenuListAdapter(this,
                R.layout.menu_item_layout,
                listItems);

        menuItems.setAdapter(adapter);
        listItems.add("Tests");
        listItems.add("Results");
        listItems.add("Info");
        listItems.add("Download Content");
        listItems.add("Exit");

        menuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                changeContentFrame(position);
            }
        });
        adapter.notifyDataSetChanged();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the toolbar title and shows a menu icon in the home slot, which
        // onOptionsItemSelected turns into opening the drawer.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.menu_open);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Backpress relevant only for tests view
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment instanceof TestsFragment) {
            TestsFragment tests = (TestsFragment) fragment;
            if (tests.currentPage() == 0) {
                finish();
            } else {
                tests.scrollToFirstPage();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each position creates a fresh fragment, except 4, which finishes the activity. The
     * fragment's class name serves as its back stack tag. If an entry with that tag exists,
     * popBackStackImmediate with flag 0 pops back to it and the new instance is dropped. Otherwise
     * the new fragment replaces contentFrame and is pushed under that tag. For example, going
     * Tests, then Info, then Tests pops Info and shows the original Tests fragment.
     */
    public void changeContentFrame(int itemPosition) {
        Fragment fr = null;

        FragmentManager manager = getSupportFragmentManager();

        switch (itemPosition){
            case 0:
                // Tests
                fr = new TestsFragment();
                break;
            case 1:
                // Results
                findLatestResult();
                fr = new ResultsFragment();
                break;
            case 2:
                // Info
                fr = new InfoFragment();
                break;
            case 3:
                // Download Content
                fr = new DownloadContentFragment();
                break;
            case 4:
                // Exit
                finish();
                break;
            default:
                break;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        if (itemPosition != 5) {
            currentContentFrame = itemPosition;
        }

        if (manager.getBackStackEntryCount() == 1 && fr instanceof TestsFragment) {
            // Only close the drawer when Tests is requested with a single back stack entry
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (fr != null) {
            final String BACK_STACK_ROOT_TAG = fr.getClass().getName();
            boolean fragmentPopped = manager.popBackStackImmediate (BACK_STACK_ROOT_TAG, 0);
            if (!fragmentPopped) {
                FragmentTransaction transaction = manager.beginTransaction().replace(R.id.contentFrame, fr).addToBackStack(BACK_STACK_ROOT_TAG);
                transaction.commit();
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * This replace is not added to the back stack.
     */
    public void showLoadingScreen() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.contentFrame, new LoadingScreenFragment()).commit();
    }

    /**
     * The path is stored before ResultsFragment is created, so its screens can read it through
     * getResultToShow.
     */
    public void hideLoadingScreen(String resultPath) {
        mResultToShow = resultPath;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.contentFrame, new ResultsFragment()).commit();
    }

    public void showResults() {
        changeContentFrame(1);
    }

    public String getResultToShow() {
        return mResultToShow;
    }

    /**
     * If validateResultUpload rejects the newest file, the file is deleted, the path is set to
     * empty, and an error dialog is shown. If no JSON file exists, the lookup returns null, and
     * the NullPointerException from exists() is caught, leaving the previous path in place.
     */
    private void findLatestResult() {
        File latestModifiedFile = findLatestModifiedResultFile(resultsFolder);
        try {
            if (latestModifiedFile.exists()) {
                if (!UtilityFunctions.validateResultUpload(latestModifiedFile)) {
                    // Invalid upload
                    latestModifiedFile.delete();
                    mResultToShow = "";

                    ErrorDialog.newInstance(R.string.upload_failed_error)
                            .show(getSupportFragmentManager(), "ErrorDialog");

                    return;
                }
                mResultToShow = latestModifiedFile.toString();
            }
        } catch (NullPointerException nx) {
            nx.printStackTrace();
        }
    }

    /**
     * Picks the regular file with the latest lastModified whose name ends in .json, checking the
     * text from the last dot onward. For example, a.json at 100 and b.json at 200 gives b.json.
     * listFiles returns null for a missing folder, so the result is then null, as it is when
     * nothing matches.
     */
    private File findLatestModifiedResultFile(String resultsFolder) {
        File file = null;

        File folder = new File(resultsFolder);
        File[] files = folder.listFiles(new FileFilter() {
            @Override public boolean accept(File file) {
                return file.isFile(); } });

        // Starting at Long.MIN_VALUE means the first file's timestamp always wins the first
        // comparison.
        long lastMod = Long.MIN_VALUE;

        if (files != null) {
            for (File f : files) {
                if (f.lastModified() > lastMod && f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".")).equals(".json")) {
                    file = f;
                    lastMod = f.lastModified();
                }
            }
        }
        return file;
    }

    /**
     * Builds the full path from the bare file name under the results folder, then selects the
     * first tab of resultsTabLayout.
     */
    @Override
    public void changeSelectedResult(String resultName) {
        String resultFolder = this.getExternalFilesDir(null).getAbsolutePath() + "/results/";
        mResultToShow = resultFolder + resultName;
        TabLayout resultsTabLayout = findViewById(R.id.resultsTabLayout);
        resultsTabLayout.getTabAt(0).select();
    }

    @Override
    public void eulaNotAccepted() {
        finish();
    }

    /**
     * The download runs only over mobile data or Wi-Fi and never while roaming, stays hidden from
     * the downloads UI, and is saved in the app's external files root under the URL's last path
     * segment. For example, a URL ending in /pack.zip is saved as pack.zip.
     */
    public void downloadBenchmarkFile(String urlString) {
        Uri uri = Uri.parse(urlString);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setTitle("Downloading Assets");
        request.setDescription("Downloading assets");
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalFilesDir(this, null, uri.getLastPathSegment());
        downloadManager.enqueue(request);
    }
}
