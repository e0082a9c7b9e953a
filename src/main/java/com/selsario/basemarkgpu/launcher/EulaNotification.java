/*
 * Shows the license text in a dialog that back presses can't close; the caller's arguments must
 * contain a "MustAccept" boolean. When acceptance is required, OK creates an empty eula.txt in the
 * app's internal files directory as the record of acceptance, and cancel calls eulaNotAccepted on
 * the hosting activity, which must be a LauncherMainActivity. onDestroy finishes that activity
 * whenever eula.txt is missing, whatever the flag was, so closing the dialog before acceptance
 * also ends the activity.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.selsario.basemarkgpu.R;

import java.io.File;
import java.io.IOException;

public class EulaNotification extends DialogFragment
{
    /**
     * Callback for when the user declines the eula
     */
    public interface eulaNotAccepted
    {
        void eulaNotAccepted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.eula_dialog, container, false);
        Bundle args = getArguments();
        boolean mustAccept = args.getBoolean("MustAccept");

        // Without MustAccept the OK button only closes the dialog and writes nothing.
        view.findViewById(R.id.eulaOk).setOnClickListener(okView -> {
            if (mustAccept) {
                File eulaFile = new File(getActivity().getFilesDir(), "eula.txt");
                try {
                    eulaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dismiss();
        });

        view.findViewById(R.id.eulaCancel).setOnClickListener(cancelView -> {
            if (mustAccept) {
                ((LauncherMainActivity)getActivity()).eulaNotAccepted();
            }
            dismiss();
        });

        return view;
    }

    @Override
    public void onResume()
    {
        // Eula dialog fills the screen minus the activity margins
        int width = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int height = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        requireDialog().getWindow().setLayout(metrics.widthPixels - width, metrics.heightPixels - 2 * height);

        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses don't close the dialog, which leaves its two buttons as the only ways out.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onDestroy()
    {
        String privatePath = getActivity().getFilesDir().getAbsolutePath();
        File eulaFile = new File(privatePath, "eula.txt");
        if(!eulaFile.exists())
        {
            // Eula has not been accepted, shut down
            ((LauncherMainActivity)getActivity()).finish();
        }
        super.onDestroy();
    }
}
