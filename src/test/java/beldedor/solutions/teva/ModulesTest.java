/*
 * Drives each event module screen end to end against the test server. It signs in, opens the event
 * home, clicks module buttons, waits for lists to fill and checks the rows against the server's
 * seeded JSON. Writes are verified by reading the server's arrays back under a lock on
 * server.data(). Tests take the same lock when they change data before a screen loads. Failure
 * paths swap the stored token for a bogus one or stop the server, then expect a message dialog
 * that closes the screen. Private helpers open a screen from a button, count filled stars,
 * snapshot posted arrays and confirm dialogs.
 */
package beldedor.solutions.teva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.modules.ARActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesAgendaActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesQuestionsActivity;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.DocumentsActivity;
import beldedor.solutions.teva.activities.modules.EncuestasActivity;
import beldedor.solutions.teva.activities.modules.LocationDetailActivity;
import beldedor.solutions.teva.activities.modules.MainActivitiesActivity;
import beldedor.solutions.teva.activities.modules.StatisticsActivity;
import beldedor.solutions.teva.activities.modules.TextGameActivity;
import beldedor.solutions.teva.activities.modules.TrophyActivity;
import beldedor.solutions.teva.activities.modules.TwitterActivity;
import beldedor.solutions.teva.activities.modules.VideoActivity;
import beldedor.solutions.teva.activities.modules.VideoListActivity;
import beldedor.solutions.teva.adapters.AgendaAdapter;
import beldedor.solutions.teva.components.QuestionAnswerComponent;

public class ModulesTest extends AppTestCase {

