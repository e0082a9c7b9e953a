/*
 * Builds a dialog that offers a single choice between two graphics API labels, with the first
 * label preselected and a Close button.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class GraphicsApiSelection extends DialogFragment {
    /**
     * Order matters, because index 0 is the item passed as preselected to setSingleChoiceItems.
     */
    final CharSequence[] apis = {"Vulkan", "OpenGL"};

    public GraphicsApiSelection() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Graphics API");

        builder.setSingleChoiceItems(apis, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Back presses and taps outside the dialog don't dismiss it, so Close is the only way out.
        builder.setCancelable(false);

        return builder.create();
    }
}
