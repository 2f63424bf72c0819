/*
 * Builds a list row from a question, its answer and a user name passed to the constructor,
 * inflating a layout and filling its text views and header colours. Toggling the row's switch
 * sends a request carrying the session token, the current event id and the question id as headers.
 * The response arrives on a background thread, so any dialog is posted back to the owning
 * activity's UI thread. Everything shown comes from the constructor arguments, and the row does
 * not update its texts or switch after a request.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.StatisticsActivity;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Row view showing one question, its answer and the user who asked it, with a switch that has the
 * server flip the question on or off whenever it is toggled.
 */
public class QuestionAnswerComponent extends RelativeLayout {

    private Context ctx;
    private String question;
    private String answer;
    private String user;
    private Almacen almacen;
    private int questionId;
    private boolean active;
    /**
     * Used both to post work onto the UI thread from the network callbacks and as the owner of the
     * dialogs shown there.
     */
    private StatisticsActivity activity;

    private TextView questionHeader;
    private TextView answerHeader;
    private TextView questionTV;
    private TextView answerTV;
    private ImageTextViewComponent imageTvComponent;
    private SwitchCompat enableDisable;


    public QuestionAnswerComponent(Context context, String question, String answer , String user, Almacen almacen, int questionId, boolean active, StatisticsActivity activity) {
        super(context);
        this.ctx = context;
        this.question = question;
        this.answer = answer;
        this.user = user;
        this.almacen = almacen;
        this.questionId = questionId;
        this.active = active;
        this.activity = activity;

        // Runs after every field is set, because inflation reads question, answer, user and
        // active.
        inicializar();
    }



    private void inicializar(){
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view with true makes the inflated children direct descendants, so the
        // findViewById calls below search this row.
        li.inflate(R.layout.question_answer_layout,this, true);

        enableDisable = findViewById(R.id.enabled);
        // The checked state is set before the listener is attached, so showing the initial state
        // sends no request; only a later toggle does.
        enableDisable.setChecked(active);
        enableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new checked value is passed along, but only the question id reaches the
                // request.
                ChangeQuestionState(questionId, isChecked);
            }
        });

        questionHeader = findViewById(R.id.q);
        answerHeader = findViewById(R.id.r);
        questionTV = findViewById(R.id.question);
        answerTV = findViewById(R.id.answer);
        imageTvComponent = findViewById(R.id.itvc);
        questionTV.setText(question);
        answerTV.setText(answer);
        imageTvComponent.setText(user);

        questionHeader.setBackgroundColor(ctx.getColor(R.color.questioncolor));
        answerHeader.setBackgroundColor(ctx.getColor(R.color.answercolor));
    }

    /**
     * The question id goes in "aid" and the server flips that question's state, so the new state
     * is not sent. The URL is the base URL joined with the configured path.
     */
    private void ChangeQuestionState(int questionId, boolean active){
        // A new client is created for each toggle, so requests share no connection pool.
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + ctx.getString(R.string.changequestionstate)).newBuilder();
        String url = urlBuilder.build().toString();

        Request request;
        request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("aid", String.valueOf(questionId))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        // enqueue returns at once; the callbacks run later on a worker thread, not the UI thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Covers failures with no HTTP response at all, such as an unreachable host, and
                // shows the generic request error.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status is checked. A response whose text
                // contains the session-expired string opens the login dialog. Any other success
                // shows nothing.
                String body = response.body().string();
                if (response.isSuccessful() || body.contains(ctx.getString(R.string.sessionexpired))) {
                    if (body.contains(ctx.getString(R.string.sessionexpired))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ctx, activity);
                            }
                        });
                    }
                } else {
                    // A non-success status whose body lacks the session-expired text shows the
                    // generic request error.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                        }
                    });
                }
            }
        });
    }

}
