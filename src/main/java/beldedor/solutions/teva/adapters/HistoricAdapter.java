/*
 * Fills a RecyclerView with rally games, giving each one of four row layouts: a typed answer, a
 * four-option choice, a playing video, or a prompt to record a video. getItemViewType picks the
 * layout code from the game's type string and video path, and onCreateViewHolder inflates the
 * matching holder. onBindViewHolder then switches on the same type string to fill that holder.
 * Text and select rows send the answer with OkHttp to one of two endpoints chosen by rallyType. On
 * success they disable the button and show a dialog on the UI thread. The record prompt stores the
 * game id in almacen and starts video capture for a result.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.RallyModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HistoricAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    // View type last computed by getItemViewType
    private int type;
    /**
     * Kept as given, so positions and size always follow the caller's list. Edits the caller makes
     * show up at the next bind once the adapter is notified.
     */
    private ArrayList<RallyModel> listaJuegos;
    /**
     * Supplies the base URL, token and event id for every post, and receives the game id before
     * video capture starts.
     */
    private Almacen almacen;
    /**
     * Used for string resources such as the image base URL and post paths, and as the Glide
     * context.
     */
    private Context ctx;
    /**
     * 0 selects the taparallypost path and the generic "game sent" dialog. Any other value selects
     * taparallypost2 and the per-position prize messages.
     */
    private int rallyType;
    /**
     * Needed to get back to the main thread from OkHttp callbacks, to own the result dialogs, and
     * to start the capture activity.
     */
    private Activity activity;
    /**
     * Request code passed to startActivityForResult by the record button, so the activity can tell
     * the capture result apart when it comes back.
     */
    static final int REQUEST_VIDEO_CAPTURED = 1;

    /**
     * Only stores the references; nothing is loaded or posted until rows are bound.
     */
    public HistoricAdapter(ArrayList<RallyModel> listaJuegos, Almacen almacen, Context ctx,int rallyType, Activity activity) {
        this.listaJuegos = listaJuegos;
        this.almacen = almacen;
        this.ctx = ctx;
        this.rallyType = rallyType;
        this.activity = activity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        View v;
        RecyclerView.ViewHolder viewHolder = null;
        switch (i){
            case 0:
                v =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_dialog_layout, viewGroup, false);
                viewHolder = new ViewHolder0(v);
                break;
            case 1:
                v  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_game_layout, viewGroup, false);
                viewHolder = new ViewHolder1(v);
                break;
            case 2:
                v  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_game_layout, viewGroup, false);
                viewHolder = new ViewHolder2(v);
                break;
            case 3:
                v  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_game_layout_unanswered, viewGroup, false);
                viewHolder = new ViewHolder3(v);
                break;
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i){
        // Captured by the listeners below and later compared with getAdapterPosition. A late
        // server reply then touches the button only if the holder still shows the game it was
        // bound to.
        final int position = i;
        switch (listaJuegos.get(position).getType()){
            case "text":
                final ViewHolder0 holder0 = (ViewHolder0) viewHolder;
                final RallyModel modelo = listaJuegos.get(position);
                // The image address is the baseurl resource, a slash and the model path. For
                // example, base B and path p/x.png give B/p/x.png.
                Uri uri = Uri.parse(ctx.getString(R.string.baseurl)+"/"+modelo.getPath());
                Log.i("Rally","Imagen: "+ctx.getString(R.string.baseurl)+"/"+modelo.getPath());
                Glide.with(ctx).load(uri).into(holder0.imagen);
                // Overwrites whatever text a recycled holder still showed, so each row starts from
                // the stored response.
                holder0.respuesta.setText(modelo.getResponse());
                // Inactive games can be viewed but not resubmitted. Both states are set because a
                // recycled holder may still carry the state of another item.
                if(!modelo.isActive()){
                    holder0.button.setEnabled(false);
                }else{
                    holder0.button.setEnabled(true);
                }
                // Set again on every bind, replacing the previous listener, so a click always
                // posts for the game bound last.
                holder0.button.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        OkHttpClient client = new OkHttpClient();
                        HttpUrl.Builder urlBuilder;
                        if(rallyType == 0){
                            // HttpUrl.parse returns null for a string that is not a well-formed
                            // http or https URL. The stored base URL and the path resource must
                            // therefore join into one full URL.
                            urlBuilder = HttpUrl.parse(almacen.getBaseUrl()+ctx.getString(R.string.taparallypost)).newBuilder();
                        }else{
                            urlBuilder = HttpUrl.parse(almacen.getBaseUrl()+ctx.getString(R.string.taparallypost2)).newBuilder();
                        }
                        // No query parameters are added; the builder only normalises the joined
                        // URL.
                        String url = urlBuilder.build().toString();
                        // The form body carries only device details. The game, the session and the
                        // answer itself travel as request headers.
                        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("operatingsystem","Android")
                                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()));
                        RequestBody body = requestBuilder.build();
                        // The typed answer is read from the EditText when the button is clicked,
                        // not when the row is bound. A header carries printable ASCII only, so
                        // '%', line breaks and non-ASCII letters go %-encoded as UTF-8.
                        client.newCall(new Request.Builder().post(body).addHeader("gameId",String.valueOf(modelo.getGameId())).addHeader("token", almacen.getToken()).addHeader("eid", String.valueOf(almacen.getIdEvento())).addHeader("gameType", "text").addHeader("response", Utils.headerValue(holder0.respuesta.getText().toString())).url(url).build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.i("Rally", "onFailure post");
                            }
                            // OkHttp runs this on a background thread, which is why the view and
                            // dialog work below goes through runOnUiThread.
                            @Override public void onResponse(Call call, final Response response) throws IOException {
                                if (!response.isSuccessful()) {
                                    Log.i("Rally","Not succesful post");
                                } else{
                                    Log.i("Rally", "Succesful post");
                                    // The button is disabled only after the server accepts the
                                    // answer, so a rejected post can be retried, and only while the
                                    // holder still shows this game.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run(){
                                            if(holder0.getAdapterPosition() == position){
                                                holder0.button.setEnabled(false);
                                            }
                                            // With rallyType 0, every accepted answer shows the
                                            // same "game sent" text.
                                            if(rallyType == 0){
                                                Utils.ShowAlertDialogClose(ctx.getString(R.string.gamesent),activity,activity);
                                            }else{
                                                // The prize text depends on the game's position, 1
                                                // to 5. For example, position 3 gives the third
                                                // message. Any other position keeps the empty
                                                // string, and an empty dialog is still shown.
                                                String mensaje = "";
                                                if (modelo.getGamePosition() == 1) {
                                                    mensaje = "That's right! \n You have won the 'Santa Ana' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(modelo.getGamePosition() == 2){
                                                    mensaje = "That's right! \n You have won the 'Lhardy' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(modelo.getGamePosition() == 3){
                                                    mensaje = "That's right! \n You have won the 'Museo Chicote' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(modelo.getGamePosition() == 4){
                                                    mensaje = "That's right! \n You have won the 'Horcher' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(modelo.getGamePosition() == 5){
                                                    mensaje = "That's right! \n You have won the 'La Parra' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                }
                                                Utils.ShowAlertDialogClose(mensaje,activity,activity);
                                            }

                                        }
                                    });
                                }
                                // Closed on both paths so the connection is released whether or
                                // not the post succeeded.
                                response.close();
                            }
                        });
                    }
                });
                break;
            case "select":
                final ViewHolder1 holder1 = (ViewHolder1) viewHolder;
                // Fetched once at bind, so the listener and callbacks below keep this game even if
                // the row is later recycled.
                final RallyModel model1 = listaJuegos.get(position);
                Uri uri1 = Uri.parse(ctx.getString(R.string.baseurl)+"/"+model1.getPath());
                Glide.with(ctx).load(uri1).into(holder1.imagen);
                holder1.radio1.setText(model1.getAnswer1());
                holder1.radio2.setText(model1.getAnswer2());
                holder1.radio3.setText(model1.getAnswer3());
                holder1.radio4.setText(model1.getAnswer4());
                // The stored response is matched against the literal labels "Answer1" to
                // "Answer4", to which the server turns the answer text a click sends. Any other
                // value, such as "", leaves no radio checked.
                switch (model1.getResponse()){
                    case "":
                    default:
                        holder1.rg.clearCheck();
                        break;
                    case "Answer1":
                        holder1.radio1.setChecked(true);
                        break;
                    case "Answer2":
                        holder1.radio2.setChecked(true);
                        break;
                    case "Answer3":
                        holder1.radio3.setChecked(true);
                        break;
                    case "Answer4":
                        holder1.radio4.setChecked(true);
                        break;
                }
                // Inactive games lock the radio buttons as well as the send button. Both branches
                // set every view because recycled holders keep their old enabled state.
                if(!model1.isActive()){
                    holder1.button.setEnabled(false);
                    holder1.radio1.setEnabled(false);
                    holder1.radio2.setEnabled(false);
                    holder1.radio3.setEnabled(false);
                    holder1.radio4.setEnabled(false);
                }else{
                    holder1.button.setEnabled(true);
                    holder1.radio1.setEnabled(true);
                    holder1.radio2.setEnabled(true);
                    holder1.radio3.setEnabled(true);
                    holder1.radio4.setEnabled(true);
                }
                holder1.button.setOnClickListener(new View.OnClickListener(){
                    // This is a field of the listener, so it keeps its value between clicks. When
                    // no radio button is checked, the value from the previous click is sent again,
                    // and before any choice nothing is sent.
                    String respuesta;
                    @Override
                    public void onClick(View v){
                        // getCheckedRadioButtonId returns -1 when nothing is checked, so none of
                        // the four branches runs and respuesta keeps its earlier value.
                        if(holder1.rg.getCheckedRadioButtonId() == R.id.radio_1){
                            respuesta = model1.getAnswer1();
                        }
                        else if(holder1.rg.getCheckedRadioButtonId() == R.id.radio_2){
                            respuesta = model1.getAnswer2();
                        }
                        else if(holder1.rg.getCheckedRadioButtonId() == R.id.radio_3){
                            respuesta = model1.getAnswer3();
                        }
                        else if(holder1.rg.getCheckedRadioButtonId() == R.id.radio_4){
                            respuesta = model1.getAnswer4();
                        }
                        // Stops before any client or request is built, so a click with no choice
                        // ever made sends nothing.
                        if(respuesta == null){
                            return;
                        }
                        OkHttpClient client = new OkHttpClient();
                        HttpUrl.Builder urlBuilder;
                        if(rallyType == 0){
                            urlBuilder = HttpUrl.parse(almacen.getBaseUrl()+ctx.getString(R.string.taparallypost)).newBuilder();
                        }else{
                            urlBuilder = HttpUrl.parse(almacen.getBaseUrl()+ctx.getString(R.string.taparallypost2)).newBuilder();
                        }
                        String url = urlBuilder.build().toString();
                        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("operatingsystem","Android")
                                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()));
                        RequestBody body = requestBuilder.build();
                        // The full answer text of the chosen option is sent, not its "AnswerN"
                        // label.
                        client.newCall(new Request.Builder().post(body).addHeader("gameId",String.valueOf(model1.getGameId())).addHeader("token", almacen.getToken()).addHeader("eid", String.valueOf(almacen.getIdEvento())).addHeader("gameType", "select").addHeader("response", Utils.headerValue(respuesta)).url(url).build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.i("Rally", "onFailure post");
                            }
                            @Override public void onResponse(Call call, final Response response) throws IOException {
                                if (!response.isSuccessful()) {
                                    Log.i("Rally","Not succesful post");
                                    // Reading the body consumes it. The response is still closed
                                    // afterwards, on the shared line below.
                                    Log.i("Rally",response.body().string());
                                } else{
                                    Log.i("Rally", "Succesful post");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run(){
                                            // Same position guard as the text row: a holder
                                            // rebound to another game keeps its own button state.
                                            if(holder1.getAdapterPosition() == position){
                                                holder1.button.setEnabled(false);
                                            }
                                            if(rallyType == 0){
                                                Utils.ShowAlertDialogClose(ctx.getString(R.string.gamesent),activity,activity);
                                            }else{
                                                String mensaje = "";
                                                if (model1.getGamePosition() == 1) {
                                                    mensaje = "That's right! \n You have won the 'Santa Ana' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(model1.getGamePosition() == 2){
                                                    mensaje = "That's right! \n You have won the 'Lhardy' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(model1.getGamePosition() == 3){
                                                    mensaje = "That's right! \n You have won the 'Museo Chicote' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(model1.getGamePosition() == 4){
                                                    mensaje = "That's right! \n You have won the 'Horcher' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                } else if(model1.getGamePosition() == 5){
                                                    mensaje = "That's right! \n You have won the 'La Parra' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
                                                }
                                                Utils.ShowAlertDialogClose(mensaje,activity,activity);
                                            }

                                        }
                                    });
                                }
                                response.close();
                            }
                        });
                    }
                });
                break;
            case "media":
                // Picks the holder class from the view type the holder was created for.
                if(viewHolder.getItemViewType() == 2) {
                    // onBindViewHolder already runs on the main thread, and runOnUiThread runs the
                    // task at once when called there. The binding therefore still happens during
                    // this call.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            final ViewHolder2 holder2 = (ViewHolder2) viewHolder;
                            final RallyModel model2 = listaJuegos.get(position);
                            Uri uri2 = Uri.parse(ctx.getString(R.string.baseurl)+"/"+model2.getPath());
                            Glide.with(ctx).load(uri2).into(holder2.imagen);
                            // The video path is used as a complete URI, unlike the image path,
                            // which is joined to the base URL.
                            holder2.videoView.setVideoURI(Uri.parse(model2.getVideoPath()));
                            holder2.videoView.requestFocus();
                            // Playback starts as soon as the row is bound, so each video row that
                            // scrolls into view starts playing.
                            holder2.videoView.start();
                        }
                    });
                }
                else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            final ViewHolder3 holder3 = (ViewHolder3) viewHolder;
                            final RallyModel model2 = listaJuegos.get(position);
                            Uri uri2 = Uri.parse(ctx.getString(R.string.baseurl)+"/"+model2.getPath());
                            Glide.with(ctx).load(uri2).into(holder3.imagen);
                            // The record button follows the game's active flag and is reset both
                            // ways for recycled holders.
                            if(!model2.isActive()){
                                holder3.button.setEnabled(false);
                            }else{
                                holder3.button.setEnabled(true);
                            }
                            holder3.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Stored before the camera opens because the capture intent
                                    // carries no game id. The id must outlive this click to be
                                    // matched with the recorded video.
                                    almacen.setGameId(model2.getGameId());
                                    Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    // Asks the capture app for high quality; MediaStore defines 1
                                    // as high and 0 as low.
                                    i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    activity.startActivityForResult(i, REQUEST_VIDEO_CAPTURED);
                                }
                            });

                        }
                    });
                }

                break;
        }
    }
    @Override
    public int getItemCount(){
        Log.i("Rally","En el adapter, tenemos "+listaJuegos.size()+" items");
        return listaJuegos.size();
    }
    /**
     * Maps each item to a layout: "text" is 0, "select" is 1, and "media" is 2 or 3 depending on
     * its video path. It also records the result in type.
     */
    @Override
    public int getItemViewType(int position) {
        switch (listaJuegos.get(position).getType()){
            case "text":
                type=0;
                return 0;
            case "select":
                type=1;
                return 1;
            case "media":
                // Only an empty path picks the record layout. Any non-empty path picks the player,
                // and getVideoPath must not return null for a media item.
                if(listaJuegos.get(position).getVideoPath().equalsIgnoreCase("")){
                    type=3;
                    return 3;
                }else{
                    type=2;
                    return 2;
                }
            default:
                // Leaves the type field unchanged and yields a code no branch of
                // onCreateViewHolder handles.
                return -1;
        }

    }

    /**
     * Holder for the text row. It looks up its views once, and the adapter reads the private
     * fields directly because the class is inner.
     */
    public class ViewHolder0 extends RecyclerView.ViewHolder{
        private ImageView imagen;
        private EditText respuesta;
        private Button button;

        public ViewHolder0(View v) {
            super(v);
            // The image view id here is background, while the other holders use imagen. Each id
            // must exist in its own layout or the lookup gives null.
            imagen = (ImageView) v.findViewById(R.id.background);
            respuesta = (EditText) v.findViewById(R.id.respuesta);
            button = (Button) v.findViewById(R.id.button);
        }
    }
    /**
     * Holder for the select row. Its four radio buttons sit in one group, so checking one unchecks
     * the others.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder{
        private RadioButton radio1;
        private RadioButton radio2;
        private RadioButton radio3;
        private RadioButton radio4;
        private Button button;
        private ImageView imagen;
        private RadioGroup rg;

        public ViewHolder1(View v) {
            super(v);
            radio1 = (RadioButton) v.findViewById(R.id.radio_1);
            radio2 = (RadioButton) v.findViewById(R.id.radio_2);
            radio3 = (RadioButton) v.findViewById(R.id.radio_3);
            radio4 = (RadioButton) v.findViewById(R.id.radio_4);
            button = (Button) v.findViewById(R.id.button);
            imagen = (ImageView) v.findViewById(R.id.imagen);
            // The group is what the click listener reads to find the chosen option.
            rg = (RadioGroup) v.findViewById(R.id.rg);
        }
    }
    /**
     * Holder for a media game that already has a video. It shows the image and plays the video.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder{
        private ImageView imagen;
        private VideoView videoView;
        public ViewHolder2(View v){
            super(v);
            imagen = (ImageView) v.findViewById(R.id.imagen);
            videoView = (VideoView) v.findViewById(R.id.videoview);
        }
    }
    /**
     * Holder for a media game with no video yet. It offers only the record button.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder{
        private ImageView imagen;
        private ImageButton button;
        public ViewHolder3(View v){
            super(v);
            imagen = (ImageView) v.findViewById(R.id.imagen);
            // An ImageButton, unlike the plain Button of the text and select rows, so the cast
            // must match the recordbutton view in the layout.
            button = (ImageButton) v.findViewById(R.id.recordbutton);
        }
    }
}
