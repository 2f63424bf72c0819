/*
 * Lists the event's chats by name and opens ChatDetailActivity for the tapped one. The ids list
 * runs parallel to the adapter's names, index for index, so a tap's position maps straight to a
 * chat id. onResume stores this activity in Almacen, marks the user as in the chat list and
 * refetches; onStop clears only that flag.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
 * The event's chats. While shown, it is registered in Almacen so a push can refresh it.
 */
public class ChatsActivity extends AppCompatActivity {

    private Almacen almacen;
    private ListView listView;
    /**
     * Chat ids in the same order as the names shown. Both lists are refilled from the same loop,
     * so they always have the same length.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chats_layout);
        almacen = (Almacen) getApplication();
        Utils.setToolbar(this, getString(R.string.chats));

        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes ids directly; for example, the second row opens the
                // chat whose id came second in the data array.
                startActivity(new Intent(ChatsActivity.this, ChatDetailActivity.class).putExtra("idchat", ids.get(position)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        almacen.setChatsActivity(this);
        almacen.setUserInChatList(true);
        getChats();
    }

    @Override
    protected void onStop() {
        super.onStop();
        almacen.setUserInChatList(false);
    }

    /**
     * Public, so code that holds this activity can also call it to refresh the list.
     */
    public void getChats() {
        Utils.getData(this, getString(R.string.getchatsurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                ArrayList<String> names = new ArrayList<>();
                // Cleared inside the callback, just before the refill, so taps made before a
                // response arrives still map to the list currently shown.
                ids.clear();
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getJSONObject(i).getInt("id"));
                    names.add(array.getJSONObject(i).getString("name"));
                }
                listView.setAdapter(new ArrayAdapter<>(ChatsActivity.this, R.layout.dialog_item_layout, R.id.textView, names));
            }
        });
    }
}