    @Test
    public void agendaShowsItemsTakesRatingsAndOpensLocations() throws Exception {
        // The third argument selects the event. Index 0 gives three agenda items and four active
        // activities. Index 1, used further down, has a single active activity.
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        RecyclerView list = open(home, R.id.agendabutton, AgendaDetailActivity.class).findViewById(R.id.rview);
        waitForItems(list, 3);
        View first = list.getChildAt(0);
        assertEquals("09:00", text(first, R.id.timein));
        assertEquals("10:00", text(first, R.id.timeout));
        assertEquals("Opening keynote", text(first, R.id.eventtitle));
        assertEquals("The year ahead, by our CEO", text(first, R.id.eventsubtitle));
        assertEquals("Main Hall", text(first, R.id.location));
        RecyclerView speakers = first.findViewById(R.id.rview);
        waitForItems(speakers, 1);
        assertEquals("Marta Ruiz", text(speakers.getChildAt(0), R.id.name));
        assertEquals("Teva Labs", text(speakers.getChildAt(0), R.id.company));
        // Only the first item shows the ask button, and only the third hides its rating bar, so
        // each row's controls follow its own item.
        assertEquals(View.VISIBLE, first.findViewById(R.id.askbutton).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.askbutton).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ratingbar).getVisibility());
        // No rating is stored yet, so no star is filled before the click below.
        assertEquals(0, stars(first));

        // Touching the fourth star sends it; the next fetch shows it.
        ((ViewGroup) first.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        // The rating is sent in the background, so the test polls the server's ratings array until
        // exactly one entry has arrived before it refetches.
        waitFor(() -> posted("ratings").length() == 1);
        // A freshly started AgendaDetailActivity fetches again. The four stars checked next
        // therefore come from the server, not from the row that was clicked.
        RecyclerView again = start(AgendaDetailActivity.class).findViewById(R.id.rview);
        waitForItems(again, 3);
        assertEquals(4, stars(again.getChildAt(0)));

        first.findViewById(R.id.location).performClick();
        // The location click only records an intent. The detail screen is built from that intent,
        // and its fields are polled because they fill after a fetch.
        LocationDetailActivity place = start(LocationDetailActivity.class, waitForStarted(LocationDetailActivity.class));
        waitFor(() -> text(place, R.id.name).equals("Main Hall"));
        assertEquals("Paseo de la Castellana 1, ground floor", text(place, R.id.address));
        assertEquals("The big auditorium next to the entrance", text(place, R.id.description));
    }

    @Test
    public void questionAskedOnTheAgendaShowsInItsQuestionsActivity() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        RecyclerView list = open(home, R.id.agendabutton, AgendaDetailActivity.class).findViewById(R.id.rview);
        waitForItems(list, 3);
        list.getChildAt(0).findViewById(R.id.askbutton).performClick();
        // The question dialog is opened by the click itself, so it is taken without waiting.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.question)).setText("Is there wifi?");
        ask.findViewById(R.id.okbutton).performClick();
        // The question is sent in the background, so success is detected by polling for the
        // confirmation toast.
        waitFor(() -> home.getString(R.string.questionsent).equals(ShadowToast.getTextOfLatestToast()));

        // The attendee sees the questions that are on (not the third), the new one among them.
        MainActivitiesActivity activities = open(home, R.id.activitiesbutton, MainActivitiesActivity.class);
        RecyclerView entries = activities.findViewById(R.id.rview);
        // Four active entries are listed. The second one is the questions entry and opens
        // ActivitiesQuestionsActivity.
        waitForItems(entries, 4);
        entries.getChildAt(1).performClick();
        ActivitiesQuestionsActivity questions = start(ActivitiesQuestionsActivity.class, waitForStarted(ActivitiesQuestionsActivity.class));
        LinearLayout container = questions.findViewById(R.id.container);
        // Three questions are expected: the two seeded ones that are on, then the newly asked one
        // appended last. The inactive seeded question is not shown.
        waitFor(() -> container.getChildCount() == 3);
        assertEquals("When will the slides be shared?", text(container.getChildAt(0), R.id.question));
        assertEquals("Tomorrow, in the Documents section.", text(container.getChildAt(0), R.id.answer));
        assertEquals("Will the keynote be recorded?", text(container.getChildAt(1), R.id.question));
        assertEquals("Is there wifi?", text(container.getChildAt(2), R.id.question));
    }

    @Test
    public void activitiesListTheActiveOnesAndRouteByType() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        RecyclerView list = open(home, R.id.activitiesbutton, MainActivitiesActivity.class).findViewById(R.id.rview);
        waitForItems(list, 4);
        String[] names = {"City Gincana", "Ask the speakers", "AR Route", "Treasure Quest"};
        // Kept parallel to names. Entry i must open screens[i] with cid 10+i; for example, entry
        // 2, the AR route, opens ARActivity with cid "12".
        Class<?>[] screens = {ActivitiesAgendaActivity.class, ActivitiesQuestionsActivity.class, ARActivity.class, ARActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.name));
            list.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own click.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(10 + i), next.getStringExtra("cid"));
        }
    }

    @Test
    public void singleActiveActivityOpensAtOnce() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 1);
        // An inactive entry of another type after it must not change where it leads.
        synchronized (server.data()) {
            server.data().getJSONArray("categories").put(new JSONObject().put("cid", "21").put("eid", 2)
                    .put("name", "Old rally").put("type", "Gincana").put("image", "").put("active", false));
        }
        MainActivitiesActivity activities = open(home, R.id.activitiesbutton, MainActivitiesActivity.class);
        assertEquals("20", waitForStarted(ActivitiesQuestionsActivity.class).getStringExtra("cid"));
        assertTrue(activities.isFinishing());
    }

    @Test
    public void organiserSeesEveryQuestionAndSwitchesThemOnAndOff() throws Exception {
        // The organiser account opens StatisticsActivity from the same questions entry. That
        // screen lists every question, including the inactive third one, along with its author and
        // a switch.
        EventActivity home = openEvent(LUIS, LUIS_PASS, 0);
        RecyclerView list = open(home, R.id.activitiesbutton, MainActivitiesActivity.class).findViewById(R.id.rview);
        waitForItems(list, 4);
        list.getChildAt(1).performClick();
        StatisticsActivity stats = start(StatisticsActivity.class, waitForStarted(StatisticsActivity.class));
        LinearLayout container = stats.findViewById(R.id.container);
        waitFor(() -> container.getChildCount() == 3);
        QuestionAnswerComponent second = (QuestionAnswerComponent) container.getChildAt(1);
        assertEquals("Will the keynote be recorded?", text(second, R.id.question));
        assertEquals("Yes, it will be in Videos.", text(second, R.id.answer));
        assertEquals("Luis Pérez", text(second, R.id.texto));
        // The second question starts on and the third off. Each switch click posts the new state,
        // which is then found by index in the server's questions array.
        assertTrue(((SwitchCompat) second.findViewById(R.id.enabled)).isChecked());
        SwitchCompat third = container.getChildAt(2).findViewById(R.id.enabled);
        assertFalse(third.isChecked());

        third.performClick();
        // The toggle is posted in the background, so the test polls. Index 2 corresponds to the
        // third row.
        waitFor(() -> posted("questions").getJSONObject(2).getBoolean("active"));
        ((SwitchCompat) second.findViewById(R.id.enabled)).performClick();
        waitFor(() -> !posted("questions").getJSONObject(1).getBoolean("active"));
    }

    @Test
    public void documentsShowAndOpenForViewing() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        DocumentsActivity documents = open(home, R.id.documentsbutton, DocumentsActivity.class);
        // This screen's list id is rView, unlike rview on the other screens.
        RecyclerView list = documents.findViewById(R.id.rView);
        waitForItems(list, 2);
        assertEquals("Venue map", text(list.getChildAt(1), R.id.title));
        assertEquals("Rooms and exits", text(list.getChildAt(1), R.id.description));
        list.getChildAt(0).performClick();
        // A document click hands off with ACTION_VIEW on a URL built from the server base, for
        // example baseUrl + "/files/programme.pdf".
        Intent view = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/files/programme.pdf", view.getDataString());
    }

    @Test
    public void pollsShowRatingAndCommentWithNoRatingAsZero() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        RecyclerView list = open(home, R.id.pollsbutton, EncuestasActivity.class).findViewById(R.id.rview);
        waitForItems(list, 2);
        // The second poll has no stored rating. It must render as zero stars and an empty comment
        // rather than fail.
        View rated = list.getChildAt(0), unrated = list.getChildAt(1);
        assertEquals("Overall satisfaction", text(rated, R.id.title));
        assertEquals("How did you like the summit?", text(rated, R.id.description));
        assertEquals(4, stars(rated));
        assertEquals("Great organisation", text(rated, R.id.comment));
        assertEquals("Catering", text(unrated, R.id.title));
        assertEquals(0, stars(unrated));
        assertEquals("", text(unrated, R.id.comment));
    }

    @Test
    public void eachVideoTypePlaysItsUrl() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        RecyclerView list = open(home, R.id.videosbutton, VideoListActivity.class).findViewById(R.id.rview);
        waitForItems(list, 3);
        assertEquals("Main stage live", text(list.getChildAt(1), R.id.title));
        assertEquals("2025-10-21", text(list.getChildAt(2), R.id.date));
        final List<MediaPlayer> players = new ArrayList<>();
        // The listener collects players in creation order, so players.get(i) is the player created
        // for the i-th click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Rows 0 and 2 both play clip.mp4 and row 1 plays the live stream. Each URI is registered
        // with ShadowMediaPlayer media info of 1000 ms duration before its click, which the shadow
        // needs to prepare that data source.
        String[] files = {"clip.mp4", "live.m3u8", "clip.mp4"};
        for (int i = 0; i < 3; i++) {
            Uri uri = Uri.parse(server.baseUrl() + "/files/videos/" + files[i]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
            list.getChildAt(i).performClick();
            VideoActivity video = start(VideoActivity.class, waitForStarted(VideoActivity.class));
            assertEquals(text(list.getChildAt(i), R.id.text), text(video, R.id.description));
            final ShadowMediaPlayer shadow = shadowOf(players.get(i));
            // Reaching STARTED shows that the video screen prepared and started playback with no
            // further input.
            waitFor(() -> shadow.getState() == ShadowMediaPlayer.State.STARTED);
            assertEquals(DataSource.toDataSource(home, uri), shadow.getDataSource());
        }
    }

    @Test
    public void planningLoadsTheEventsPage() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        WebView web = open(home, R.id.planningbutton, TwitterActivity.class).findViewById(R.id.webview);
        // Only the loaded URL is checked: the server's planning page for event 1.
        assertEquals(server.baseUrl() + "/planning/1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scoresCountEachTeamsRightAnswers() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        // The game is started directly with gameId 101. The answer is lowercase with a trailing
        // space, and the scores below expect it to count as one right answer for Red.
        TextGameActivity game = start(TextGameActivity.class, new Intent(home, TextGameActivity.class).putExtra("gameId", 101));
        ((TextView) game.findViewById(R.id.respuesta)).setText("madrid ");
        game.findViewById(R.id.button).performClick();
        waitForDialog(game.getString(R.string.gamesent));

        RecyclerView teams = open(home, R.id.scoresbutton, TrophyActivity.class).findViewById(R.id.rview);
        waitForItems(teams, 2);
        assertEquals("Red", text(teams.getChildAt(0), R.id.team));
        assertEquals("1", text(teams.getChildAt(0), R.id.score));
        assertEquals("Blue", text(teams.getChildAt(1), R.id.team));
        assertEquals("0", text(teams.getChildAt(1), R.id.score));
    }

    @Test
    public void emptyListsShowTheEmptyState() throws Exception {
        signIn(ANA, ANA_PASS, 1);
        synchronized (server.data()) {
            // After these removals every list below must come back empty for event 1. Each screen
            // must then show the view with id empty.
            server.data().getJSONArray("documents").remove(2);
            server.data().getJSONArray("categories").remove(5);
        }
        for (Class<? extends Activity> screen : List.of(DocumentsActivity.class, EncuestasActivity.class, MainActivitiesActivity.class)) {
            Activity shown = start(screen);
            // findViewById stays null until the empty view is present, so the wait ends only once
            // the fetch has returned nothing.
            waitFor(() -> shown.findViewById(R.id.empty) != null);
        }
    }

    @Test
    public void expiredSessionAsksForLoginAgain() throws Exception {
        signIn(ANA, ANA_PASS, 0);
        AgendaDetailActivity agenda = start(AgendaDetailActivity.class);
        RecyclerView list = agenda.findViewById(R.id.rview);
        waitForItems(list, 3);
        String token = almacen().getToken();
        // With a bogus token the rating request is answered as an expired session. The real token
        // is restored afterwards so the statistics screen can load.
        almacen().setToken("bogus");
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ratingbar)).getChildAt(1).performClick();
        expectDialog(agenda, agenda.getString(R.string.sessionexpired), MainActivity.class);
        almacen().setToken(token);
        // cid 11 is the questions entry, which has three seeded questions.
        StatisticsActivity stats = start(StatisticsActivity.class, new Intent(agenda, StatisticsActivity.class).putExtra("cid", "11"));
        LinearLayout container = stats.findViewById(R.id.container);
        waitFor(() -> container.getChildCount() == 3);
        almacen().setToken("bogus");
        container.getChildAt(0).findViewById(R.id.enabled).performClick();
        expectDialog(stats, stats.getString(R.string.sessionexpired), MainActivity.class);
        // Each of these screens is started while the bogus token is still set. Each must show the
        // expired-session dialog, close, and lead to MainActivity.
        for (Class<? extends Activity> screen : List.of(AgendaDetailActivity.class, MainActivitiesActivity.class,
                DocumentsActivity.class, EncuestasActivity.class, StatisticsActivity.class)) {
            Activity shown = start(screen, new Intent(agenda, screen).putExtra("cid", "11"));
            expectDialog(shown, shown.getString(R.string.sessionexpired), MainActivity.class);
        }
    }

    @Test
    public void requestErrorShowsTheErrorAndCloses() throws Exception {
        signIn(ANA, ANA_PASS, 0);
        AgendaDetailActivity agenda = start(AgendaDetailActivity.class);
        RecyclerView list = agenda.findViewById(R.id.rview);
        waitForItems(list, 3);
        // With the server stopped, every request fails. The rating click and each screen opened
        // afterwards must show the request-error dialog and close without starting another screen.
        server.stop();
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ratingbar)).getChildAt(1).performClick();
        expectDialog(agenda, agenda.getString(R.string.errorinrequest), null);
        for (Class<? extends Activity> screen : List.of(AgendaDetailActivity.class, MainActivitiesActivity.class,
                DocumentsActivity.class, EncuestasActivity.class, ActivitiesQuestionsActivity.class)) {
            Activity shown = start(screen, new Intent(agenda, screen).putExtra("cid", "11"));
            expectDialog(shown, shown.getString(R.string.errorinrequest), null);
        }
    }

    @Test
    public void singleActiveActivityOfAnotherTypeIsListed() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 1);
        synchronized (server.data()) {
            // The sole active entry becomes a Quiz, so it is listed rather than opened directly,
            // and no dialog may be left showing.
            server.data().getJSONArray("categories").getJSONObject(5).put("type", "Quiz");
        }
        RecyclerView list = open(home, R.id.activitiesbutton, MainActivitiesActivity.class).findViewById(R.id.rview);
        waitForItems(list, 1);
        assertEquals("Open Day Q&A", text(list.getChildAt(0), R.id.name));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingAVideoReleasesItsPlayer() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        RecyclerView list = open(home, R.id.videosbutton, VideoListActivity.class).findViewById(R.id.rview);
        waitForItems(list, 3);
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.parse(server.baseUrl() + "/files/videos/clip.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.getChildAt(0).performClick();
        // The controller is kept so the test can drive the lifecycle down to destroy afterwards.
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, waitForStarted(VideoActivity.class)).setup();
        waitFor(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        video.get().findViewById(R.id.flecha).performClick();
        video.pause().stop().destroy();
        // END is the ShadowMediaPlayer state after release, so leaving the screen must have
        // released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** Clicks a module button of the event home and opens the screen it starts. */
    private static <T extends Activity> T open(EventActivity home, int button, Class<T> screen) throws Exception {
        // The click only records an intent. start builds the screen from it, so the returned
        // activity receives the extras the click put there.
        home.findViewById(button).performClick();
        return start(screen, waitForStarted(screen));
    }

    /** Number of filled stars of the row's rating bar. */
    private static int stars(View row) {
        ViewGroup bar = row.findViewById(R.id.ratingbar);
        int filled = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // A star counts once when its text equals the filled-star marker. Any other text
            // counts as an empty star.
            filled += ((TextView) bar.getChildAt(i)).getText().toString().equals("\u2605") ? 1 : 0;
        }
        return filled;
    }

    private JSONArray posted(String key) throws Exception {
        synchronized (server.data()) {
            // The array is copied through its JSON text while the lock is held. The caller gets a
            // snapshot that later server writes cannot change.
            return new JSONArray(server.data().getJSONArray(key).toString());
        }
    }

    /** Waits for the dialog, presses OK and checks the screen closes (opening next, if given). */
    private static void expectDialog(Activity shown, String message, Class<? extends Activity> next) throws Exception {
        waitForDialog(message);
        pressOk();
        // The screen is checked for finishing only after OK is pressed. When next is null, only
        // the close is checked.
        assertTrue(shown.isFinishing());
        if (next != null) {
            waitForStarted(next);
        }
    }

    @Test
    public void agendaRowBoundForAnotherItemShowsThatItemsOwnState() throws Exception {
        signIn(ANA, ANA_PASS, 0);
        synchronized (server.data()) {
            JSONArray items = server.data().getJSONArray("agenda");
            // A start a fraction of a second before 10:00 must show 09:59, so the time is
            // truncated rather than rounded.
            items.getJSONObject(0).put("start", "2025-10-20 09:59:59.999999");
            // A JSON null description must show as an empty subtitle, not as text left from an
            // earlier binding.
            items.getJSONObject(2).put("description", JSONObject.NULL);
        }
        RecyclerView list = start(AgendaDetailActivity.class).findViewById(R.id.rview);
        waitForItems(list, 3);
        View first = list.getChildAt(0);
        assertEquals("09:59", text(first, R.id.timein));

        // The keynote's row is bound to the lunch, which has no description, questions or stars, then back.
        AgendaAdapter adapter = (AgendaAdapter) list.getAdapter();
        AgendaAdapter.ViewHolder holder = (AgendaAdapter.ViewHolder) list.getChildViewHolder(first);
        // Rebinding one holder to item 2 and then back to item 0 checks that controls hidden for
        // lunch are shown again. This means no state carries over between bindings.
        adapter.onBindViewHolder(holder, 2);
        assertEquals("", text(first, R.id.eventsubtitle));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.askbutton).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ratingbar).getVisibility());
    }
}
