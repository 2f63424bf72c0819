/*
 * Inflates image_text_view_component into a RelativeLayout and exposes only its text for change.
 * The icon comes from the layout and stays fixed.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * An icon followed by a text.
 */
public class ImageTextViewComponent extends RelativeLayout {

    private TextView texto;

    public ImageTextViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this view, which is why
        // findViewById on this finds texto.
        LayoutInflater.from(context).inflate(R.layout.image_text_view_component, this, true);
        texto = findViewById(R.id.texto);
    }

    /**
     * Only the text changes here. A call before inflation is impossible because the constructor
     * sets texto.
     */
    public void setText(String text) {
        texto.setText(text);
    }
}
