// Stand-in for JustifiedTextView (com.uncopt.android.widget.text.justify), which is not served by
// any registry: a TextView that asks the platform to justify its text where it can (API 26+).
package com.uncopt.android.widget.text.justify;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context) {
        this(context, null);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }
}
