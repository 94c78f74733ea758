// Stand-in for Bigkoo's ConvenientBanner, not the library: the app only binds it from its layout
// and never fills it, so it is a plain empty view.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConvenientBanner extends LinearLayout {
    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
