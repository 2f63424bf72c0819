/*
 * Binds a list of Agenda sessions to RecyclerView rows. Each row shows a title, start and end
 * times as HH:mm, a star rating, a description, a location link, a nested speaker list and an
 * ask-question button. Rating changes and questions are sent as multipart POSTs through one shared
 * OkHttpClient. Their callbacks post dialogs or toasts back to the activity's UI thread. Because
 * rows are recycled, every listener and visibility state is set again on each bind.
 */
package beldedor.solutions.teva.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.simpleratingbar.SimpleRatingBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.LocationDetailActivity;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.model.SpeakerItem;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.ViewHolder> {
    /**
     * Held by reference: getItemCount and onBindViewHolder read it directly, so after changing it
     * the owner has to call a notify method for the rows to update.
     */
    private ArrayList<Agenda> datos;
    private Almacen almacen;
    /**
     * Used as the context, as the source of strings, to start activities, and as both arguments to
     * the dialog helpers in Utils.
     */
    private AgendaDetailActivity activity;
    /**
     * One client for every request from this adapter, so all calls share its connection pool and
     * threads.
     */
    private OkHttpClient cliente = new OkHttpClient();

    public AgendaAdapter(ArrayList<Agenda> datos, Almacen almacen, AgendaDetailActivity activity) {
        this.datos = datos;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Agenda agenda = datos.get(position);
        holder.title.setText(agenda.getTitle());
        // The theme color string comes from almacen; Color.parseColor throws
        // IllegalArgumentException if it is not a valid color.
        holder.title.setTextColor(Color.parseColor(almacen.getColor()));
        holder.timeIn.setText(obtenerHora(agenda.getStartDate()));
        holder.timeIn.setTextColor(Color.parseColor(almacen.getColor()));
        holder.timeOut.setText(obtenerHora(agenda.getEndDate()));
        holder.timeOut.setTextColor(Color.parseColor(almacen.getColor()));
        // A null value, the literal "null" or an empty string show zero stars. Otherwise the text
        // must be an integer, e.g. "4" gives four stars, and a non-numeric value throws
        // NumberFormatException during bind.
        if(agenda.getRating() == null || agenda.getRating().equals("null") || agenda.getRating().equals("")){
            holder.ratingBar.setRating(0);
        } else {
            holder.ratingBar.setRating(Integer.parseInt(agenda.getRating()));
        }
        // Replaced on every bind, so the callback posts the rating for the agenda now shown in
        // this recycled holder.
        holder.ratingBar.setListener(new SimpleRatingBar.SimpleRatingBarListener() {
            @Override
            public void onValueChanged(int rating) {
                // The bar updates at once, before the request. A failed request still leaves the
                // new value on screen.
                holder.ratingBar.setRating(rating);
                String urlRequest = HttpUrl.parse(almacen.getBaseUrl() + activity.getString(R.string.sendratingurl)).newBuilder().build().toString();
                // The form carries the agenda id, the new rate, the token and the device's model
                // and Android version. The token is also sent as a header.
                MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("aid", String.valueOf(agenda.getId()))
                        .addFormDataPart("rate", String.valueOf(rating))
                        .addFormDataPart("token", almacen.getToken())
                        .addFormDataPart("operatingsystem", "Android")
                        .addFormDataPart("mobilemodel", Utils.getDeviceName())
                        .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                        .build();
                Request request = new Request.Builder()
                        .addHeader("token", almacen.getToken())
                        .post(formBody)
                        .url(urlRequest)
                        .build();
                cliente.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A successful rating gives no feedback; only failures are reported. A
                        // body equal to the sessionexpired string opens the login dialog, and any
                        // other failure shows the generic error.
                        if(!response.isSuccessful()){
                            String result = response.body().string();
                            if(result.equals(activity.getString(R.string.sessionexpired))) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogLogin(activity,activity);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                                    }
                                });
                            }
                        }
                        // Closes on both paths. The error branch has already consumed the body
                        // with string().
                        response.close();
                    }
                });
            }
        });
        // The literal "null", in any case, means no description, and then subTitle is cleared.
        if(!agenda.getDescription().equalsIgnoreCase("null")){
            holder.subTitle.setText(agenda.getDescription());
        } else {
            holder.subTitle.setText("");
        }
        holder.location.setText(agenda.getLocationName());
        // A locationId of 0 means no location, so the click listener is removed.
        if(agenda.getLocationId() != 0){
            holder.location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent locationDetailIntent = new Intent(activity, LocationDetailActivity.class);
                    locationDetailIntent.putExtra("locationId", agenda.getLocationId());
                    activity.startActivity(locationDetailIntent);
                }
            });
        } else {
            // Clearing is needed because a recycled holder may still carry the listener set for an
            // earlier row.
            holder.location.setOnClickListener(null);
        }
        // A new layout manager and SpeakersAdapter are built on every bind, replacing those left
        // by the holder's previous row.
        holder.rView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        holder.rView.setLayoutManager(lm);
        SpeakersAdapter adapter = new SpeakersAdapter(getSpeakersList(agenda), activity, almacen);
        holder.rView.setAdapter(adapter);
        holder.askButton.setBackgroundColor(Color.parseColor(almacen.getColor()));
        holder.askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialog(agenda.getId());
            }
        });
        // Resetting to VISIBLE first makes a recycled row that was hidden earlier show again. The
        // button is then hidden when questions are off or, with questions on, when isShowButton is
        // false.
        holder.askButton.setVisibility(View.VISIBLE);
        if (!agenda.isQuestions()) {
            // onBindViewHolder already runs on the UI thread, so runOnUiThread executes this
            // immediately.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.askButton.setVisibility(View.GONE);
                }
            });
        } else {
            if (!agenda.isShowButton()) {
                holder.askButton.setVisibility(View.GONE);
            }
        }
        // The same reset-then-hide pattern for the stars, driven by isShowStars.
        holder.ratingBar.setVisibility(View.VISIBLE);
        if(!agenda.isShowStars()){
            holder.ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable question dialog for agenda aid, so only its two buttons close it. OK
     * dismisses the dialog first and then POSTs aid with the typed question, even when it is
     * empty, and the token as a header.
     */
    private void ShowDialog(int aid) {
        final Dialog customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        //deshabilito el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        //inflo mi propio layout
        customDialog.setContentView(R.layout.ask_question_layout);

        Button okButton = customDialog.findViewById(R.id.okbutton);
        Button cancelButton = customDialog.findViewById(R.id.cancelbutton);
        EditText question = customDialog.findViewById(R.id.question);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                String urlRequest = HttpUrl.parse(almacen.getBaseUrl() + activity.getString(R.string.sendquestionurl)).newBuilder().build().toString();
                MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("aid", String.valueOf(aid))
                        .addFormDataPart("question", question.getText().toString())
                        .build();
                Request request = new Request.Builder()
                        .addHeader("token", almacen.getToken())
                        .post(formBody)
                        .url(urlRequest)
                        .build();
                cliente.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure shows the generic error dialog, posted to the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Success shows the questionsent toast. Failure bodies are matched against
                        // sessionexpired in the same way as for ratings.
                        if (response.isSuccessful()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getString(R.string.questionsent), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            String result = response.body().string();
                            if(result.equals(activity.getString(R.string.sessionexpired))) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogLogin(activity,activity);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                                    }
                                });
                            }
                        }
                        response.close();
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Wraps the agenda's single set of speaker fields into a one-element list for SpeakersAdapter.
     * speakersId must be numeric, or Integer.parseInt throws NumberFormatException during bind.
     */
    private ArrayList<SpeakerItem> getSpeakersList(Agenda agenda) {
        ArrayList<SpeakerItem> speakers = new ArrayList<>();
        SpeakerItem item = new SpeakerItem();
        item.setName(agenda.getSpeakersName());
        item.setSubTitle(agenda.getSpeakersCompany());
        item.setImageUrl(agenda.getSpeakersImage());
        item.setId(Integer.parseInt(agenda.getSpeakersId()));
        speakers.add(item);
        return speakers;
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Looks up the row's views once per holder, so later binds reuse them without calling
     * findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView timeIn;
        private TextView timeOut;
        private SimpleRatingBar ratingBar;
        private JustifiedTextView subTitle;
        private TextView location;
        private RecyclerView rView;
        private Button askButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.eventtitle);
            timeIn = itemView.findViewById(R.id.timein);
            timeOut = itemView.findViewById(R.id.timeout);
            ratingBar = itemView.findViewById(R.id.ratingbar);
            subTitle = itemView.findViewById(R.id.eventsubtitle);
            location = itemView.findViewById(R.id.location);
            rView = itemView.findViewById(R.id.rview);
            askButton = itemView.findViewById(R.id.askbutton);
        }
    }

    /**
     * Gives "HH:mm" from a timestamp that starts with the pattern below; a fraction of a second
     * after it is not read. A parse failure returns "".
     */
    private String obtenerHora(String dateTime){
        // Stays empty when parsing fails, so the row then shows a blank time.
        String horaEvento = "";
        // A new formatter is made on each call. The default time zone applies both to parsing and
        // to reading the hour back from the calendar.
        SimpleDateFormat formatoDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = GregorianCalendar.getInstance();
        try {
            calendar.setTime(formatoDateTime.parse(dateTime));
            horaEvento = hourMinuteZero(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return horaEvento;
    }

    /**
     * Pads each part to two digits, e.g. (9, 5) gives "09:05" and (14, 30) gives "14:30". Values
     * of 10 and above are used as they are.
     */
    public static String hourMinuteZero(int hour, int minute) {
        String transformedHour, transformedMinute;
        transformedHour = hour >= 10 ? Integer.toString(hour) : String.format("0%s", Integer.toString(hour));
        transformedMinute = minute >= 10 ? Integer.toString(minute) : String.format("0%s", Integer.toString(minute));
        return transformedHour + ":" + transformedMinute;
    }
}
