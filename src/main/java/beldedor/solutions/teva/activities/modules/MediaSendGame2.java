/*
 * Runs one media-game step: it shows the game's picture, records a video up to a time limit
 * fetched from the server, compresses it and uploads it to Firebase Storage. After the upload it
 * stores the download URL in Realtime Database and posts it to the backend, which ends with a
 * closing dialog. onCreate starts the time-limit fetch and the permission check, and both only
 * gate or tune the record button. onActivityResult then drives a chain of asynchronous callbacks:
 * compression, then sendVideoFirebase, then the download URL, then sendVideo. The fields segundos
 * and url are written from those callback threads and read later in the chain.
 */
package beldedor.solutions.teva.activities.modules;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is filled from the launching Intent in onCreate; network and Firebase callbacks later
 * write segundos, url and sended.
 */
public class MediaSendGame2 extends AppCompatActivity {


    private ImageButton recordButton;
    /**
     * Passed to the camera Intent, but onActivityResult only checks resultCode, so any OK result
     * starts the upload chain.
     */
    static final int REQUEST_VIDEO_CAPTURED = 1;
    /**
     * Recording limit in seconds; it stays 15 until GetVideoData's response overwrites it, and it
     * is read when the button is clicked, not when the activity starts.
     */
    private int segundos = 15;
    private ImageView imagen;
    /**
     * Relative path from the "imagen" extra; onCreate appends it to the baseurl string with a
     * slash, so base "B" and "x.png" load "B/x.png".
     */
    private String imagePath;
    private String url;
    private Almacen almacen;
    private int gameIndex;
    /**
     * -1 when the launching Intent has no "gameId" extra; sendVideo sends it as the gameId header.
     */
    private int gameId;
    private SharedPreferences prefs;
    /**
     * True when the storage object already exists. False only when the lookup fails with
     * ERROR_OBJECT_NOT_FOUND. Any other failure leaves the previous value.
     */
    private boolean sended = false;
    private String popUpText;

