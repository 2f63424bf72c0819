/*
 * Lets the user record a short video for a media game, compress it, upload it to Firebase Storage,
 * store its download URL in Firebase Realtime Database and then post that URL to the app's server.
 * onCreate loads the game image, starts a GET that sets the recording time limit, and enables the
 * record button only when all requested permissions are granted. The camera result goes through
 * VideoCompressor to a fixed file path. The compressor's onSuccess calls sendVideoFirebase, whose
 * upload success fetches the download URL, writes the database node and then calls sendVideo. The
 * fields segundos, sended and url are written and read across these asynchronous callbacks.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSendGame extends AppCompatActivity {

    private ImageView imagen;
    private String imagePath;
    private ImageButton recordButton;
    /**
     * Request code given to startActivityForResult when launching the camera.
     */
    static final int REQUEST_VIDEO_CAPTURED = 1;
    private SharedPreferences prefs;
    private int gameId;
    private int gameIndex;
    private String popUpText;
    private String url;
    private Almacen almacen;
    /**
     * Recording limit in seconds passed as EXTRA_DURATION_LIMIT. It starts at 15 and is replaced
     * by the server's "seconds" value once GetVideoData succeeds, so a tap before that response
     * records with 15.
     */
    private int segundos = 15;
    /**
     * Set by the existence check in sendVideoFirebase: true when an object already exists at the
     * user's storage path, false when storage reports it missing.
     */
    private boolean sended = false;

    /**
     * The order matters: onRequestPermissionsResult checks grantResults by index 0 to 2, which
     * match these three entries in this order.
     */
    private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private int PERMISSION_ALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juego_video_send_layout);

        imagePath = getIntent().getStringExtra("imagen");
        // Both ids default to -1 when the extra is missing; gameId is later sent as a header in
        // sendVideo.
        gameId = getIntent().getIntExtra("gameId", -1);
        gameIndex = getIntent().getIntExtra("gameIndex", -1);
        imagen = (ImageView) findViewById(R.id.imagen);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);

        //Setear los iconos con la url especificada y glide
        Uri uri = Uri.parse(getString(R.string.baseurl) + "/" + imagePath);
        Glide.with(this).load(uri).into(imagen);

        recordButton = (ImageButton) findViewById(R.id.recordbutton);
        almacen = (Almacen) getApplication();
        // The limit request starts before the button is wired, so the server value usually
        // replaces the default before the first tap.
        GetVideoData();

        //Listener botón grabar vídeo
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1); //0, peor calidad; 1, mejor calidad
                // Read at tap time, so it uses whatever segundos holds when the user presses the
                // button.
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, segundos);
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURED);
            }
        });

        // Kept disabled until every permission is known to be granted, either right away below or
        // in onRequestPermissionsResult.
        recordButton.setEnabled(false);

        //Sacamos un diálogo de confirmación con los permisos que queremos que nos acepten
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS,
                    PERMISSION_ALL
            );
        }else{
            recordButton.setEnabled(true);
        }
    }


    //Función que nos permite saber si tenemos los permisos solicitados
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted and true otherwise. A null context, a
        // null array or an empty array also yield true, because the loop never runs.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    //Override para gestionar permisos, si aceptamos o no
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            // All three results must be granted; length > 2 guards the index reads. An interrupted
            // request delivers an empty array and leaves the button disabled.
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Los permisos se aceptaron
                recordButton.setEnabled(true);
            } else {
                //Los permisos no se aceptaron
                recordButton.setEnabled(false);
            }
        }
    }


    //Obtiene los datos del vídeo de la api REST a través de una petición GET
    private void GetVideoData(){
        //Creamos un nuevo cliente
        OkHttpClient client = new OkHttpClient();

        String url = almacen.getBaseUrl() + getString(R.string.taparallyget);

        //Hacemos la petición añadiendo todas las cabeceras
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        url = urlBuilder.build().toString();

        // Only token, event id and operating system are sent; this request carries no game id.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .url(url)
                .build();

        //Ejecutamos la petición y ponemos un callback
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing else happens and segundos keeps its default of 15.
                Log.i("MediaSendGame", "onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if(response.isSuccessful()) {
                    Log.i("MediaSendGame", "isSuccesful");
                    final String myResponse = response.body().string();
                    Log.i("MediaSendGame", myResponse);
                    JSONArray jArray = null;

                    try {
                        JSONObject jObject = new JSONObject(myResponse);
                        jArray = jObject.getJSONArray("data");
                        // Only the first element of "data" is used. An empty array or a missing
                        // "seconds" key throws JSONException, which is caught, so segundos keeps
                        // its previous value.
                        JSONObject object = jArray.getJSONObject(0);
                        // Written on OkHttp's callback thread and read on the UI thread when the
                        // record button is tapped.
                        segundos = object.getInt("seconds");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i("MediaSendGame", "Not succesful");
                    //Error de servidor
                }
            }
        });
    }


    //Función que se ejecuta al finalizar la captura del vídeo
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture is processed; a cancelled recording does nothing.
        if(resultCode == RESULT_OK){

            // The camera returns the recorded video's URI in the result intent; its file path is
            // looked up through getRealPathFromURI for the compressor.
            Uri uri = data.getData();
            if(uri.getPath() == null) Log.i("MediaSendGame", "Path es null");
            else Log.i("MediaSendGame", uri.getPath());

            //Comprimir el vídeo
            VideoCompressor.start(
                    this, // => This is required
                    uri, // => Source can be provided as content uri, it requires context.
                    getRealPathFromURI(uri),
                    "/storage/emulated/0/DCIM/Camera/compressed.mp4", //Ruta de destino estática
                    new CompressionListener() {
                        @Override
                        public void onStart() {
                            // Compression start
                            Log.i("MediaSendGame", "onStart");
                        }

                        @Override
                        public void onSuccess() {
                            Log.i("MediaSendGame", "onSuccess");

                            sendVideoFirebase("/storage/emulated/0/DCIM/Camera/compressed.mp4"); //Ruta estática con el nombre correspondiente modificable.

                        }

                        @Override
                        public void onFailure(String failureMessage) {
                            Log.i("MediaSendGame", "onFailure: " + failureMessage); // On Failure
                        }

                        @Override
                        public void onProgress(float v) {
                            // Progress values are only logged; posting to the UI thread changes
                            // nothing visible here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("MediaSendGame", "Progress: " + v);
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {

                        }

                    }, VideoQuality.MEDIUM,
                    /*isMinBitRateEnabled = */false,
                    /*keepOriginalResolution = */false
            );
        }
    }


    //Función que sube el vídeo a Firebase, obtiene la url para descargarlo y la envía a Firebase Realtime
    private void sendVideoFirebase(String filepath){
        Log.i("MediaSendGame", "Stringfile: " + filepath);
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com"); //Inicializo firebase storage.
        StorageReference storageRef = storage.getReference(); //Referencia a raiz

        //Si UID ya subido lo sobrescribe.
        StorageReference videoRef = storageRef.child("tapaRally/User" + almacen.getUid() +".mp4");  //Creamos la referencia al archivo, con un nombre variable y una ruta adecuada.
        //Comprobamos si la referencia existe o no y lo anotamos en "sended"

        videoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.i("MediaSendGame", "El archivo existe. Sacamos popup.");
                sended = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if(exception instanceof StorageException){
                    int errorCode = ((StorageException)exception).getErrorCode();
                    // Only a not-found error sets sended to false; any other failure leaves its
                    // previous value.
                    if (errorCode == StorageException.ERROR_OBJECT_NOT_FOUND){
                        Log.i("MediaSendGame", "El archivo no existe, guardamos.");
                        sended = false;
                    }
                }
            }
        });

        File file = new File(filepath);
        // The buffer is sized to the file's length in bytes. A missing file has length 0, and its
        // FileNotFoundException is caught, so the upload below still runs with an empty array.
        byte[] videoByteArray = new byte[(int) file.length()];

        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // A single read call fills the buffer from the start of the file.
            bis.read(videoByteArray, 0, videoByteArray.length);
            bis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

            // putBytes uploads from the in-memory array, so the whole compressed video is held in
            // memory during the upload.
            UploadTask uploadTask = videoRef.putBytes(videoByteArray);

            uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i("MediaSendGame", "Failure");
                            e.printStackTrace();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Log.i("MediaSendGame", "Success");
                            // The download URL is requested only after the upload succeeds, so it
                            // refers to the object just written.
                            videoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    url = uri.toString(); //Almaceno la url para enviarsela al cliente. Parseada a string.
                                    Log.i("MediaSendGame", url);
                                    //Subo a firebase
                                    //Referencia base de datos
                                    DatabaseReference mDatabase = FirebaseDatabase.getInstance("https://your-project-id-default-rtdb.europe-west1.firebasedatabase.app/").getReference("tapaRally/videos/User" + almacen.getUid());

                                    mDatabase.child("token").setValue(almacen.getToken());
                                    mDatabase.child("eid").setValue(almacen.getEvento().getId());
                                    mDatabase.child("title").setValue("User" + almacen.getUid() +".mp4");
                                    mDatabase.child("urlDownload").setValue(url);

                                    // The server post starts right after the database writes are
                                    // issued, not after they complete.
                                    sendVideo(url);
                                }
                             }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    Log.i("MediaSendGame", "videoref onfailure");
                                }
                            });
                        }
                    }).addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Log.i("MediaSendGame", "OnCancelled");
                        }
                    });
    }


    //Recoge el url del vídeo y lo envía a traves de una petición http POST
    private void sendVideo(String videofile){

        //Creamos un nuevo cliente
        OkHttpClient client = new OkHttpClient();

        String url = almacen.getBaseUrl() + getString(R.string.taparallypost);

        //Hacemos la petición añadiendo todas las cabeceras
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        url = urlBuilder.build().toString();

        // The form body carries only device details; the video's download URL travels in the
        // videopath header.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        // The event id here comes from getIdEvento(), while the other requests in this class use
        // getEvento().getId().
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("gameId", String.valueOf(gameId))
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getIdEvento()))
                .addHeader("gameType", "media")
                .addHeader("videopath", videofile)
                .url(url)
                .build();


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("MediaSendGame", "onFailure post");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so it is released at once; the status code checked next
                // is still available after close.
                response.close();
                if(response.isSuccessful()) {
                    Log.i("MediaSendGame", "Succesful post");
                    MediaSendGame.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The game-sent alert appears only after a 2xx answer; failures are
                            // only logged.
                            Utils.ShowAlertDialogClose(getString(R.string.gamesent), MediaSendGame.this, MediaSendGame.this);
                        }
                    });
                } else {
                    Log.i("MediaSendGame", "Not succesful post");
                    //Error de servidor
                }
            }
        });

    }

    //Coger el archivo video y pasarlo a byteArray.
    private byte[] getByteArray(String content){
        // Copies the file at the given path into memory in 1024-byte chunks and returns the bytes,
        // or an empty array when opening or reading fails.
        Log.i("MediaSendGame", "File: " + content);
        byte[] array = new byte[0];


        try {
            InputStream is = new FileInputStream(content);
            int size = content.length();
            byte[] buffer = new byte[size];
            byte[] buffer2 = new byte[1024];  //Leo de 1024 en 1024 el archivo.

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            int read;
            // read returns -1 at end of file, which ends the copy loop; each chunk writes only the
            // bytes actually read.
            while ((read = is.read(buffer2)) != -1) {
                os.write(buffer2, 0, read);
            }

            is.read(buffer, 0 , size);
            Log.i("MediaSendGame", "Peso: " + os.toByteArray().length);

            is.close();
            array = os.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("MediaSendGame", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("MediaSendGame", "PETE IOException");
        }

        return array;
    }

    //Obtenemos el video codificado en Base64.
    private String getStringFile(File file){
        // Returns the file's bytes as Base64 text, or null when opening or reading fails.
        // Base64.DEFAULT inserts line breaks into the output.
        String base64 = null;

        try {
            InputStream is = new FileInputStream(file);
            //Array de bytes del tamaño del archivo
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            byte[] buffer2 = new byte[1024]; //Array de bytes de 1024 en 1024.

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            int read;
            // The whole file is gathered through the 1024-byte buffer before encoding, so the
            // result holds every byte read.
            while ((read = is.read(buffer2)) != -1) {
                os.write(buffer2, 0, read);
            }

            is.read(buffer, 0, size);

            Log.i("MediaSendGame", "Peso: " + os.toByteArray().length);
            base64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);

            is.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("MediaSendGame", "PETE FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("MediaSendGame", "PETE IOException");
        }

        Log.i("MediaSendGame", "Base64: " + base64);
        return base64;
    }

    public String getRealPathFromURI(Uri uri) {
        // Looks up the MediaStore DATA column for the video URI and returns the first row's value
        // as the on-disk file path.
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        Log.i("MediaSendGame", "Archivo: " + cursor.getString(column_index));
        return cursor.getString(column_index);
    }
}
