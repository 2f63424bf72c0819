/*
 * Drives the rally, treasure quest, history, final image, word search and video collage screens of
 * a signed-in event through their UI. Each test then checks what reached the server's answers or
 * the files under the temporary folder. Before each test device() points the firebase.stub.dir
 * property at a fresh folder, registers CameraRoll and grants the camera, storage and location
 * permissions; the property is cleared afterwards. record() is the shared path for videos: it
 * answers the camera request with a new file served through CameraRoll, then waits until those
 * bytes appear at the given storage path. Answers are read back for uid 1.
 */
package beldedor.solutions.teva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.modules.ARActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesAgendaActivity;
import beldedor.solutions.teva.activities.modules.FinalGameActivity;
import beldedor.solutions.teva.activities.modules.HistoricActivity;
import beldedor.solutions.teva.activities.modules.JuegoSendVideo;
import beldedor.solutions.teva.activities.modules.MainActivitiesActivity;
import beldedor.solutions.teva.activities.modules.MediaSendGame;
import beldedor.solutions.teva.activities.modules.MediaSendGame2;
import beldedor.solutions.teva.activities.modules.SelectGameActivity2;
import beldedor.solutions.teva.activities.modules.SopaDeLetrasActivity;
import beldedor.solutions.teva.activities.modules.TextGameActivity;
import beldedor.solutions.teva.activities.modules.TextGameActivity2;
import beldedor.solutions.teva.activities.modules.VideoSendActivity;
import beldedor.solutions.teva.adapters.HistoricAdapter;
import beldedor.solutions.teva.components.WordSearchView;
import beldedor.solutions.teva.model.RallyModel;
import beldedor.solutions.teva.model.Word;
import beldedor.solutions.teva.services.LocationUpdateService;

/**
 * The rally games, the final image, the word search and the video collage. The camera app and
 * MediaStore are the device's part: a capture is a file the CameraRoll provider below points to.
 */
public class GamesTest extends AppTestCase {

    /**
     * Path prefixes under the temporary folder that firebase() reads back: one for uploaded files,
     * one for database values.
     */
    private static final String STORAGE = "storage/your-project-id.appspot.com/";
    private static final String DATABASE = "database/your-project-id-default-rtdb.europe-west1.firebasedatabase.app/";

    /**
     * A new folder for each test, removed after it, so files from one test never satisfy another's
     * waits.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The camera request made by the last record() call; the collage test reads its duration
     * extra.
     */
    private ShadowActivity.IntentForResult camera;

    @Before
    public void device() {
        // Points the firebase.stub.dir property at this test's folder; forgetFirebase clears it
        // afterwards.
        System.setProperty("firebase.stub.dir", tmp.getRoot().getPath());
        // Registers CameraRoll under the authority used by the content URIs that record() returns
        // as the capture.
        Robolectric.setupContentProvider(CameraRoll.class, "teva.test.camera");
        // Granted up front, so the AR screen starts its service without the permission prompt that
        // ChatsPushLocationTest goes through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void forgetFirebase() {
        System.clearProperty("firebase.stub.dir");
    }

    /**
     * The first activity entry is a gincana with three games. A typed answer to game 101, a choice
     * for game 102 and a video for game 103 must each reach the server.
     */
    @Test
    public void gincanaPostsTextSelectAndVideoAnswers() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        home.findViewById(R.id.activitiesbutton).performClick();
        MainActivitiesActivity activities = start(MainActivitiesActivity.class, waitForStarted(MainActivitiesActivity.class));
        RecyclerView entries = activities.findViewById(R.id.rview);
        waitForItems(entries, 4);
        assertEquals("City Gincana", text(entries.getChildAt(0), R.id.name));
        entries.getChildAt(0).performClick();
        ActivitiesAgendaActivity gincana = start(ActivitiesAgendaActivity.class, waitForStarted(ActivitiesAgendaActivity.class));
        RecyclerView games = gincana.findViewById(R.id.rview);
        waitForItems(games, 3);
        // Opening the gincana stores the team and rally type 0 in Almacen.
        assertEquals("Red", almacen().getTeam());
        assertEquals(0, almacen().getRallyType());
        assertEquals(103, almacen().getListaJuegos().get(2).getGameId());
        assertEquals("1. Which city hosts the summit?", text(games.getChildAt(0), R.id.name));

