// Stand-in for SimpleRatingBar (com.aurelhubert.simpleratingbar), which is not served by any
// registry: a row of five stars (text, as the stand-in can't see the app's resources); touching
// star n sets the rating to n and calls the listener's onValueChanged(n).
package com.aurelhubert.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleRatingBar extends LinearLayout {

    public interface SimpleRatingBarListener {
        void onValueChanged(int rating);
    }

    int rating;
    SimpleRatingBarListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= 5; i++) {
            final int value = i;
            TextView star = new TextView(context);
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            star.setTextColor(0xFFFFB300);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(value);
                    if (listener != null)
                        listener.onValueChanged(value);
                }
            });
            addView(star);
        }
        setRating(0);
    }

    /** Shows the given number of filled stars, without calling the listener. */
    public void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < getChildCount(); i++)
            ((TextView) getChildAt(i)).setText(i < rating ? "\u2605" : "\u2606");
    }

    public void setListener(SimpleRatingBarListener listener) {
        this.listener = listener;
    }
}