    /**
     * Order matters: onRequestPermissionsResult checks grant results by index 0, 1 and 2 for these
     * three entries.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Request code matched in onRequestPermissionsResult to pick out this prompt's answer.
     */
    private int PERMISSION_ALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juego_video_send_layout);

        imagePath = getIntent().getStringExtra("imagen");
        gameId = getIntent().getIntExtra("gameId",-1);
        gameIndex = getIntent().getIntExtra("gameIndex",-1);
        imagen = findViewById(R.id.imagen);
        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        Uri uri = Uri.parse(getString(R.string.baseurl) + "/" + imagePath);
        // Glide loads the remote image asynchronously into the ImageView and ties the request to
        // this activity.
        Glide.with(this).load(uri).into(imagen);

        recordButton = findViewById(R.id.recordbutton);

        // The application object must be an Almacen instance, or this cast throws
        // ClassCastException at startup.
        almacen = (Almacen) getApplication();
        // Asynchronous, so a click before the response arrives still records with the default
        // 15-second limit.
        GetVideoData();

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent videoRecorder = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                // In MediaStore's EXTRA_VIDEO_QUALITY, 1 requests high quality and 0 low quality.
                videoRecorder.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                videoRecorder.putExtra(MediaStore.EXTRA_DURATION_LIMIT, segundos);

                startActivityForResult(videoRecorder, REQUEST_VIDEO_CAPTURED);

            }
        });

        // Disabled until all permissions are known to be granted, either right below or later in
        // onRequestPermissionsResult.
        recordButton.setEnabled(false);

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(
                    this, PERMISSIONS, PERMISSION_ALL
            );
        } else {
            recordButton.setEnabled(true);
        }

    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array skips the loop and returns true.
     */
    public static boolean hasPermissions(Context context,
                                         String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            // Requires at least three results, all granted. A cancelled prompt can return an empty
            // array, which takes the else branch and keeps recording disabled.
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                recordButton.setEnabled(true);
            else
                recordButton.setEnabled(false);
        }
    }

    private void GetVideoData() {

        // A new client is built per call. The URL is the Almacen base URL plus the taparallyget2
        // resource, with no query parameters added.
        OkHttpClient client = new OkHttpClient();

        HttpUrl url = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallyget2));

        HttpUrl urlFinal = url.newBuilder()
                .build();

        String urlGet = urlFinal.toString();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .url(urlGet)
                .build();

        // enqueue runs the callback on an OkHttp worker thread, so segundos is assigned off the UI
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("Lucas", "onFailure");
            }

            @Override
            public void onResponse(final okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.i("Lucas", "isSuccesful");
                    final String myResponse = response.body().string();
                    Log.i("Lucas", myResponse);
                    try {

                        // Expects {"data":[{"seconds":n}]} and uses only the first array element.
                        // A missing key or an empty array throws JSONException, which is caught,
                        // so segundos keeps its old value.
                        JSONObject jsondata = new JSONObject(myResponse);
                        JSONArray jsonarray = jsondata.getJSONArray("data");
                        JSONObject obj = jsonarray.getJSONObject(0);
                        segundos = obj.getInt("seconds");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                else {
                    Log.i("Lucas", "Not succesful");
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK continues; a cancelled recording does nothing. The URI of the recorded
        // video comes from the result Intent.
        if (resultCode == RESULT_OK) {
            Uri videoUri = data.getData();

            // The path check only affects logging; compression runs either way.
            if (videoUri.getPath() == null) {
                Log.i("Lucas", "Path es null");
            } else {
                Log.i("Lucas", videoUri.getPath());

            }

            // Compress the recorded video before uploading it
            VideoCompressor.start(this, videoUri, getRealPathFromURI(videoUri), "/storage/emulated/0/DCIM/Camera/compressed.mp4",
                    new CompressionListener() {
                        @Override
                        public void onStart() {
                            Log.i("Lucas", "onStart");
                        }

                        @Override
                        public void onSuccess() {
                            Log.i("Lucas", "onSuccess");
                            // Uploads the same fixed output path that was passed to the
                            // compressor, so each recording replaces the previous compressed file.
                            sendVideoFirebase("/storage/emulated/0/DCIM/Camera/compressed.mp4");
                        }

                        @Override
                        public void onFailure(String failureMessage) {
                            Log.i("Lucas", "onFailure: " + failureMessage);
                        }

                        @Override
                        public void onProgress(float progressPercent) {
                            // Progress is only logged, posted to the UI thread.
                            MediaSendGame2.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Log.i("Lucas", "Progress: " + progressPercent);
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {
                        }
                    }, VideoQuality.MEDIUM, false, false);
        }

    }

    /**
     * Uploads the compressed file under a name built from the user id, so a later upload for the
     * same user overwrites the earlier object. The existence check below runs alongside the upload
     * and does not gate it.
     */
    private void sendVideoFirebase(String filepath) {

        Log.i("Lucas", "Stringfile: " + filepath);

        FirebaseStorage storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");

        StorageReference storageRef = storage.getReference();

        // For uid 42 the object path is "tapaRally2/User42.mp4".
        final StorageReference videoRef = storageRef.child(
                "tapaRally2/User" + almacen.getUid() + ".mp4");

        // Asynchronous; the upload below starts without waiting for this result.
        videoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.i("Lucas", "El archivo existe. Sacamos popup.");
                sended = true;

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if (exception instanceof StorageException && ((StorageException) exception).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND) {
                    Log.i("Lucas", "El archivo no existe, guardamos.");
                    sended = false;
                }
            }
        });

        final File f1 = new File(filepath);

        // The buffer is sized from the file length, cast to int. A missing file has length 0 and
        // gives an empty array.
        byte[] bytes = new byte[(int) f1.length()];

        // Reads with a single read call. On FileNotFoundException or IOException the stack trace
        // is printed and execution still goes on to the upload.
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f1));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // putBytes sends the whole in-memory array as the object contents.
        UploadTask uploadTask = videoRef.putBytes(bytes);


        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                Log.i("Lucas", "Failure");
                exception.printStackTrace();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.i("Lucas", "Success");

                // The public download URL can only be requested once the upload has succeeded, so
                // this lookup is nested in the success listener.
                videoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        url = uri.toString();
                        Log.i("Lucas", url);

                        FirebaseDatabase database = FirebaseDatabase.getInstance("https://your-project-id-default-rtdb.europe-west1.firebasedatabase.app/");

                        // One Realtime Database node per user; its four children are written with
                        // separate setValue calls, not as one atomic update.
                        DatabaseReference myRef = database.getReference("tapaRally2/videos/User" + almacen.getUid());

                        myRef.child("token").setValue(almacen.getToken());
                        myRef.child("eid").setValue(almacen.getEvento().getId());
                        myRef.child("title").setValue("User" + almacen.getUid() + ".mp4");
                        myRef.child("urlDownload").setValue(url);

                        // The backend receives the Firebase download URL, not the local file path.
                        sendVideo(url);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.i("Lucas", "videoref onfailure");
                    }
                });
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.i("Lucas", "OnCancelled");
            }
        });
    }

    /**
     * Notifies the backend that the video is ready. Device details go in the multipart form, and
     * the game id, token, event id, game type and video URL go in headers.
     */
    private void sendVideo(String videoPath) {

        OkHttpClient client = new OkHttpClient();

        HttpUrl url = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallypost2));

        HttpUrl urlFinal = url.newBuilder()
                .build();

        // URL is the Almacen base URL plus the taparallypost2 resource.
        String urlPost = urlFinal.toString();


        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel",Utils.getDeviceName())
                .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .build();


        okhttp3.Request request = new okhttp3.Request.Builder()
                .post(requestBody)
                .addHeader("gameId", String.valueOf(gameId))
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getIdEvento()))
                .addHeader("gameType", "media")
                .addHeader("videopath", videoPath)
                .url(urlPost)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("Lucas", "onFailure post");
            }

            @Override
            public void onResponse(final okhttp3.Call call, okhttp3.Response response) throws IOException {
                // close releases the response body; the status code used by isSuccessful is still
                // available afterwards.
                response.close();
                if (response.isSuccessful()) {
                    Log.i("Lucas", "Succesful post");
                    // The dialog must be shown from the UI thread, since OkHttp calls onResponse
                    // on a worker thread.
                    MediaSendGame2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(MediaSendGame2.this.getString(R.string.gamesent), MediaSendGame2.this, MediaSendGame2.this);
                        }
                    });
                }
                else {
                    Log.i("Lucas", "Not succesful post");
                }

            }

        });
    }

    /**
     * Reads the file at path in 1024-byte chunks into a ByteArrayOutputStream and returns the
     * collected bytes. It returns an empty array if the file cannot be opened or read.
     */
    private byte[] getByteArray(String path) {

        Log.i("Lucas", "File: " + path);
        FileInputStream fileInputStream = null;
        byte[] base64Bytes = {};

        try {
            fileInputStream = new FileInputStream(path);
            int length = path.length();
            byte[] bytes = new byte[length];
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int readNum;
            // read returns -1 at end of file; each chunk writes only readNum bytes, so a short
            // last read adds no stale bytes.
            while ((readNum = fileInputStream.read(buf)) != -1) {
                bos.write(buf, 0, readNum);

            }
            fileInputStream.read(bytes, 0, bytes.length);
            Log.i("Lucas", "Peso: " + bos.toByteArray().length);
            base64Bytes = bos.toByteArray();
            fileInputStream.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Lucas", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Lucas", "PETE IOException");
        }

        // Empty rather than null on failure, so callers can use the length without a null check.
        return base64Bytes;
    }


    /**
     * Reads the whole file in 1024-byte chunks and returns it Base64-encoded. Returns null if
     * opening or reading fails.
     */
    private String getStringFile(File f) {
        InputStream inputStream = null;
        String encodedString = null;
        try {
            inputStream = new FileInputStream(f);
            int length = (int) f.length();
            byte[] bytes = new byte[length];
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int readNum;
            while ((readNum = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, readNum);

            }
            inputStream.read(bytes, 0, bytes.length);
            Log.i("Lucas", "Peso: " + bos.toByteArray().length);
            byte[] base64Bytes = bos.toByteArray();

            // Base64.DEFAULT wraps output lines at 76 characters, so the returned string contains
            // newlines.
            encodedString = Base64.encodeToString(base64Bytes, Base64.DEFAULT);

            inputStream.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Lucas", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Lucas", "PETE IOException");
        }

        // Logs the full encoded string, which for a video file can be very large.
        Log.i("Lucas", "Base64: " + encodedString);

        return encodedString;
    }

    /**
     * Turns a content URI into a file path by querying its DATA column. managedQuery ties the
     * cursor to the activity lifecycle. The path is taken from the first row of the result.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        Log.i("Lucas", "Archivo: " + cursor.getString(column_index));
        return cursor.getString(column_index);
    }


}
