/*
 * Shows the team's game history in a vertical list and, when a video URI comes back to this screen
 * as an activity result, compresses the video, uploads it to Firebase Storage, records its
 * metadata in the Realtime Database and notifies the backend. Control passes from onActivityResult
 * to VideoCompressor, then to sendVideoFirebase when compression succeeds, then to sendVideo once
 * the upload's download URL is known. tipoRally is read from the launching intent in onCreate and
 * picks the Storage folder, the database branch and the backend endpoint at each of these steps.
 * Session values such as uid, token and event come from the Almacen application object.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import org.jetbrains.annotations.NotNull;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.HistoricAdapter;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HistoricActivity extends AppCompatActivity {
    private Almacen almacen;
    private ImageView flecha;
    private TextView title;
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    /**
     * Download URL of the latest upload. It is set in the Storage callback before being written to
     * the database and passed to sendVideo.
     */
    private String url;
    /**
     * Set by the existence lookup in sendVideoFirebase. It becomes true when the object already
     * has a download URL and false only on an object-not-found error; other failures leave it
     * unchanged.
     */
    private boolean sended = false;
    /**
     * Rally variant taken from the intent's "tiporally" extra, or -1 when the extra is absent. A
     * value of 0 selects the tapaRally paths and the taparallypost endpoint; any other value
     * selects the second set.
     */
    private int tipoRally;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historic_layout);
        tipoRally = getIntent().getIntExtra("tiporally", -1);
        // The Application instance is cast to Almacen, which holds the session data (team, uid,
        // token, event, base URL) that every step of this screen reads.
        almacen = (Almacen) getApplication();
        flecha = findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.toolbar_title);
        title.setText(almacen.getTeam());
        rView =findViewById(R.id.rview);
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rView.setLayoutManager(lManager);
        rView.setHasFixedSize(true);
        // The list is fed directly from almacen.getListaJuegos(). The rally type given to the
        // adapter comes from almacen, while uploads use the intent's tipoRally.
        HistoricAdapter historicAdapter = new HistoricAdapter(almacen.getListaJuegos(), almacen, this, almacen.getRallyType(), this);
        Log.i("Tomas", "Colocamos el adapter");
        rView.setAdapter(historicAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode and data are checked, never requestCode, so any successful result
        // returned to this screen with a URI starts compression of it.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri.getPath() == null)
                Log.i("Tomas", "Path es null");
            else
                Log.i("Tomas", uri.getPath());

            // Compression always writes to the same compressed.mp4 file, so each new result
            // overwrites the previous output. The source is passed both as the URI and as a file
            // path resolved through MediaStore, at MEDIUM quality with both boolean flags false.
            // Only onSuccess continues the flow; failure and cancel stop here.
            VideoCompressor.start(this, data.getData(),
                    this.getRealPathFromURI(uri),
                    "/storage/emulated/0/DCIM/Camera/compressed.mp4",
                    new CompressionListener() {
                        @Override
                        public void onStart() {
                            Log.i("Tomas", "onStart");
                        } // compression started

                        @Override
                        public void onSuccess() {
                            Log.i("Tomas", "onSuccess");
                            // The upload reads the same fixed path the compressor was told to
                            // write, so the two strings must stay identical.
                            sendVideoFirebase("/storage/emulated/0/DCIM/Camera/compressed.mp4");
                        } // compression finished

                        @Override
                        public void onFailure(String failureMessage) {
                            Log.i("Tomas", "onFailure: "+failureMessage);
                        } // something went wrong

                        @Override
                        public void onProgress(float progress) {
                            // progress = current progress of compression
                            HistoricActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("Tomas", "Progress: "+progress);
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {
                        }
                    },
                    VideoQuality.MEDIUM,
                    false,
                    false);

        }
    }

    /**
     * Resolves a content URI to a file path by querying the MediaStore DATA column and reading the
     * first row. managedQuery ties the cursor to this activity, so it is not closed here. If the
     * query returns no rows, moveToFirst returns false and getString throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        Log.i("Tomas","Archivo: "+cursor.getString(column_index));
        return cursor.getString(column_index);
    }

    /**
     * Uploads the file at the given path to tapaRally/User<uid>.mp4 (tapaRally2 for a tipoRally
     * other than 0), then stores its metadata and download URL and posts to the backend.
     */
    private void sendVideoFirebase(String file){
        Log.i("Tomas", "Stringfile: "+file);


        StorageReference storage = FirebaseStorage.getInstance("gs://sample-project.example").getReference();
        // Example: uid 42 with tipoRally 1 gives tapaRally2/User42.mp4, and with tipoRally 0 gives
        // tapaRally/User42.mp4.
        StorageReference videoref = storage.child((tipoRally == 0 ? "tapaRally" : "tapaRally2") + "/User"+almacen.getUid()+".mp4");



        // This existence lookup runs asynchronously and only updates sended. The file read and
        // upload below start without waiting for its result.
        videoref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.i("Tomas", "El archivo existe. Sacamos popup.");
                sended = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if (exception instanceof StorageException) {
                    if (((StorageException) exception).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND) {
                        Log.i("Tomas", "El archivo no existe, guardamos.");
                        sended = false;
                    }
                }
            }

        });

        // The whole file is loaded into memory in a buffer sized from its length, cast to int, and
        // filled with one read call. If the file cannot be opened or read, the method returns
        // before anything is uploaded.
        int size = (int) new File(file).length();
        byte[] byteArray = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(byteArray, 0, byteArray.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The object name depends only on the uid and the rally type, so a later upload by the same
        // user for the same rally replaces the earlier video.
        UploadTask uploadTask = videoref.putBytes(byteArray);

        // Failure and cancel only log. On success, the new object's download URL is fetched, the
        // database record is written and the backend is then notified.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                Log.i("Tomas", "Failure");
                exception.printStackTrace();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.i("Tomas", "Success");
                // The URL is requested only after putBytes succeeds, because both the database
                // record and the backend post carry it.
                videoref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        url = uri.toString();
                        Log.i("Tomas", url);

                        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance("https://sample-project-rtdb.example/");
                        DatabaseReference databaseReference;
                        // A tipoRally of 0 writes under tapaRally. Every other value, including
                        // the -1 default, writes under tapaRally2, as the Storage path above does.
                        if (tipoRally == 0)
                            databaseReference = firebaseDatabase.getReference("tapaRally/videos/User"+almacen.getUid());
                        else
                            databaseReference = firebaseDatabase.getReference("tapaRally2/videos/User"+almacen.getUid());
                        // Each child is a separate write under the user's node. For uid 42, title
                        // becomes User42.mp4 and urlDownload becomes the fresh URL. None of these
                        // writes is awaited.
                        databaseReference.child("token").setValue(almacen.getToken());
                        databaseReference.child("eid").setValue(almacen.getEvento().getId());
                        databaseReference.child("title").setValue("User" + almacen.getUid() + ".mp4");
                        databaseReference.child("urlDownload").setValue(url);

                        // The backend is notified only on this path, after the four database
                        // writes have been issued.
                        sendVideo(url);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.i("Tomas", "videoref onfailure");
                    }
                });



            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.i("Tomas", "OnCancelled");
            }
        });
    }


    /**
     * Posts a multipart form of device details (OS, model, Android version) to the rally endpoint.
     * The game id, token, event id, the game type "media" and the video's download URL (as
     * videopath) travel as headers. The call is asynchronous; both outcomes only log, and the
     * response is closed to release its connection.
     */
    private void sendVideo(String video){

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpBuilder;
        // The endpoint is getBaseUrl plus the taparallypost string resource for tipoRally 0, and
        // taparallypost2 otherwise. HttpUrl.parse returns null for an unparseable URL, so
        // newBuilder would then throw.
        if (tipoRally == 0)
            httpBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallypost)).newBuilder();
        else
            httpBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallypost2)).newBuilder();

        String url = httpBuilder.build().toString();

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder()
                .post(formBody)
                .addHeader("gameId", String.valueOf(almacen.getGameId()))
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getIdEvento()))
                .addHeader("gameType", "media")
                .addHeader("videopath", video)
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.i("Tomas", "onFailure post");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.i("Tomas", "Succesful post");
                } else {
                    Log.i("Tomas", "Not succesful post");
                }
                response.close();
            }
        });
    }
}
