/*
 * Fetches every question for the cid extra and appends one QuestionAnswerComponent per entry, in
 * server order. Each component receives the question, answer, user, id and active flag, together
 * with Almacen and this activity. Loading happens once, in onCreate.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.QuestionAnswerComponent;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For role 1: every question of the activity in the cid extra, each with a switch that turns it on
 * or off for the attendees.
 */
public class StatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions_layout);
        Utils.setToolbar(this, getString(R.string.questions));

        final Almacen almacen = (Almacen) getApplication();
        final LinearLayout container = findViewById(R.id.container);
        Utils.getData(this, getString(R.string.getquestionsurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Unlike the attendees' list, no entry is filtered out by its active flag
                    // here; the flag is passed to the component instead.
                    container.addView(new QuestionAnswerComponent(StatisticsActivity.this, object.getString("question"),
                            object.getString("answer"), object.getString("user"), almacen, object.getInt("id"),
                            object.getBoolean("active"), StatisticsActivity.this));
                }
            }
        }, "cid", getIntent().getStringExtra("cid"));
    }
}
