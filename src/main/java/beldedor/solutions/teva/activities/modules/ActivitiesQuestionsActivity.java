/*
 * Fetches the questions for the cid extra once, in onCreate, and appends one inflated item per
 * entry whose active flag is true. Each item shows that entry's question and answer, in server
 * order. Inactive entries get no view at all, and nothing refreshes after the first load.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questions of the activity in the cid extra that are turned on, with their answers.
 */
public class ActivitiesQuestionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions_layout);
        Utils.setToolbar(this, getString(R.string.questions));

        final LinearLayout container = findViewById(R.id.container);
        Utils.getData(this, getString(R.string.getquestionsurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Every entry needs the active key; if it is missing, getBoolean throws and
                    // the rest of the loop is skipped.
                    if (object.getBoolean("active")) {
                        // Inflated with the container as parent only for layout params and not
                        // attached, because addView attaches it below.
                        View item = LayoutInflater.from(ActivitiesQuestionsActivity.this).inflate(R.layout.question_item_layout, container, false);
                        ((TextView) item.findViewById(R.id.question)).setText(object.getString("question"));
                        ((TextView) item.findViewById(R.id.answer)).setText(object.getString("answer"));
                        container.addView(item);
                    }
                }
            }
        }, "cid", getIntent().getStringExtra("cid"));
    }
}