        games.getChildAt(0).performClick();
        TextGameActivity textGame = start(TextGameActivity.class, waitForStarted(TextGameActivity.class));
        ((TextView) textGame.findViewById(R.id.respuesta)).setText("Madrid");
        textGame.findViewById(R.id.button).performClick();
        waitForDialog(textGame.getString(R.string.gamesent));
        assertEquals("Madrid", answer(101, "response"));

        games.getChildAt(1).performClick();
        SelectGameActivity2 select = start(SelectGameActivity2.class, waitForStarted(SelectGameActivity2.class));
        // The option labelled 2001 is stored as Answer2, so the choice is sent by position and not
        // by its label.
        assertEquals("2001", text(select, R.id.radio_2));
        select.findViewById(R.id.radio_2).performClick();
        select.findViewById(R.id.button).performClick();
        // No dialog is awaited here, only the server's record.
        waitFor(() -> "Answer2".equals(answer(102, "response")));

        games.getChildAt(2).performClick();
        MediaSendGame media = start(MediaSendGame.class, waitForStarted(MediaSendGame.class));
        // The gincana's video goes under tapaRally, named after the user's uid.
        String url = record(media, STORAGE + "tapaRally/User" + almacen().getUid() + ".mp4");
        waitForDialog(media.getString(R.string.gamesent));
        assertEquals(url, answer(103, "videopath"));
        // The database entry for the user's video holds the same URL that the answer records.
        assertEquals(url, firebase(DATABASE + "tapaRally/videos/User" + almacen().getUid() + "/urlDownload"));
    }

    /**
     * Opening ARActivity for cid 12 starts the location service at once. A correct text answer
     * yields a prize dialog, and the video goes under tapaRally2 rather than tapaRally.
     */
    @Test
    public void treasureQuestAwardsPrizesAndPostsVideoWhileTrackingLocation() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        ActivityController<ARActivity> quest = Robolectric.buildActivity(ARActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ARActivity.class).putExtra("cid", "12")).setup();
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        RecyclerView games = quest.get().findViewById(R.id.rview);
        waitForItems(games, 3);
        // The quest sets rally type 1.
        assertEquals(1, almacen().getRallyType());

        games.getChildAt(0).performClick();
        TextGameActivity2 textGame = start(TextGameActivity2.class, waitForStarted(TextGameActivity2.class));
        ((TextView) textGame.findViewById(R.id.respuesta)).setText("Puerta del Sol");
        textGame.findViewById(R.id.button).performClick();
        waitForMessage("'Santa Ana' pack");
        assertEquals("Puerta del Sol", answer(201, "response"));

        // The second game is skipped; row 2 is the video game 203.
        games.getChildAt(2).performClick();
        MediaSendGame2 media = start(MediaSendGame2.class, waitForStarted(MediaSendGame2.class));
        String url = record(media, STORAGE + "tapaRally2/User" + almacen().getUid() + ".mp4");
        waitForDialog(media.getString(R.string.gamesent));
        assertEquals(url, answer(203, "videopath"));
        assertEquals(url, firebase(DATABASE + "tapaRally2/videos/User" + almacen().getUid() + "/urlDownload"));

        // Leaving the quest stops the location service.
        quest.pause().stop();
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Answers already on the server fill the history rows. A video recorded from the history is
     * stored, a corrected answer is resent, and a later visit plays the video.
     */
    @Test
    public void historicShowsRecordedAnswersAndRecordsTheMissingVideo() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        synchronized (server.data()) {
            // Game 102 stores Answer3, which the history shows as radio_3 checked, so the choice
            // maps back by position.
            server.data().getJSONArray("answers").put(new JSONObject().put("uid", 1).put("gameId", 101).put("response", "Madird"))
                    .put(new JSONObject().put("uid", 1).put("gameId", 102).put("response", "Answer3"));
        }
        HistoricActivity historic = historic(ActivitiesAgendaActivity.class, "10", 0);
        // The history's toolbar title is the team name.
        assertEquals("Red", text(historic, R.id.toolbar_title));
        RecyclerView rows = historic.findViewById(R.id.rview);
        EditText typed = rows.getChildAt(0).findViewById(R.id.respuesta);
        assertEquals("Madird", typed.getText().toString());
        assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.radio_3)).isChecked());

        // Uploads from the history land under a different storage and database prefix than those
        // from the game screens.
        String url = record(historic, "storage/sample-project.example/tapaRally/User" + almacen().getUid() + ".mp4");
        waitFor(() -> url.equals(answer(103, "videopath")));
        assertEquals(url, firebase("database/sample-project-rtdb.example/tapaRally/videos/User" + almacen().getUid() + "/urlDownload"));

        // The typed misspelling is replaced in the same row and resent with that row's button.
        typed.setText("Madrid");
        rows.getChildAt(0).findViewById(R.id.button).performClick();
        waitForDialog(historic.getString(R.string.gamesent));
        assertEquals("Madrid", answer(101, "response"));

        // The next read of the games brings the video, which the history then plays.
        VideoView video = historic(ActivitiesAgendaActivity.class, "10", 0).findViewById(R.id.videoview);
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /**
     * Quest history for cid 13 with rally type 1. The inactive third game has its record button
     * disabled, and an answer to game 301 still yields the prize dialog.
     */
    @Test
    public void historicOfTreasureQuestAwardsPrizeByPositionAndLocksInactiveGames() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        HistoricActivity historic = historic(ARActivity.class, "13", 1);
        RecyclerView rows = historic.findViewById(R.id.rview);
        assertFalse(rows.getChildAt(2).findViewById(R.id.recordbutton).isEnabled());
        ((TextView) rows.getChildAt(0).findViewById(R.id.respuesta)).setText("Gold");
        rows.getChildAt(0).findViewById(R.id.button).performClick();
        waitForMessage("'Santa Ana' pack");
        assertEquals("Gold", answer(301, "response"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-port-xxhdpi")
    public void finalImageOfTheGincanaFitsATwoByOneScreen() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        assertEquals("/files/final/gincana_9_19.png", finalImage(ActivitiesAgendaActivity.class, "10", 0, 270, 570));
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp-port-mdpi")
    public void finalImageOfTheQuestFitsAThreeByFourScreen() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        assertEquals("/files/final/quest_3_4.png", finalImage(ARActivity.class, "12", 1, 300, 400));
    }

    /**
     * Each of the six words is checked against its label and spelled out from the grid. A drag
     * that ends one letter short is then tried, followed by a full drag. Finding all six posts the
     * time and shows the closing dialog, whose OK opens the event home.
     */
    @Test
    public void wordSearchStrikesFoundWordsAndPostsTheTime() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        home.findViewById(R.id.wordsearchbutton).performClick();
        SopaDeLetrasActivity sopa = start(SopaDeLetrasActivity.class, waitForStarted(SopaDeLetrasActivity.class));
        WordSearchView grid = sopa.findViewById(R.id.wordsGrid);
        // A 1400 px square gives 100 px cells for the 14 columns that drag() assumes.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1400, 1400);
        // The letter grid and the placed words are read from the activity's private fields.
        char[][] letters = field(sopa, "charArray");
        List<Word> words = field(sopa, "words");
        int[] labels = {R.id.word1, R.id.word2, R.id.word3, R.id.word4, R.id.word5, R.id.word6};
        assertEquals(6, words.size());
        for (int i = 0; i < words.size(); i++) {
            Word word = words.get(i);
            TextView label = sopa.findViewById(labels[i]);
            assertEquals(almacen().getSopa().getPalabras().get(i), label.getText().toString());
            // The step along the word is the sign of each difference. From (2,3) to (2,8) it is
            // (0,1); from (5,5) to (1,1) it is (-1,-1).
            int dRow = Integer.signum(word.getToRow() - word.getFromRow()), dColumn = Integer.signum(word.getToColumn() - word.getFromColumn());
            StringBuilder spelled = new StringBuilder();
            for (int k = 0; k < word.getWord().length(); k++) {
                spelled.append(letters[word.getFromRow() + k * dRow][word.getFromColumn() + k * dColumn]);
            }
            assertEquals(label.getText().toString(), spelled.toString());
            // A drag that stops one letter short finds nothing.
            drag(grid, word.getFromRow(), word.getFromColumn(), word.getToRow() - dRow, word.getToColumn() - dColumn);
            assertEquals(0, label.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
            // Odd words are dragged backwards, last letter first.
            if (i % 2 == 0) {
                drag(grid, word.getFromRow(), word.getFromColumn(), word.getToRow(), word.getToColumn());
            } else {
                drag(grid, word.getToRow(), word.getToColumn(), word.getFromRow(), word.getFromColumn());
            }
            assertNotEquals(0, label.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        }
        waitForDialog("Felicidades y mucha suerte ¿Habrás sido el más rápido?");
        synchronized (server.data()) {
            JSONObject time = server.data().getJSONArray("wordSearchTimes").getJSONObject(0);
            assertEquals(1, time.getInt("gameid"));
            // A time starting with 00: means the game finished in under an hour on the clock the
            // time is written with.
            assertTrue(time.getString("time").startsWith("00:"));
        }
        pressOk();
        // This consumes the home intent that OK started, so the next wait sees only the one from
        // the back arrow.
        waitForStarted(EventActivity.class);

        sopa.findViewById(R.id.flecha).performClick();
        // The arrow opens the home of event 1 and finishes the word search.
        assertEquals(1, waitForStarted(EventActivity.class).getIntExtra("idEvento", -1));
        assertTrue(sopa.isFinishing());
    }

    /**
     * The event at position 1 has no word search. Its button shows the empty message, and OK
     * leaves the home open.
     */
    @Test
    public void wordSearchOfAnEventWithoutOneKeepsTheHomeOpen() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 1);
        home.findViewById(R.id.wordsearchbutton).performClick();
        waitForDialog(home.getString(R.string.empty));
        pressOk();
        assertFalse(home.isFinishing());
    }

    /**
     * The collage text shows the event's length of 30, and the camera request carries 30 as its
     * duration limit.
     */
    @Test
    public void videoCollageRecordsWithTheEventsLengthAndStoresItsUrl() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        home.findViewById(R.id.videocollagebutton).performClick();
        VideoSendActivity collage = start(VideoSendActivity.class, waitForStarted(VideoSendActivity.class));
        waitFor(() -> text(collage, R.id.text).equals(collage.getString(R.string.videosendtext) + 30));
        // record() stores the camera request in the camera field that the next line reads.
        String url = record(collage, STORAGE + "videoCollage/User" + almacen().getUid() + ".mp4");
        assertEquals(30, camera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        waitFor(() -> url.equals(firebase(DATABASE + "videoCollage/videos/User" + almacen().getUid() + "/urlDownload")));
    }

    /** Opens the games of cid on the given screen, then their history; returns it once laid out. */
    private HistoricActivity historic(Class<? extends ActivitiesAgendaActivity> screen, String cid, int rallyType) throws Exception {
        // All cids used here have three games, which is the count both waits expect.
        ActivitiesAgendaActivity games = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cid", cid));
        waitForItems((RecyclerView) games.findViewById(R.id.rview), 3);
        games.findViewById(R.id.historicbutton).performClick();
        Intent intent = waitForStarted(HistoricActivity.class);
        // The rally type travels to the history as the tiporally extra; -1 means it is missing.
        assertEquals(rallyType, intent.getIntExtra("tiporally", -1));
        HistoricActivity historic = start(HistoricActivity.class, intent);
        waitForItems((RecyclerView) historic.findViewById(R.id.rview), 3);
        return historic;
    }

    /**
     * Opens the final image from the games of cid, waits until it shows a picture of the given
     * shape and returns the path of the image it loaded.
     */
    private String finalImage(Class<? extends ActivitiesAgendaActivity> screen, String cid, int rallyType, int width, int height) throws Exception {
        ActivitiesAgendaActivity games = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cid", cid));
        games.findViewById(R.id.finalbutton).performClick();
        Intent intent = waitForStarted(FinalGameActivity.class);
        assertEquals(rallyType, intent.getIntExtra("tiporally", -1));
        // The image is built from the intent that the final button started.
        ImageView image = start(FinalGameActivity.class, intent).findViewById(R.id.imagen);
        waitFor(() -> image.getDrawable() != null);
        // Glide scales the picture to fit the screen, so its shape tells the variant apart.
        assertEquals((float) width / height, (float) image.getDrawable().getIntrinsicWidth() / image.getDrawable().getIntrinsicHeight(), 0.01f);
        String prefix = "URL: " + server.baseUrl();
        // The app logs the image URL under the Alex tag. The wait covers the asynchronous load.
        waitFor(() -> ShadowLog.getLogsForTag("Alex").stream().anyMatch(l -> l.msg.startsWith(prefix)));
        String logged = ShadowLog.getLogsForTag("Alex").stream().filter(l -> l.msg.startsWith(prefix)).findFirst().get().msg;
        waitFor(() -> almacen().isFinalGame());
        // The path after the server's base URL, such as /files/final/quest_3_4.png.
        return logged.substring(prefix.length());
    }

    /**
     * Taps the screen's record button, answers the camera intent with a new video and waits until
     * the app has uploaded it to the given Firebase stand-in path; returns its download URL.
     */
    private String record(Activity screen, String storagePath) throws Exception {
        screen.findViewById(R.id.recordbutton).performClick();
        // The record button must have started an activity for result, which the test answers
        // itself.
        camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        File video = tmp.newFile();
        // The uptime makes every recording's bytes differ, so the wait below cannot match an
        // earlier upload at the same path.
        String content = "video " + SystemClock.uptimeMillis();
        Files.write(video.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // The answer's content URI ends in the file's path, which CameraRoll returns as the _data
        // column.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://teva.test.camera" + video.getPath())));
        waitFor(() -> content.equals(firebase(storagePath)));
        // The URL returned is the file URI of the uploaded copy; the tests compare answers and
        // database entries against it.
        return Uri.fromFile(new File(tmp.getRoot(), storagePath)).toString();
    }

    private static void drag(View grid, int fromRow, int fromColumn, int toRow, int toColumn) {
        // The grid is treated as 14 columns wide. A 1400 px grid gives 100 px cells.
        float cell = grid.getWidth() / 14f;
        touch(grid, MotionEvent.ACTION_DOWN, fromRow, fromColumn, cell);
        // The move goes through the middle cell, using integer division. From (2,3) to (2,8) it
        // passes (2,5).
        touch(grid, MotionEvent.ACTION_MOVE, (fromRow + toRow) / 2, (fromColumn + toColumn) / 2, cell);
        touch(grid, MotionEvent.ACTION_UP, toRow, toColumn, cell);
    }

    private static void touch(View grid, int action, int row, int column, float cell) {
        // Touches the cell's centre. Column 3 and row 2 with 100 px cells give x 350 and y 250.
        MotionEvent event = MotionEvent.obtain(0, 0, action, (column + 0.5f) * cell, (row + 0.5f) * cell, 0);
        grid.dispatchTouchEvent(event);
        // The event is returned to MotionEvent's pool after dispatch.
        event.recycle();
    }

    private static void waitForMessage(String part) throws Exception {
        // Matches part of the message, so dialogs that wrap the prize text still pass.
        waitFor(() -> dialogMessage() != null && dialogMessage().contains(part));
    }

    /** What the server recorded for Ana (uid 1) on the game. */
    private String answer(int gameId, String field) throws Exception {
        // The server's answers array is shared with its threads, so it is read under the same lock
        // used for writes.
        synchronized (server.data()) {
            JSONArray answers = server.data().getJSONArray("answers");
            for (int i = 0; i < answers.length(); i++) {
                JSONObject a = answers.getJSONObject(i);
                if (a.getInt("gameId") == gameId && a.getInt("uid") == 1) {
                    // Returns the first matching entry's field, or null when that entry lacks the
                    // field.
                    return a.optString(field, null);
                }
            }
        }
        // No answer from uid 1 for this game.
        return null;
    }

    /** A value or object the Firebase stand-ins keep, or null. */
    private String firebase(String path) throws Exception {
        File file = new File(tmp.getRoot(), path);
        // The file's text read as UTF-8, or null while it does not exist yet.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses. The unchecked
        // cast is resolved at each call site.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * A second recording on VideoSendActivity and on JuegoSendVideo, each with its own storage
     * prefix, must leave the first upload's bytes in place.
     */
    @Test
    public void videoCollageKeepsTheVideoAlreadySent() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        String[] buckets = {STORAGE, "storage/sample-project.example/"};
        List<Class<? extends Activity>> screens = List.of(VideoSendActivity.class, JuegoSendVideo.class);
        for (int i = 0; i < 2; i++) {
            Activity collage = start(screens.get(i));
            String path = buckets[i] + "videoCollage/User" + almacen().getUid() + ".mp4";
            record(collage, path);
            String sent = firebase(path);
            // Clearing the log makes only the second attempt's message count.
            ShadowLog.clear();
            collage.findViewById(R.id.recordbutton).performClick();
            File again = tmp.newFile();
            Files.write(again.toPath(), "another video".getBytes(StandardCharsets.UTF_8));
            shadowOf(collage).receiveResult(shadowOf(collage).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://teva.test.camera" + again.getPath())));
            waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("El archivo existe. Sacamos popup.")));
            // The idle runs any remaining posted work before the file is compared, so an overwrite
            // posted later would still show up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(sent, firebase(path));
        }
    }

    /**
     * A video recorded from the AR route's history for cid 12 goes under tapaRally2 in the
     * history's prefix.
     */
    @Test
    public void historicOfTheArRouteStoresItsVideoApartFromTheGincanas() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        String url = record(historic(ARActivity.class, "12", 1), "storage/sample-project.example/tapaRally2/User" + almacen().getUid() + ".mp4");
        waitFor(() -> url.equals(firebase("database/sample-project-rtdb.example/tapaRally2/videos/User" + almacen().getUid() + "/urlDownload")));
    }

    /**
     * Accents, commas, percent signs and line breaks must reach the server exactly as typed, for
     * both text games and the select game.
     */
    @Test
    public void answersWithAccentsAndLineBreaksAreSentAsTyped() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        TextGameActivity text = start(TextGameActivity.class, new Intent(home, TextGameActivity.class).putExtra("gameId", 101));
        ((TextView) text.findViewById(R.id.respuesta)).setText("Madrid, España\n100% sure");
        text.findViewById(R.id.button).performClick();
        waitForDialog(text.getString(R.string.gamesent));
        assertEquals("Madrid, España\n100% sure", answer(101, "response"));

        TextGameActivity2 text2 = start(TextGameActivity2.class, new Intent(home, TextGameActivity2.class).putExtra("gameId", 201));
        ((TextView) text2.findViewById(R.id.respuesta)).setText("Puerta del Sol\nla plaza más céntrica");
        text2.findViewById(R.id.button).performClick();
        waitForMessage("'Santa Ana' pack");
        assertEquals("Puerta del Sol\nla plaza más céntrica", answer(201, "response"));

        // These options are passed as extras, and radio_3 sends its label Café Gijón as the
        // answer.
        SelectGameActivity2 select = start(SelectGameActivity2.class, new Intent(home, SelectGameActivity2.class).putExtra("gameId", 202)
                .putExtra("opcion1", "Lhardy").putExtra("opcion2", "Museo Chicote").putExtra("opcion3", "Café Gijón").putExtra("opcion4", "La Parra"));
        // Sending with nothing chosen does nothing.
        select.findViewById(R.id.button).performClick();
        select.findViewById(R.id.radio_3).performClick();
        select.findViewById(R.id.button).performClick();
        waitFor(() -> "Café Gijón".equals(answer(202, "response")));
    }

    /**
     * Binding rows again after changing their games must reset each row to that game's own state.
     * An inactive game is disabled; once it is active again its button enables. A response that
     * matches no label leaves no choice checked.
     */
    @Test
    public void historicRowsBoundAgainShowTheirGamesOwnState() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        synchronized (server.data()) {
            server.data().getJSONArray("answers").put(new JSONObject().put("uid", 1).put("gameId", 102).put("response", "Answer3"))
                    .put(new JSONObject().put("uid", 1).put("gameId", 103).put("videopath", "file:/video.mp4"));
        }
        RecyclerView rows = historic(ActivitiesAgendaActivity.class, "10", 0).findViewById(R.id.rview);
        HistoricAdapter adapter = (HistoricAdapter) rows.getAdapter();
        // A prefetch computes the first row's view type just before the video row is bound.
        adapter.getItemViewType(0);
        // Binding the video row right after that call must not leave the other rows in the wrong
        // state.
        adapter.onBindViewHolder(rows.getChildViewHolder(rows.getChildAt(2)), 2);

        // The text and select rows show closed games, then open ones, the select one with an answer that is no label.
        List<RallyModel> games = almacen().getListaJuegos();
        RecyclerView.ViewHolder text = rows.getChildViewHolder(rows.getChildAt(0)), choice = rows.getChildViewHolder(rows.getChildAt(1));
        // The first two games are closed, bound, then opened again before binding once more.
        games.get(0).setActive(false);
        games.get(1).setActive(false);
        adapter.onBindViewHolder(text, 0);
        adapter.onBindViewHolder(choice, 1);
        games.get(0).setActive(true);
        games.get(1).setActive(true);
        // 1999 matches no option label, so no radio button may stay checked from an earlier
        // binding.
        games.get(1).setResponse("1999");
        adapter.onBindViewHolder(text, 0);
        adapter.onBindViewHolder(choice, 1);
        View select = rows.getChildAt(1);
        assertTrue(rows.getChildAt(0).findViewById(R.id.button).isEnabled());
        assertTrue(select.findViewById(R.id.button).isEnabled());
        assertTrue(select.findViewById(R.id.radio_4).isEnabled());
        // -1 is the id RadioGroup reports when nothing is checked.
        assertEquals(-1, ((RadioGroup) select.findViewById(R.id.rg)).getCheckedRadioButtonId());
    }

    /**
     * A send with no choice made does nothing, after which radio_2 sends Answer2. A text answer
     * with ñ and an accented letter is stored as typed.
     */
    @Test
    public void historicSendsAnAccentedAnswerAndNoChoiceBeforeOneIsMade() throws Exception {
        openEvent(ANA, ANA_PASS, 0);
        RecyclerView rows = historic(ActivitiesAgendaActivity.class, "10", 0).findViewById(R.id.rview);
        View select = rows.getChildAt(1);
        select.findViewById(R.id.button).performClick();
        select.findViewById(R.id.radio_2).performClick();
        select.findViewById(R.id.button).performClick();
        waitFor(() -> "Answer2".equals(answer(102, "response")));

        ((TextView) rows.getChildAt(0).findViewById(R.id.respuesta)).setText("Mañana en Cádiz");
        rows.getChildAt(0).findViewById(R.id.button).performClick();
        waitFor(() -> "Mañana en Cádiz".equals(answer(101, "response")));
    }

    /** The camera app's MediaStore entry: content://teva.test.camera/path has the _data column path. */
    public static class CameraRoll extends ContentProvider {
        @Override
        public boolean onCreate() {
            // No setup is needed; returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A one-row cursor whose _data column holds the URI's path, so the app can open the
            // file that record() wrote.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as an mp4 video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
