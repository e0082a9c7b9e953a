package com.selsario.basemarkgpu.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for XML layouts that loads the univia_pro_medium font from assets whenever one is
 * built, overriding any typeface set in the layout.
 */
public class UniviaProMediumTextView extends AppCompatTextView {

    public UniviaProMediumTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(),"font/univia_pro_medium.otf"));
    }
}
