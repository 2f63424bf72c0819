/*
 * Robolectric tests of the way into the app: the splash e-mail check, the login form, password
 * recovery, the registration page, the event list and an event's home screen. The tests type into
 * views, click, then wait for a requested activity or a dialog. They then check what the app kept,
 * through almacen(), in preferences or in the recorded start intents. A screen that an earlier one
 * asks for is only recorded, so a test builds the next screen itself from the intent that
 * waitForStarted returns. loginScreen does this for the splash-to-login step that three tests
 * share.
 */
package beldedor.solutions.teva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.EventListActivity;
import beldedor.solutions.teva.activities.ForgotPassActivity;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.RegisterActivity;
import beldedor.solutions.teva.activities.SplashActivity;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.DocumentsActivity;
import beldedor.solutions.teva.activities.modules.EncuestasActivity;
import beldedor.solutions.teva.activities.modules.MainActivitiesActivity;
import beldedor.solutions.teva.activities.modules.SopaDeLetrasActivity;
import beldedor.solutions.teva.activities.modules.TrophyActivity;
import beldedor.solutions.teva.activities.modules.TwitterActivity;
import beldedor.solutions.teva.activities.modules.VideoListActivity;
import beldedor.solutions.teva.activities.modules.VideoSendActivity;

public class SignInTest extends AppTestCase {

    @Test
    public void emailCheckKeepsTheEventsAndOpensTheLogin() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        ((TextView) splash.findViewById(R.id.etlogin)).setText(ANA);
        splash.findViewById(R.id.loginbutton).performClick();
        // The almacen checks come after this wait, so they read what the e-mail check stored by
        // the time its answer led to the login screen.
        waitForStarted(MainActivity.class);
        assertEquals(2, almacen().getNewEventsList().size());
        // Index 1 is the second of the two events the check stored for ANA.
        assertEquals("Teva Open Day", almacen().getRegisterData().get(1).getName());

