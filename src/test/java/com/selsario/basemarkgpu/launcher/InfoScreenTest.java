/*
 * Opens the info screen from the menu of a launcher whose EULA is accepted, and checks its three
 * tabs. It checks the tab titles, the hardware page's model, OS, memory and GPU texts, the About
 * page reopening the EULA, and the FAQ list's size and its keeping only one answer open. setUp
 * starts a new activity for each test.
 */
package com.selsario.basemarkgpu.launcher;

import static com.selsario.basemarkgpu.launcher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selsario.basemarkgpu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
    private LauncherMainActivity activity;

    @Before
    public void setUp() {
        activity = startAccepted();
    }

    /**
     * Reads the text of a TextView inside a page that has already been created.
     */
    private String text(androidx.fragment.app.Fragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void infoOpensWithItsThreeTabsAndTheDevicesHardware() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 * 1024^3 bytes, which HardwareInfo divides by 1024 * 1024 to give "3072 MB". The long
        // literal 3L keeps the product from overflowing int, and it is set before the screen opens
        // so the page reads it.
        memory.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        openMenu(activity, 2);
        TabLayout tabs = content(activity).requireView().findViewById(R.id.infoTabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("ABOUT", tabs.getTabAt(0).getText());
        assertEquals("Hardware Info", tabs.getTabAt(1).getText());
        assertEquals("FAQ", tabs.getTabAt(2).getText());

        HardwareInfoFragment hardware = page(activity, R.id.infoPager, 1, HardwareInfoFragment.class);
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(hardware, R.id.modelInfoText));
        assertEquals("Android " + Build.VERSION.RELEASE, text(hardware, R.id.osInfoText));
        assertEquals("3072 MB", text(hardware, R.id.ramInfoText));
        // Under Robolectric no renderer name comes back, so the page shows the string for a value
        // that is not available.
        assertEquals(activity.getString(R.string.value_not_available), text(hardware, R.id.gpuInfoText));
    }

    @Test
    public void aboutShowsTheEulaAgainWithoutClosingTheApp() {
        openMenu(activity, 2);
        AboutFragment about = page(activity, R.id.infoPager, 0, AboutFragment.class);
        about.requireView().findViewById(R.id.endUserLicenseAgreement).performClick();
        idle();

        // Declining here closes only the dialog. On first start the same button finishes the app,
        // as LauncherStartTest shows.
        clickInDialog(activity, "EulaNotification", R.id.eulaCancel);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EulaNotification"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void faqListsSixQuestionsAndKeepsOneOpen() {
        openMenu(activity, 2);
        FrequentlyAskedQuestions faq = page(activity, R.id.infoPager, 2, FrequentlyAskedQuestions.class);
        ExpandableListView list = faq.requireView().findViewById(R.id.faqExpandableListView);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());

        // Expanding group 3 collapses group 0, so at most one answer is open at a time.
        list.expandGroup(0);
        list.expandGroup(3);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(3));
    }
}
