/*
 * Static helpers for the app's screens. They cover an authenticated JSON GET whose outcome goes
 * either to a listener or to one of the alert dialogs, device and network queries, locale
 * switching and toolbar setup. Every dialog goes through show(), which posts to the main looper
 * and stores the result in lastDialog so DismissDialog can close it. DismissDialog posts as well,
 * so it runs after any show posted before it. getData and setToolbar need the Application to be
 * Almacen, and getData also needs the base URL, token and current event set.
 */
package beldedor.solutions.teva.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.MainActivity;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers shared by the screens. Callers use the dialogs from OkHttp threads too, so every dialog
 * is built and shown on the main thread.
 */
public class Utils {

    /**
     * The dialog shown most recently. It is written only on the main thread by show() and read
     * there by DismissDialog, and it holds null until the first dialog.
     */
    private static Dialog lastDialog;

    /**
     * Receives the parsed body on the main thread. A JSONException it throws is caught by getData
     * and ends in the request-error dialog, which closes the activity.
     */
    public interface DataListener {
        void onData(JSONObject json) throws JSONException;
    }

    /**
     * GETs baseurl + path with the session token, the event id and the given header pairs. A good
     * answer is handed to the listener on the main thread; an expired session asks for a new login
     * and any other failure shows the request error and closes the activity.
     */
    public static void getData(final Activity activity, String path, final DataListener listener, String... headers) {
        Almacen almacen = (Almacen) activity.getApplication();
        Request.Builder builder = new Request.Builder()
                .url(almacen.getBaseUrl() + path)
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()));
        // Headers come as name, value pairs. With ("gid", "5", "x") only gid: 5 is added, and an
        // unpaired last item is dropped.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            builder.addHeader(headers[i], headers[i + 1]);
        }
        // A new client is built for each call. enqueue runs the callbacks on an OkHttp worker
        // thread, so nothing in them may touch views directly.
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, here and off the main thread, before any branch. An
                // OkHttp body can be consumed only once, so every branch below uses this copy.
                final String body = response.body().string();
                if (response.isSuccessful()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Parsing runs inside the try on the main thread, so malformed
                                // JSON and a listener's JSONException both end in the close
                                // dialog.
                                listener.onData(new JSONObject(body));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                            }
                        }
                    });
                } else if (body.contains(activity.getString(R.string.sessionexpired))) {
                    // This branch is taken for an unsuccessful answer whose body contains the
                    // localised session-expired text. Any other unsuccessful answer takes the
                    // branch below.
                    ShowAlertDialogLogin(activity, activity);
                } else {
                    ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                }
            }
        });
    }

    /**
     * Avoids repeating the maker. For manufacturer "maker" and model "Maker Z" the lowercased
     * model starts with "maker", so the result is "Maker Z". For model "Z1" the result is "Maker
     * Z1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input and changes only the first character. "maker" becomes
     * "Maker", while "Maker" and "9x" come back unchanged.
     */
    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * A header holds printable ASCII only, so '%', line breaks and non-ASCII letters go %-encoded
     * as UTF-8, which the server decodes; any other text is sent as it is.
     */
    public static String headerValue(String text) {
        // Uri.encode keeps letters, digits and _-!.~'()* as well as the listed characters. "100%
        // sure" becomes "100%25 sure", "España" becomes "Espa%C3%B1a" and a line break becomes
        // "%0A".
        return Uri.encode(text, " \"#$&+,/:;<=>?@[\\]^`{|}");
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false rather than an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Applies the locale of the given language code to the context's resources.
     */
    public static void changeLang(String lang, Context context) {
        // A null or empty code leaves the current locale in place.
        if (lang == null || lang.isEmpty()) {
            return;
        }
        Locale locale = new Locale(lang);
        // This also changes the process-wide default Locale, so later formatting without an
        // explicit locale follows the new language.
        Locale.setDefault(locale);
        // The configuration is copied so that the resources' own Configuration changes only
        // through updateConfiguration.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void ShowAlertDialog(final String msg, final Context ctx) {
        // With no activity, OK only dismisses the dialog.
        show(ctx, msg, null, false);
    }

    /**
     * OK closes the dialog and finishes the activity.
     */
    public static void ShowAlertDialogClose(final String msg, final Context ctx, final Activity activity) {
        show(ctx, msg, activity, false);
    }

    /**
     * Session expired: OK opens the login screen and finishes the activity.
     */
    public static void ShowAlertDialogLogin(final Context ctx, final Activity activity) {
        // The activity must not be null here, because OK uses it to start MainActivity before
        // finishing it.
        show(ctx, ctx.getString(R.string.sessionexpired), activity, true);
    }

    /**
     * Sets up the screen's toolbar_top in the event's colour, with the title and a back arrow that
     * closes the screen.
     */
    public static void setToolbar(final AppCompatActivity activity, String title) {
        Almacen almacen = (Almacen) activity.getApplication();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_top);
        // A null colour keeps the layout's background. A set colour must be in a form
        // Color.parseColor accepts, such as #RRGGBB, or the call throws.
        if (almacen.getColor() != null) {
            toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        }
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        toolbar.findViewById(R.id.flecha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // The toolbar becomes the support action bar with its built-in title hidden, so only
        // toolbar_title shows the text.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public static void DismissDialog() {
        // Posting lets this be called from any thread. It also makes it run after a show() posted
        // earlier, which would otherwise appear after the dismiss.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (lastDialog != null && lastDialog.isShowing()) {
                    lastDialog.dismiss();
                }
            }
        });
    }

    private static void show(final Context ctx, final String msg, final Activity activity, final boolean login) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so the builder and show() are safe to call from the
                // OkHttp callbacks of getData.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(msg);
                // The dialog is not cancelable, so back and outside taps cannot close it and the
                // finish or login in the OK handler always runs.
                builder.setCancelable(false);
                builder.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // For login, MainActivity is started before the current screen finishes.
                        if (login) {
                            activity.startActivity(new Intent(activity, MainActivity.class));
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
                // show() builds and displays the dialog; it is kept so DismissDialog can find it.
                lastDialog = builder.show();
            }
        });
    }
}
