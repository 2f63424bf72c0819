/*
 * Shows a name in a small inflated view whose layout holds a text view; the name is set once from
 * the second constructor and never changed.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

public class SopaDeLetrasComponent extends RelativeLayout {

    private ImageView imagen;
    private TextView texto;
    private String nombre;

    /**
     * This constructor does not inflate the layout, so texto stays null and the row shows nothing.
     */
    public SopaDeLetrasComponent(Context context) {
        super(context);
    }

    public SopaDeLetrasComponent(Context context, String nombre) {
        super(context);
        this.nombre = nombre;
        inicializar();
    }

    private void inicializar(){
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.sopadeletrascomponent,this, true);

        texto = findViewById(R.id.texto);
        texto.setText(nombre);
    }
}
