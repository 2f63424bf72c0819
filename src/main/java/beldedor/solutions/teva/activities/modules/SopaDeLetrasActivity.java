/*
 * Builds and runs a 14 by 14 word search from the SopasDeLetrasModel held by Almacen. GetWords
 * copies the model's words into listWord and the word labels. For each word it picks a random
 * direction and start cell, lets CheckWord test the cells and record a Word with its end cells,
 * and lets PlaceWord write the letters; it then fills every cell still holding '1' with a random
 * letter. WordSearchView reports each found word, and the activity strikes through the matching
 * label. Once every word in listWord has been found, it posts the chronometer time with the game
 * id, token and event id, and a successful post opens a dialog whose OK leads back to
 * EventActivity.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.components.FontManager;
import beldedor.solutions.teva.components.WordSearchView;
import beldedor.solutions.teva.model.SopasDeLetrasModel;
import beldedor.solutions.teva.model.Word;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SopaDeLetrasActivity extends AppCompatActivity {

    private WordSearchView wordsGrid;
    private ArrayList<String> listWord;

    // '1' marks a cell that is still empty
    private char[][] charArray = { "11111111111111".toCharArray(),"11111111111111".toCharArray(), "11111111111111".toCharArray(),"11111111111111".toCharArray(), "11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray(),"11111111111111".toCharArray()};
    /**
     * 27 letters, Ñ included; GetRandomLetter draws each filler cell from here with chance 1/27.
     */
    private String alfabeto = "ABCDEFGHIJKLMNÑOPQRSTUVWXYZ";
    /**
     * Holds a Word for each placement CheckWord accepts and is handed to wordsGrid in Init after
     * GetWords returns, so it is complete before setWords.
     */
    private ArrayList<Word> words;
    private SopasDeLetrasModel sopa;
    private int palabrasColocadas;
    /**
     * Last cell of the most recently accepted word, written by CheckWord.
     */
    private int endxAxis, endyAxis;
    /**
     * Found words, without repeats; comparing its size with listWord.size() decides when the score
     * is sent.
     */
    private ArrayList<String> palabrasEncontradas;
    private Chronometer chronometer;
    private ActionBar actionBar;
    /**
     * Six labels in a fixed order; GetWords writes word i into label i.
     */
    private ArrayList<TextView> listaTextViews;
    private TextView word1, word2, word3, word4, word5, word6;
    private Almacen almacen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sopa_de_letras_layout);

        // words and listWord start as null fields, so they become empty lists here before GetWords
        // adds to them.
        if (words == null) words = new ArrayList<>();
        if (listWord == null) listWord = new ArrayList<>();

        palabrasColocadas = 0;
        palabrasEncontradas = new ArrayList<>();

        almacen = (Almacen) getApplication();

        // sopa must be non-null here, since GetWords and sendScore read it.
        this.sopa = almacen.getSopa();

        wordsGrid = findViewById(R.id.wordsGrid);
        wordsGrid.setTypeface(FontManager.getTypeface(this, "fonts/PoynterText_RomanOne.ttf"));
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so
        // almacen.getColor() must return a form such as '#RRGGBB'.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        chronometer = toolbar.findViewById(R.id.chronometer);
        // The clock starts when the screen is created; sendScore later reads its text as the
        // finish time.
        chronometer.start();
        ImageView volver = toolbar.findViewById(R.id.flecha);
        volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow finishes this screen and reopens EventActivity with idEvento taken
                // from getEvento().
                SopaDeLetrasActivity.this.finish();
                Intent intent = new Intent(SopaDeLetrasActivity.this, EventActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idEvento", almacen.getEvento().getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });



        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();




        listaTextViews = new ArrayList<>();
        word1 = findViewById(R.id.word1);
        word2 = findViewById(R.id.word2);
        word3 = findViewById(R.id.word3);
        word4 = findViewById(R.id.word4);
        word5 = findViewById(R.id.word5);
        word6 = findViewById(R.id.word6);
        listaTextViews.add(word1);
        listaTextViews.add(word2);
        listaTextViews.add(word3);
        listaTextViews.add(word4);
        listaTextViews.add(word5);
        listaTextViews.add(word6);

        Init();


    }

    /**
     * Generates the grid, passes the letters and then the placed Word list to the view, and
     * registers the found-word listener.
     */
    private void Init() {
        Log.i("DevLog", "Llamamos a GetWords");

        wordsGrid.setLetters(this.GetWords());
        wordsGrid.setWords(words);

        wordsGrid.setOnWordSearchedListener(new WordSearchView.OnWordSearchedListener() {
            @Override
            public void wordFound(String word) {
                Toast.makeText(SopaDeLetrasActivity.this, word + " encontrada", Toast.LENGTH_SHORT).show();
                // A word reported again is ignored here, so it strikes through and counts only
                // once.
                if (!palabrasEncontradas.contains(word)) {
                    for (int i = 0; i < listaTextViews.size(); i++) {
                        Log.i("DevLog", "TextView con el texto: " + listaTextViews.get(i).getText().toString().toUpperCase());
                        Log.i("DevLog", "word vale: " + word);
                        // Both sides are upper-cased, so a label 'Sol' is struck through when
                        // 'SOL' is found; every matching label gets the flag.
                        if (listaTextViews.get(i).getText().toString().toUpperCase().equals(word.toUpperCase())) {
                            // OR-ing STRIKE_THRU_TEXT_FLAG into the current flags keeps the
                            // label's other paint flags.
                            listaTextViews.get(i).setPaintFlags(listaTextViews.get(i).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            Log.i("DevLog", "TextView encontrado");
                        }

                    }
                    palabrasEncontradas.add(word);
                    // The score goes out on the find that makes the count equal the number of
                    // words; with five words, the fifth distinct find calls sendScore.
                    if (palabrasEncontradas.size() == listWord.size()) {
                        sendScore();
                    }
                }


            }
        });
    }

    /**
     * Stops the clock and posts the game id and elapsed time; the request is asynchronous and the
     * dialog opens only after a successful reply.
     */
    private void sendScore() {

        String tiempo = chronometer.getText().toString();
        chronometer.stop();
        Log.i("DevLog", tiempo);

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.sendwordfindscore)).newBuilder();
        String url = urlBuilder.build().toString();
        // Chronometer text is MM:SS under an hour, so prefixing '00:' adds an hours field: 03:25
        // is sent as 00:03:25.
        MultipartBody files = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("gameid", String.valueOf(sopa.getId()))
                .addFormDataPart("time", "00:" + chronometer.getText().toString())
                .build();
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(files)
                .url(url)
                .build();
        // enqueue returns at once and OkHttp calls back on a background thread, which is why the
        // success path hops to the UI thread before ShowDialog.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is logged and shown; nothing here retries the post.
                Log.i("DevLog", "onFailure");
                Utils.ShowAlertDialog(getString(R.string.httperror), SopaDeLetrasActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first still lets isSuccessful work, because it checks only the status
                // code for 200 to 299; the body is never read.
                response.close();
                if (response.isSuccessful()) {
                    Log.i("DevLog", "Succesful");

                    SopaDeLetrasActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog();
                        }
                    });

                }
                else {
                    Log.i("DevLog", "Not succesful");
                }
            }
        });

    }

    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Felicidades y mucha suerte ¿Habrás sido el más rápido?");
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK closes this activity and opens EventActivity, which keeps the current event.
                if (dialogInterface != null) dialogInterface.dismiss();
                Intent intent = new Intent(SopaDeLetrasActivity.this, EventActivity.class);
                startActivity(intent);
                // finish() after startActivity drops this puzzle from the back stack, so Back in
                // EventActivity does not return to it.
                finish();
            }
        });
        builder.show();

    }

    @Override
    public void onBackPressed() {
        // Like the toolbar arrow, this finishes the activity; EventActivity keeps the current event.
        Intent intent = new Intent(this, EventActivity.class);
        startActivity(intent);
        finish();
    }

    private char[][] GetWords() {
        // Word i also goes to label i, so the model must hold at most six words.
        for (int i = 0; i < sopa.getPalabras().size(); i++) {
            listWord.add(sopa.getPalabras().get(i));
            listaTextViews.get(i).setText(sopa.getPalabras().get(i));
        }

        for (int i = 0; i < listWord.size(); i++) {

            int wordLenght = listWord.get(i).length();
            // direction is 2 to 5: 2 steps the first grid index down and the second up, 3 steps
            // only the first up, 4 steps both up, and 5 steps only the second up.
            int direction = GetRandomNumber(2, 5);
            // Start values are drawn so the whole word stays inside indices 0 to 13; a 5-letter
            // word in direction 3 starts at 0 to 9 along the first index and ends at most at 13.
            int startPoint = GetRandomStartPoint(direction, wordLenght);
            int secondAxis = GetSecondAxis(startPoint, listWord.get(i), direction);
            Log.i("DevLog", "startPoint: " + startPoint + " secondAxis: " + secondAxis);

            // On a conflict the same word is tried again with new random coordinates
            if (direction != 2) {
                if (CheckWord(direction, listWord.get(i), startPoint, secondAxis)) {
                    PlaceWord(startPoint, secondAxis, listWord.get(i), direction);
                }
                else {
                    i--;
                }
            }
            else {
                if (CheckWord(direction, listWord.get(i), secondAxis, startPoint)) {
                    PlaceWord(secondAxis, startPoint, listWord.get(i), direction);
                }
                else {
                    i--;
                }
            }
        }

        // Every cell still '1' after placement gets a random letter, so only placed letters keep
        // their value.
        for (int i = 0; i < charArray.length; i++) {
            for (int j = 0; j < charArray[i].length; j++) {
                if (charArray[i][j] == '1') {
                    this.charArray[i][j] = GetRandomLetter();
                }
            }
        }
        return charArray;
    }

    private char GetRandomLetter() {
        Random r = new Random();
        return alfabeto.charAt(r.nextInt(alfabeto.length()));
    }





    /**
     * Tests each cell on the word's path: a cell is free when it holds '1' or already holds the
     * same letter, so words may cross on a shared letter. When the last letter passes with no
     * conflict, it sets endxAxis/endyAxis and appends a Word with the first and last cell indices
     * to words. A true result has therefore already registered the word before PlaceWord writes
     * it.
     */
    private boolean CheckWord(int direction, String word, int startPoint, int secondAxis) {
        String c;
        boolean alright = true;
        boolean alright2;

        if (direction != 2) {
            if (direction != 3) {
               if (direction != 4) {
                    if (direction == 5) {
                        alright2 = true;
                        for (int i = 0; i < word.length(); i++) {
                            c = String.valueOf(word.charAt(i));
                            Log.i("DevLog", "Índice " + i);
                            Log.i("DevLog", "Colocamos la letra " + c + " en el lugar " + (startPoint - i) + ", " + secondAxis);
                            // Direction 5 keeps the first index fixed and steps the second, so
                            // start (3, 7) for 'SOL' checks (3,7), (3,8) and (3,9).
                            String lugarEnElQueVa = String.valueOf(charArray[startPoint][secondAxis + i]);
                            Log.i("DevLog", "Lugar en el que va: " +  lugarEnElQueVa);
                            if (!lugarEnElQueVa.equals("1")) {
                                if (!lugarEnElQueVa.equals(c)) {
                                    alright2 = false;
                                }

                            }

                            if (i == word.length()-1 && alright2) {
                                this.endxAxis = startPoint;
                                this.endyAxis = secondAxis + i;
                                Word w = new Word(word, false, startPoint, secondAxis, startPoint, secondAxis + i);
                                Log.i("DevLog", "Colocamos la palabra " + word + " en " + secondAxis + " " + startPoint + " " + this.endxAxis + " " +  this.endyAxis);
                                this.words.add(w);

                                this.palabrasColocadas++;

                            }
                        }
                        alright = alright2;
                    }
                }
                else {
                    alright2 = true;
                    for (int i = 0; i < word.length(); i++) {
                        c = String.valueOf(word.charAt(i));
                        Log.i("DevLog", "Índice " + i);
                        Log.i("DevLog", "Colocamos la letra " + c + " en el lugar " + (startPoint + i) + ", " + (secondAxis + i));

                        // Direction 4 steps both indices together.
                        String lugarEnElQueVa = String.valueOf(charArray[startPoint + i][secondAxis + i]);
                        Log.i("DevLog", "Lugar en el que va: " +  lugarEnElQueVa);

                        if (!lugarEnElQueVa.equals("1")) {
                            if (!lugarEnElQueVa.equals(c)) {
                                alright2 = false;
                            }

                        }

                        if (i == word.length()-1 && alright2) {
                            this.endxAxis = startPoint + i;
                            this.endyAxis = secondAxis + i;
                            Word w = new Word(word, false, startPoint , secondAxis , startPoint + i, secondAxis + i);
                            Log.i("DevLog", "Colocamos la palabra " + word + " en " + secondAxis + " " + startPoint + " " + this.endxAxis + " " +  this.endyAxis);
                            this.words.add(w);
                        }
                    }
                    alright = alright2;

                }
            }
            else {
                alright = true;
                alright2 = true;
                for (int i = 0; i < word.length(); i++) {
                    c = String.valueOf(word.charAt(i));

                    Log.i("DevLog", "Índice " + i);
                    Log.i("DevLog", "Colocamos la letra " + c + " en el lugar " + (startPoint) + ", " + (secondAxis + i));
                    // Direction 3 steps only the first index.
                    String lugarEnElQueVa = String.valueOf(charArray[startPoint + i][secondAxis]);
                    Log.i("DevLog", "Lugar en el que va: " +  lugarEnElQueVa);
                    if (!lugarEnElQueVa.equals("1")) {
                        if (!lugarEnElQueVa.equals(c)) {
                            alright2 = false;
                        }
                    }

                    if (i == word.length()-1 && alright2) {
                        this.endxAxis = startPoint + i;
                        this.endyAxis = secondAxis;
                        Word w = new Word(word, false, startPoint , secondAxis , startPoint + i, secondAxis);
                        Log.i("DevLog", "Colocamos la palabra " + word + " en " + secondAxis + " " + startPoint + " " + this.endxAxis + " " +  this.endyAxis);
                        this.words.add(w);
                        this.palabrasColocadas++;
                    }
                    alright = alright2;
                }
            }
        }
        else {
            alright = true;
            alright2 = true;
            for (int i = 0; i < word.length(); i++) {
                c = String.valueOf(word.charAt(i));
                // Direction 2 lowers the first index while raising the second, so a 4-letter word
                // from (3, 5) visits (3,5), (2,6), (1,7) and (0,8); the first value is at least
                // word length - 1, so it never drops below 0.
                String lugarEnElQueVa = String.valueOf(charArray[startPoint - i][secondAxis + i]);
                Log.i("DevLog", "Lugar en el que va: " +  lugarEnElQueVa);
                if (!lugarEnElQueVa.equals("1")) {
                    if (!lugarEnElQueVa.equals(c)) {
                        alright2 = false;
                    }

                }
                alright = alright2;
                if (i == word.length()-1 && alright) {
                    this.endxAxis = startPoint - i;
                    this.endyAxis = secondAxis + i;
                    Word w = new Word(word, false, startPoint , secondAxis , startPoint - i, secondAxis + i);
                    Log.i("DevLog", "Colocamos la palabra " + word + " en " + secondAxis + " " + startPoint + " " + this.endxAxis + " " +  this.endyAxis);
                    this.words.add(w);
                    this.palabrasColocadas++;
                }
            }
        }
        // One conflicting cell anywhere makes the result false, since alright2 never turns back to
        // true within a call.
        return alright;
    }
    /**
     * Picks the second start value for each direction: 0 to 14 minus length where the word
     * advances along the second index (4, 5), any of 0 to 13 where it does not (3), and length - 1
     * to 13 for direction 2, where it serves as the first index.
     */
    private int GetSecondAxis(int startPoint, String word, int direction) {
        int secondAxis = 0;
        if (direction != 2) {
            if (direction != 3) {
                if (direction != 4) {
                    if (direction == 5) {
                        secondAxis = GetRandomNumber(0, charArray.length - word.length());
                    }
                }
                else {
                    secondAxis = GetRandomNumber(0, charArray.length - word.length());
                }
            }
            else {
                secondAxis = GetRandomNumber(0, charArray.length - 1);
            }
        }
        else {
            secondAxis = GetRandomNumber(word.length() - 1, charArray.length - 1);
            Log.i("DevLog", "secondAxis devuelve " + secondAxis);

        }
        return secondAxis;
    }

    /**
     * Writes the letters along the same path CheckWord tested, with the same argument order;
     * overlapping cells already hold the same letter, so rewriting them changes nothing.
     */
    private void PlaceWord(int startPoint, int secondAxis, String word, int direction) {
        Log.i("DevLog", "PlaceWord");


        if (direction != 2) {
            if (direction != 3) {
               if (direction != 4) {
                    if (direction == 5) {
                        for (int i = 0; i < word.length(); i++) {
                            charArray[startPoint][secondAxis + i] = word.charAt(i);
                        }
                    }
                }
                else {
                    for (int i = 0; i < word.length(); i++) {
                        charArray[startPoint + i][secondAxis + i] = word.charAt(i);
                    }

                }
            }
            else {
                for (int i = 0; i < word.length(); i++) {
                    charArray[startPoint + i][secondAxis] = word.charAt(i);
                }
            }
        }
        else {
            for (int i = 0; i < word.length(); i++) {
                charArray[startPoint - i][secondAxis + i] = word.charAt(i);

            }
        }
    }

    /**
     * For direction 5 the first index never changes along the word, so any of 0 to 13 fits; the
     * other directions draw 0 to 14 minus length, which is 0 to 10 for a 4-letter word.
     */
    private int GetRandomStartPoint(int direction, int wordLenght) {
        int startPoint = 0;

        if (direction != 2) {
            if (direction != 3) {
                if (direction != 4) {
                    if (direction == 5) {
                        startPoint = GetRandomNumber(0, charArray.length-1);
                    }
                }
                else {
                    startPoint = GetRandomNumber(0, charArray.length-wordLenght);
                }
            }
            else {
                startPoint = GetRandomNumber(0, charArray.length-wordLenght );
            }
        }
        else {
            startPoint = GetRandomNumber(0, charArray.length-wordLenght);
            Log.i("DevLog", "Randomstartpoint vale " + startPoint);
        }
        return startPoint;
    }

    /**
     * Returns a uniform value in min..max inclusive; for example, (2, 5) gives 2, 3, 4 or 5.
     */
    private int GetRandomNumber(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("DevLog", "Quitamos diálogo");
        // Runs on every return to the foreground, including the first one right after onCreate.
        Utils.DismissDialog();
    }
}
