/*
 * Text view that replaces its default typeface with a font bundled in the app's assets whenever it
 * is inflated from layout XML.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// A custom TextView class to change font to font/univia_pro_regular.otf
public class UniviaProRegularTextView extends AppCompatTextView {

    public UniviaProRegularTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The font is loaded from assets again for each new view, and createFromAsset throws if
        // the asset path is missing.
        final Typeface customFont = Typeface.createFromAsset(context.getAssets(), "font/univia_pro_regular.otf");
        setTypeface(customFont);
    }
}
