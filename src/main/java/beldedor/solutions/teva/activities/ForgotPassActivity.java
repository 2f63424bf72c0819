/*
 * Lets the user ask for a password reset by email. The send button stays disabled and dimmed until
 * the field holds a well-formed address. A click then posts the address as a multipart form to
 * Almacen's base url followed by the forgot-password path. The server's msg is shown in a dialog:
 * the closing variant on a successful HTTP status, the plain one otherwise so that the user can
 * try again. A network failure shows the generic HTTP error text.
 */
package beldedor.solutions.teva.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a new password to the given address, shows its answer and goes back.
 */
public class ForgotPassActivity extends AppCompatActivity {

    private TextInputEditText email;
    private Button button;
    private Almacen almacen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass_layout);
        almacen = (Almacen) getApplication();

        Utils.setToolbar(this, getString(R.string.forgotpass));

        email = findViewById(R.id.etlogin);
        button = findViewById(R.id.sendbutton);
        // The button starts disabled at 0.2 alpha because the field starts empty, so nothing can
        // be sent until the watcher accepts an address.
        button.setEnabled(false);
        button.setAlpha(0.2f);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean valid = !TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
                button.setEnabled(valid);
                button.setAlpha(valid ? 1f : 0.2f);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time; the button can only be enabled if the watcher's
                // last check matched the pattern.
                sendMail(email.getText().toString());
            }
        });
    }

    private void sendMail(String mail) {
        // The base url and the path resource are joined, parsed by HttpUrl and turned back into
        // its normalized string form.
        String url = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.forgotpassurl)).newBuilder().build().toString();
        // The address is sent as the single form field "email" in a multipart/form-data body.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", mail)
                .build();
        Request request = new Request.Builder().post(body).url(url).build();
        // enqueue returns at once; the result arrives later in one of the two callbacks below.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.ShowAlertDialog(getString(R.string.httperror), ForgotPassActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg;
                try {
                    // The body is read before the status check so that the server's msg is shown
                    // on error responses too. A body that is not JSON, or lacks msg, falls back to
                    // the generic request-error text.
                    msg = new JSONObject(response.body().string()).getString("msg");
                } catch (JSONException e) {
                    msg = getString(R.string.errorinrequest);
                }
                // The HTTP status alone picks the dialog; the msg text does not affect the choice.
                if (response.isSuccessful()) {
                    Utils.ShowAlertDialogClose(msg, ForgotPassActivity.this, ForgotPassActivity.this);
                } else {
                    Utils.ShowAlertDialog(msg, ForgotPassActivity.this);
                }
            }
        });
    }
}
