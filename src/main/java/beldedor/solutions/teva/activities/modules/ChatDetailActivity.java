/*
 * Loads and lists one chat's messages, each shown as "user: text". Every onResume stores this
 * activity, its chat id and the last active chat in Almacen and then calls reload; onStop clears
 * the stored activity. reload is public, and each call replaces the list's adapter with a freshly
 * built one.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages of the chat in the idchat extra. While shown, it is kept in Almacen as the open
 * chat, so a push for it reloads the messages instead of being shown.
 */
public class ChatDetailActivity extends AppCompatActivity {

    private Almacen almacen;
    private ListView listView;
    private int idChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chats_layout);
        almacen = (Almacen) getApplication();
        Utils.setToolbar(this, getString(R.string.chats));
        // The id is 0 if the extra is missing, and 0 is then stored and requested like any other
        // id.
        idChat = getIntent().getIntExtra("idchat", 0);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored in onResume rather than onCreate, so coming back to the screen stores it again
        // after onStop cleared it.
        almacen.setActivity(this);
        almacen.setIdChat(idChat);
        almacen.setLastChatActive(idChat);
        reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        almacen.setActivity(null);
    }

    public void reload() {
        Utils.getData(this, getString(R.string.getmessagesurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                ArrayList<String> messages = new ArrayList<>();
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject message = array.getJSONObject(i);
                    // For example, user "Ana" and text "Hola" are shown as "Ana: Hola".
                    messages.add(message.getString("user") + ": " + message.getString("text"));
                }
                listView.setAdapter(new ArrayAdapter<>(ChatDetailActivity.this, R.layout.dialog_item_layout, R.id.textView, messages));
            }
        }, "idchat", String.valueOf(idChat));
    }
}
