package com.selsario.basemarkgpu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the native OpenGL ES benchmark engine, which is not part of this source. There is
 * no engine here: the activity reads none of the launcher's extras, writes no result file and
 * finishes at once with RESULT_CANCELED.
 */
public class NativeActivityGL extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