        // The address is restored on the next start, with the button enabled.
        SplashActivity again = start(SplashActivity.class);
        assertEquals(ANA, text(again, R.id.etlogin));
        assertTrue(again.findViewById(R.id.loginbutton).isEnabled());
    }

    @Test
    public void unknownEmailOrUnreachableServerSaysSo() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        ((TextView) splash.findViewById(R.id.etlogin)).setText("nobody@teva.test");
        splash.findViewById(R.id.loginbutton).performClick();
        waitForDialog(splash.getString(R.string.noevents));
        // A null here means the click requested no activity at all, so an unknown address keeps
        // the user on the splash screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The first dialog is dismissed before the server is stopped, so the second click with the
        // same address gets httperror instead of noevents.
        pressOk();
        server.stop();
        splash.findViewById(R.id.loginbutton).performClick();
        waitForDialog(splash.getString(R.string.httperror));
    }

    @Test
    public void loginKeepsTheSessionAndOpensTheEventList() throws Exception {
        // With 0 as the last argument, the returned intent carries idEvento 1; the event-list test
        // passes 1 and ends up with event 2 stored.
        Intent home = signIn(LUIS, LUIS_PASS, 0);
        assertEquals(1, almacen().getCurrentUser().getRole());
        assertEquals(1, home.getIntExtra("idEvento", -1));
        // The check below reads "pass" with the password itself as the default, so it fails both
        // when nothing is kept and when the plain password is kept.
        assertEquals(LUIS, RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("username", ""));
        // The event list signs in again with what was kept, which is not the password itself.
        assertNotEquals(LUIS_PASS, RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("pass", LUIS_PASS));
    }

    @Test
    public void wrongPasswordShowsBadLogin() throws Exception {
        MainActivity main = loginScreen(LUIS);
        // For LUIS the register button is hidden, while for ANA it is shown, so the two addresses
        // cover both cases.
        assertEquals(View.GONE, main.findViewById(R.id.registerbutton).getVisibility());
        ((TextView) main.findViewById(R.id.etlogin)).setText(LUIS);
        ((TextView) main.findViewById(R.id.etpass)).setText("wrong");
        assertTrue(main.findViewById(R.id.loginbutton).isEnabled());
        main.findViewById(R.id.loginbutton).performClick();
        waitForDialog(main.getString(R.string.badlogin));
    }

    @Test
    public void registerOpensTheRegistrationPageOfTheEvent() throws Exception {
        MainActivity main = loginScreen(ANA);
        assertEquals(View.VISIBLE, main.findViewById(R.id.registerbutton).getVisibility());
        main.findViewById(R.id.registerbutton).performClick();
        Intent register = waitForStarted(RegisterActivity.class);
        // The URL is the registerurl resource followed directly by the event's token, with no
        // separator added.
        assertEquals(main.getString(R.string.registerurl) + "evt2-openday-91bc", register.getStringExtra("url"));

        // Robolectric only records the start request, so the page is built here from the recorded
        // intent to see what it loads.
        RegisterActivity page = start(RegisterActivity.class, register);
        android.webkit.WebView web = page.findViewById(R.id.webview);
        // The WebView's last loaded URL must equal the extra exactly.
        assertEquals(register.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        MainActivity main = loginScreen(ANA);
        main.findViewById(R.id.forgotpassbutton).performClick();
        ForgotPassActivity forgot = start(ForgotPassActivity.class, waitForStarted(ForgotPassActivity.class));
        TextView email = forgot.findViewById(R.id.etlogin);
        View send = forgot.findViewById(R.id.sendbutton);
        // An address with nothing after the @ keeps the send button disabled.
        email.setText("nobody@");
        assertFalse(send.isEnabled());

        email.setText("nobody@teva.test");
        send.performClick();
        // Any dialog will do here, since the wording of the answer for an unknown address is not
        // pinned down.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogMessage() != null;
            }
        });
        pressOk();
        // After a failed request, dismissing the dialog leaves the form open for another try.
        assertFalse(forgot.isFinishing());

        email.setText(ANA);
        send.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring the address in the message tells the success answer apart from a
                // dialog still showing the failure.
                return dialogMessage() != null && dialogMessage().contains(ANA);
            }
        });
        pressOk();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void eventListShowsEachEventAndItsMenuLeadsToLogin() throws Exception {
        signIn(ANA, ANA_PASS, 1);
        assertEquals(2, almacen().getIdEvento());
        assertEquals("#1B5E20", almacen().getBgColor());

        EventListActivity list = start(EventListActivity.class);
        RecyclerView events = list.findViewById(R.id.recyclerview);
        // The adapter holds two items, the same count the e-mail check stored for ANA in the first
        // test.
        assertEquals(2, events.getAdapter().getItemCount());
        // The menu handler is called directly with a fake item, so no menu has to be inflated.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        waitForStarted(MainActivity.class);
    }

    @Test
    public void eventHomeOpensEachModule() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        assertEquals(1, almacen().getIdEvento());
        // The Twitter URL is the planning page of event 1 on the test server's base URL.
        assertEquals(server.baseUrl() + "/planning/1", almacen().getTwitterUrl());
        // buttons[i] must open screens[i], so a new module needs its button and its screen at the
        // same index.
        int[] buttons = {R.id.agendabutton, R.id.activitiesbutton, R.id.documentsbutton, R.id.pollsbutton, R.id.videosbutton,
                R.id.videocollagebutton, R.id.planningbutton, R.id.chatsbutton, R.id.scoresbutton};
        Class<?>[] screens = {AgendaDetailActivity.class, MainActivitiesActivity.class, DocumentsActivity.class, EncuestasActivity.class,
                VideoListActivity.class, VideoSendActivity.class, TwitterActivity.class, ChatsActivity.class, TrophyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click produced.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The word search is checked apart from the others: it is awaited with waitForStarted, and
        // only after that is the stored puzzle read for its six words.
        home.findViewById(R.id.wordsearchbutton).performClick();
        waitForStarted(SopaDeLetrasActivity.class);
        assertEquals(6, almacen().getSopa().getPalabras().size());
    }

    /** Opens the login screen after the e-mail check of the given address. */
    private MainActivity loginScreen(String email) throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        ((TextView) splash.findViewById(R.id.etlogin)).setText(email);
        splash.findViewById(R.id.loginbutton).performClick();
        // Building MainActivity from the recorded intent gives it the extras the splash passed on.
        return start(MainActivity.class, waitForStarted(MainActivity.class));
    }
}
