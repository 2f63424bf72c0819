/*
 * Binds a list of Document items to rows showing their title and description. A tap starts an
 * ACTION_VIEW intent for the file's address: Almacen's base url, a slash, then the document's file
 * path. The list is held by reference, not copied, so its size when getItemCount is called decides
 * the row count. The intent is started through the activity passed in, and the system picks which
 * app handles it.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Document;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Lists the event's documents. Tapping one opens its file for viewing.
 */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {
    private ArrayList<Document> documentos;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;

    public DocumentsAdapter(ArrayList<Document> documentos, Context ctx, Almacen almacen, Activity activity) {
        this.documentos = documentos;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so that the click listener captures the document bound at this position.
        final Document documento = documentos.get(position);
        holder.title.setText(documento.getTitle());
        holder.description.setText(documento.getDesc());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(almacen.getBaseUrl() + "/" + documento.getFile()));
                // Started through the stored activity, not the item view's context.
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return documentos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }
    }
}
