/*
 * Lets the user record a video with the device camera, with the length capped at a number of
 * seconds fetched from the backend, then compresses the clip and uploads it once per user to
 * Firebase Storage under videoCollage, recording its metadata in the Realtime Database. onCreate
 * starts GetVideoData, whose asynchronous response overwrites segundos and the header text. The
 * record button launches the capture intent with whatever segundos holds at that moment.
 * onActivityResult hands the returned URI to VideoCompressor, whose success callback calls
 * sendVideoFirebase; that method uploads only after an existence lookup has not found an object.
 * Session values come from the Almacen application object.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import org.jetbrains.annotations.NotNull;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuegoSendVideo extends AppCompatActivity {
    private TextView textoEncabezado;
    private Button recordButton;
    private Almacen almacen;
    private String popUpText;
    /**
     * Recording limit in seconds, passed as EXTRA_DURATION_LIMIT. It starts at 15 and is replaced
     * by the backend's "seconds" value if that response arrives first. It is written on OkHttp's
     * callback thread and read on the UI thread.
     */
    private int segundos = 15;
    private String url;
    static final int REQUEST_VIDEO_CAPTURED = 1;
    /**
     * Existence flag for this user's videoCollage object. It is true once a download URL is found
     * and false on object-not-found; any other outcome leaves its earlier value. It decides
     * whether sendVideoFirebase uploads.
     */
    private boolean sended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_send_layout);
        textoEncabezado = findViewById(R.id.text);
        recordButton = findViewById(R.id.recordbutton);
        almacen = (Almacen) getApplication();
        // The settings fetch and the button are independent. A tap before the response arrives
        // records with the default 15 seconds.
        GetVideoData();
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // An EXTRA_VIDEO_QUALITY of 1 asks the camera for high quality, where 0 means low.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, segundos);
                startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);
            }
        });
    }

    /**
     * Fetches the rally video settings with a GET request whose headers carry the token, the event
     * id and the OS. On success it parses a body of the form {"data":[{"seconds":n,...}]} and
     * takes seconds from the first array element only. For example, seconds 20 sets segundos to 20
     * and shows the videosendtext string followed by 20. A missing key, an empty array or
     * malformed JSON raises JSONException, which leaves segundos at its earlier value. A failed or
     * non-2xx call only logs.
     */
    private void GetVideoData(){
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallyget)).newBuilder();

        String url = httpBuilder.build().toString();

        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.i("Tomas", "onFailure");
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.i("Tomas", "isSuccesful");
                    String responseString = response.body().string();
                    Log.i("Tomas", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray rootArray = jsonObject.getJSONArray("data");
                        JSONObject datos = rootArray.getJSONObject(0);

                        segundos = datos.getInt("seconds");
                        // Views may only be changed on the main thread, and this callback runs on
                        // an OkHttp worker thread.
                        JuegoSendVideo.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textoEncabezado.setText(getString(R.string.videosendtext) + segundos);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("Tomas", "Not succesful");
                }
                response.close();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in HistoricActivity, only RESULT_OK with a video URI is handled, and any request code
        // leads to compression.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri.getPath() == null)
                Log.i("Tomas", "Path es null");
            else
                Log.i("Tomas", uri.getPath());

            // Compresses to the fixed compressed.mp4 path at MEDIUM quality. The source is given
            // as the URI and as the MediaStore path from getRealPathFromURI, which throws if the
            // URI has no DATA row. Only onSuccess leads on to the upload.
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
                            // This must match the output path given to VideoCompressor.start
                            // above, or the upload will read a different file.
                            sendVideoFirebase("/storage/emulated/0/DCIM/Camera/compressed.mp4");
                        } // compression finished

                        @Override
                        public void onFailure(String failureMessage) {
                            Log.i("Tomas", "onFailure: "+failureMessage);
                        } // something went wrong

                        @Override
                        public void onProgress(float progress) {
                            // progress = current progress of compression
                            JuegoSendVideo.this.runOnUiThread(new Runnable() {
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
     * Uploads the compressed file to videoCollage/User<uid>.mp4 (uid 42 gives
     * videoCollage/User42.mp4) only when the object is not found first. It then stores the token,
     * event id, title and download URL under videoCollage/videos/User<uid>. No backend post
     * follows these database writes.
     */
    private void sendVideoFirebase(String file){
        Log.i("Tomas", "Stringfile: "+file);


        StorageReference storage = FirebaseStorage.getInstance("gs://sample-project.example").getReference();
        StorageReference videoref = storage.child("videoCollage/User"+almacen.getUid()+".mp4");



        // All three listeners belong to one lookup task. If an object already exists, sended
        // becomes true and nothing is uploaded or rewritten, so a user's first stored video stays
        // in place.
        videoref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.i("Tomas", "El archivo existe. Sacamos popup.");
                sended = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Only the not-found error clears sended. Other storage errors leave it as it was,
                // which is false on a fresh screen, so the upload still goes ahead in that case.
                if (exception instanceof StorageException) {
                    if (((StorageException) exception).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND) {
                        Log.i("Tomas", "El archivo no existe, guardamos.");
                        sended = false;
                    }
                }
            }

        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // Runs after the check's listeners above, so sended holds its outcome here.
                if (!sended) {

                    // Reads the whole file into one buffer whose size is the file length cast to
                    // int. A missing or unreadable file returns from this completion callback
                    // without uploading.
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

                    // The object name depends only on the uid, so each user has one video, uploaded
                    // only while none exists.
                    UploadTask uploadTask = videoref.putBytes(byteArray);

                    // Failure and cancel only log. On success, a second download-URL lookup feeds
                    // the metadata write.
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
                            videoref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    url = uri.toString();
                                    Log.i("Tomas", url);

                                    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance("https://sample-project-rtdb.example/");
                                    // Each child is a separate write that is not awaited. For uid
                                    // 42, title becomes User42.mp4 and urlDownload becomes the URL
                                    // just fetched.
                                    DatabaseReference databaseReference = firebaseDatabase.getReference("videoCollage/videos/User" + almacen.getUid());
                                    databaseReference.child("token").setValue(almacen.getToken());
                                    databaseReference.child("eid").setValue(almacen.getEvento().getId());
                                    databaseReference.child("title").setValue("User" + almacen.getUid() + ".mp4");
                                    databaseReference.child("urlDownload").setValue(url);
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
            }
        });
    }

    /**
     * Posts the given video string as a multipart form field, together with the extension mp4,
     * with eid and token headers. On response, the body is read once with string(), which consumes
     * it, and logged.
     */
    private void sendVideo(String video){

        OkHttpClient client = new OkHttpClient();
        // The base URL here comes from the baseurl string resource, not from almacen.getBaseUrl()
        // as in GetVideoData.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.baseurl) + getString(R.string.sendvideourl)).newBuilder();

        String url = httpBuilder.build().toString();

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("video", video)
                .addFormDataPart("extension", "mp4")
                .build();

        Request request = new Request.Builder()
                .post(formBody)
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("token",almacen.getToken())
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.i("Tomas", "onFailure");
                e.printStackTrace();
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                Log.i("Tomas", "onResponse");
                Log.i("Tomas",response.body().string());
            }
        });
    }

    /**
     * Reads the file named by the path in 1024-byte chunks into a ByteArrayOutputStream until read
     * returns -1, then returns those bytes and logs their count. If the file is missing it returns
     * an empty array. On a read error it returns the zero-filled buffer allocated before the loop.
     */
    private byte[] getByteArray(String file){
        Log.i("Tomas", "File: "+file);
        byte[] byteArray = new byte[0];
        try {
            InputStream inputStream = new FileInputStream(file);
            byteArray = new byte[file.length()];
            byte[] b = new byte[1024];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(b)) != -1) {
                os.write(b, 0, bytesRead);
            }
            inputStream.read(byteArray, 0, byteArray.length);

            Log.i("Tomas", "Peso: "+os.toByteArray().length);
            inputStream.close();
            return os.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Tomas", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Tomas", "PETE IOException");
        }

        return byteArray;
    }

    /**
     * Uses the same chunked read as getByteArray, but for a File, and returns the collected bytes
     * Base64-encoded with DEFAULT flags, which wrap lines every 76 characters. b64 is assigned
     * only after the loop completes, so the method returns null when the file cannot be opened or
     * a read fails.
     */
    private String getStringFile(File file) {
        String b64 = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] byteArray = new byte[(int) file.length()];
            byte[] b = new byte[1024];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(b)) != -1) {
                os.write(b, 0, bytesRead);
            }
            inputStream.read(byteArray, 0, byteArray.length);
            Log.i("Tomas", "Peso: "+os.toByteArray().length);
            b64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
            inputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Tomas", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Tomas", "PETE IOException");
        }
        Log.i("Tomas", "Base64: "+b64);
        return b64;
    }

    /**
     * Performs the same MediaStore DATA lookup as in HistoricActivity: it reads the first row of
     * the query and throws when the cursor has no rows. The cursor is managed by the activity, so
     * it is not closed here.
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
}
