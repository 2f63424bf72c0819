/*
 * Fetches one location, sending the locationId extra under the key lid. The name, address and
 * description views are filled from the first entry of the data array.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name, address and description of the location given in the locationId extra.
 */
public class LocationDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_layout);
        Utils.setToolbar(this, getString(R.string.location));

        final TextView name = findViewById(R.id.name);
        final TextView address = findViewById(R.id.address);
        final TextView description = findViewById(R.id.description);
        // A missing extra gives 0, which is sent as the string "0".
        String locationId = String.valueOf(getIntent().getIntExtra("locationId", 0));
        Utils.getData(this, getString(R.string.getlocationurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                // Only the first entry is read; an empty data array makes getJSONObject(0) throw,
                // which leaves the three views unfilled.
                JSONObject location = json.getJSONArray("data").getJSONObject(0);
                name.setText(location.getString("name"));
                address.setText(location.getString("address"));
                description.setText(location.getString("description"));
            }
        }, "lid", locationId);
    }
}
