/*
 * Records a short video with the device camera, compresses it, uploads it to Firebase Storage and
 * then stores its download link in the Firebase Realtime Database. onCreate starts GetVideoData,
 * which fetches the allowed length from the server and overwrites segundos and the header text.
 * The record button launches the capture intent with that limit. onActivityResult hands the
 * captured URI to VideoCompressor, whose onSuccess calls sendVideoFirebase with the compressed
 * file path. sendVideoFirebase first checks whether this user's video already exists, sharing the
 * result through the sended flag, and uploads only when it does not.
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSendActivity extends AppCompatActivity{

    private Almacen almacen;
    /**
     * Capture limit in seconds, passed as EXTRA_DURATION_LIMIT. The button reads it at click time,
     * so a click before GetVideoData's response arrives records with the default 15.
     */
    private int segundos = 15;
    private Button recordButton;
    private String popUpText;
    private TextView textoEncabezado;
    private String url;
    /**
     * Set by the existence check in sendVideoFirebase and read in its completion listener. True
     * means the user's file is already in storage and no upload happens. Nothing in this class
     * sets it back to false after a successful upload.
     */
    private boolean sended = false;

    /**
     * Request code passed to startActivityForResult for the capture intent.
     */
    static final int REQUEST_VIDEO_CAPTURED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_send_layout);
        textoEncabezado = findViewById(R.id.text);
        recordButton = findViewById(R.id.recordbutton);
        almacen = (Almacen) getApplication();
        // Runs asynchronously, so the button below can be used before the server's limit has
        // arrived.
        GetVideoData();

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // A value of 1 asks the camera app for high quality; the size is reduced
                // afterwards by the compressor.
                recordVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                recordVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, segundos);
                startActivityForResult(recordVideoIntent, REQUEST_VIDEO_CAPTURED);
            }
        });
    }

    private void GetVideoData() {
        OkHttpClient cliente = new OkHttpClient();
        // The URL is the app's base URL joined with the path in R.string.taparallyget; passing it
        // through HttpUrl normalizes the joined string.
        String urlRequest = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallyget)).newBuilder().build().toString();
        // The server identifies the user and the event from these headers rather than from the
        // URL.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .url(urlRequest)
                .build();

        // enqueue runs the call on an OkHttp background thread, so the header update below has to
        // go through runOnUiThread.
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Marco", "onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-success status or a network failure, only a log entry is written and
                // segundos keeps its previous value.
                if (response.isSuccessful()) {
                    Log.i("Marco", "isSuccesful");
                    String resultString = response.body().string();
                    Log.i("Marco", resultString);
                    try {
                        JSONObject json = new JSONObject(resultString);
                        // Only the first element of the data array is read, e.g.
                        // {"data":[{"seconds":30}]} sets segundos to 30. An empty array or a
                        // missing seconds key throws JSONException, which is caught and leaves
                        // segundos unchanged.
                        JSONObject dataJson = json.getJSONArray("data").getJSONObject(0);
                        segundos = dataJson.getInt("seconds");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The header is the videosendtext string with the number appended
                                // directly, e.g. 30 adds "30" at its end.
                                textoEncabezado.setText(getString(R.string.videosendtext) + segundos);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("Marco", "Not succesful");
                }
                // Releases the response and its connection on both the success and the non-success
                // branch.
                response.close();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK with a video URI, such as the user cancelling the
        // camera, does nothing.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri videoRecordedUri = data.getData();
            if(videoRecordedUri.getPath() == null){
                Log.i("Marco", "Path es null");
            } else {
                Log.i("Marco", videoRecordedUri.getPath());
            }
            // The source is given both as the content URI and as its file path from
            // getRealPathFromURI. Output goes to a fixed path, and onSuccess reads from that same
            // path for the upload. MEDIUM selects the compression level.
            VideoCompressor.start(this, videoRecordedUri, getRealPathFromURI(videoRecordedUri), "/storage/emulated/0/DCIM/Camera/compressed.mp4", new CompressionListener() {
                @Override
                public void onStart() {
                    Log.i("Marco", "onStart");
                }

                @Override
                public void onSuccess() {
                    Log.i("Marco", "onSuccess");
                    sendVideoFirebase("/storage/emulated/0/DCIM/Camera/compressed.mp4");
                }

                @Override
                public void onFailure(String failureMessage) {
                    // A compression failure is only logged, and nothing is uploaded.
                    Log.i("Marco", "onFailure: " + failureMessage);
                }

                @Override
                public void onProgress(float progressPercent) {
                    // Progress is only logged, posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Marco", "Progress: " + progressPercent);
                        }
                    });
                }

                // Cancelling the compression does nothing, so no upload follows.
                @Override
                public void onCancelled() {

                }
            }, VideoQuality.MEDIUM, false, false);
        }
    }

    private void sendVideoFirebase(String stringFile) {
        Log.i("Marco", "Stringfile: " + stringFile);
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");
        // The object name is keyed by user id, e.g. uid 42 gives videoCollage/User42.mp4, so each
        // user has one video slot. getDownloadUrl on it serves as the existence check.
        StorageReference videoRef = firebaseStorage.getReference().child("videoCollage/User" + almacen.getUid() + ".mp4");

        videoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // El archivo {id}.mp4 ya existe.
                Log.i("Marco", "El archivo existe. Sacamos popup.");
                // A true value makes the completion listener below skip the upload.
                sended = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception error) {
                // Only ERROR_OBJECT_NOT_FOUND sets the flag back to false; any other failure leaves
                // sended as it was.
                if (error instanceof StorageException && ((StorageException) error).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND) {
                    // El archivo {id}.mp4 no existe. Procedemos con el guardado.
                    Log.i("Marco", "El archivo no existe, guardamos.");
                    sended = false;
                }
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // Runs after the check's listeners above, so sended holds its outcome here.
                if(!sended){
                    //Hay que trabajar con el byte array
                    File file = new File(stringFile);

                    // The whole file is loaded into one array sized from File.length(). A missing or
                    // unreadable file uploads nothing.
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];
                    try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                        buf.read(bytes, 0, bytes.length);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Returning here ends the flow: nothing is uploaded and no database record
                        // is written.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Uploads the in-memory array to the same reference that was checked above.
                    UploadTask uploadTask = videoRef.putBytes(bytes);

                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Log.i("Marco", "Failure");
                            exception.printStackTrace();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Log.i("Marco", "Success");
                            // A second getDownloadUrl, now that the object exists, gives the link
                            // that is stored in the database.
                            videoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // The link is kept in the url field and also written under
                                    // videoCollage/videos/User{uid}, e.g. User42 for uid 42.
                                    url = uri.toString();
                                    Log.i("Marco", url);
                                    //Importamos el objeto DatabaseReference para apuntar a nuestra base de datos
                                    DatabaseReference myRef = FirebaseDatabase.getInstance("https://your-project-id-default-rtdb.europe-west1.firebasedatabase.app/").getReference("videoCollage/videos/User" + almacen.getUid());
                                    //Guardamos los datos del vídeo subido
                                    myRef.child("token").setValue(almacen.getToken());
                                    // Each setValue is its own write with no completion listener,
                                    // so the four child values are stored independently and their
                                    // failures are not observed.
                                    myRef.child("eid").setValue(almacen.getEvento().getId());
                                    myRef.child("title").setValue("User" + almacen.getUid() + ".mp4");
                                    myRef.child("urlDownload").setValue(url);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // If the link cannot be read, the upload stays in storage but
                                    // no database record is written.
                                    Log.i("Marco", "videoref onfailure");
                                }
                            });
                        }
                    }).addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Log.i("Marco", "OnCancelled");
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the video as a multipart form field named video, with extension mp4, and expects it
     * already encoded as a string, as getStringFile produces. The base URL comes from
     * R.string.baseurl rather than from almacen, and the response body is only logged.
     */
    private void sendVideo(String videoAsString) {
        OkHttpClient cliente = new OkHttpClient();
        String urlRequest = HttpUrl.parse(getString(R.string.baseurl) + getString(R.string.sendvideourl)).newBuilder().build().toString();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("video", videoAsString)
                .addFormDataPart("extension","mp4")
                .build();

        Request request = new Request.Builder()
                .post(body)
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .url(urlRequest)
                .build();

        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Marco", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Marco", "onResponse");
                // body().string() reads and closes the body, so the response needs no separate
                // close.
                Log.i("Marco", response.body().string());
            }
        });
    }

    /**
     * Reads the whole file at stringFile in 1024-byte chunks into a ByteArrayOutputStream and
     * returns the collected bytes. On a missing or unreadable file it logs and returns an empty
     * array rather than null.
     */
    private byte[] getByteArray(String stringFile){
        Log.i("Marco", "File: " + stringFile);
        byte[] byteArray = new byte[0];
        try {
            InputStream inputStream = new FileInputStream(stringFile);
            byte[] fileBytes = new byte[stringFile.length()];
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            inputStream.read(fileBytes);
            Log.i("Marco", "Peso: " + baos.toByteArray().length);
            inputStream.close();
            return baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Marco", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Marco", "PETE IOException");
        }
        return byteArray;
    }

    /**
     * Reads f in the same chunked way as getByteArray and returns its bytes as Base64 with DEFAULT
     * flags, which insert line breaks into the output. Returns null when the file cannot be opened
     * or read.
     */
    private String getStringFile(File f) {
        String encodedFile = null;
        try {
            InputStream inputStream = new FileInputStream(f);
            byte[] byteArray = new byte[(int) f.length()];
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            inputStream.read(byteArray);
            byteArray = baos.toByteArray();
            Log.i("Marco", "Peso: " + byteArray.length);
            encodedFile = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Marco", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Marco", "PETE IOException");
        }
        Log.i("Marco", "Base64: " + encodedFile);
        return encodedFile;
    }

    //Para obtener el path del archivo
    public String getRealPathFromURI(Uri contentUri) {
        // Resolves a content URI to a file path by querying the MediaStore DATA column and reading
        // the first row, and the compressor uses that path as its input file. managedQuery ties
        // the cursor to the activity's lifecycle, so it is not closed here.
        String[] proj = { MediaStore.Video.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        // With no matching row, moveToFirst returns false and the getString calls below throw.
        cursor.moveToFirst();
        Log.i("Marco", "Archivo: " + cursor.getString(column_index));
        return cursor.getString(column_index);
    }

}
