/*
 * Acts as the process-wide Application object and as a shared store of mutable state that screens
 * hand to one another through plain getters and setters. That state covers session credentials and
 * the user, the server base URL, event, agenda and registration data, transfer passengers and
 * vehicle types, chat and rally game selections, branding colors and social links, live activity
 * and view references, and one-shot click flags. When Android starts the process it calls onCreate
 * first, which saves the application context in a static field and sets up push notifications and
 * the default font. Every other member reads or writes one field with no checks or copies, so
 * callers share the same list and object references.
 */
package beldedor.solutions.teva.utils;

import android.app.Application;
import android.content.Context;

import com.github.chrisbanes.photoview.PhotoView;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.ProvidersActivity;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.NewEventModel;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.model.RallyModel;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.model.SopasDeLetrasModel;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.model.VehicleTypeModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;

public class Almacen  extends Application {

    /**
     * None of these fields is synchronized or volatile, so a value written on a background thread
     * is not guaranteed to be visible on the main thread. Object fields other than notificationIds
     * stay null and numeric fields stay 0 until their setter is called.
     */
    private User user;
    /**
     * Token and refresh token are kept as two independent strings; replacing one leaves the other
     * as it was, and nothing here expires either of them.
     */
    private String token;
    private String refresh_token;
    private String uid;
    private String email;
    private String baseUrl;
    /**
     * Being an int, this cannot hold a fractional density, so a caller storing a float value has
     * to cast it first and loses the fraction: 2.75 becomes 2.
     */
    private int density;
    private SopasDeLetrasModel sopa;
    /**
     * Static so that getContext works without an Almacen instance. It is null until onCreate
     * assigns it, and it holds the application context, never an activity.
     */
    private static Context context;
    private NewEventModel evento;
    /**
     * Defaults to 0 until setIdEvento runs, and is independent of evento: setting one never
     * changes the other.
     */
    private int idEvento;
    private boolean votado;
    private boolean isShowing;
    private int imageId;
    private boolean hidden;
    /**
     * These eight strings share one declaration and all start as null, so readers must handle a
     * missing color, link or language before the setters run.
     */
    private String imageUrl, facebookUrl, twitterUrl, instagramUrl, color, bgColor, urlLogo, chosenLang;
    private boolean privateForum = false;
    private PassengerModel pasajero;
    private ArrayList<PassengerModel> arrayOrigen;
    private ArrayList<PassengerModel> arrayDestino;
    private ArrayList<VehicleTypeModel> vehicleTypes;
    private boolean habemusChat = false;
    private int idChat;
    /**
     * Holds a live ChatDetailActivity reference that nothing in this class clears; it stays set
     * until setActivity is called again, for example with null.
     */
    private ChatDetailActivity activity;
    private int lastChatActive;
    private ChatsActivity chatsActivity;
    private boolean isUserInChatsActivity = false;
    private ArrayList<Register> registerData;
    private ArrayList<Evento> eventosValidos;
    private ProvidersActivity pActivity;
    private String galleryModuleImageUrl;
    private PhotoView photoView;
    private String LinkedinUrl;
    private String YoutubeUrl;
    private boolean finishedLoading = false;
    private boolean speakerItemClicked = false;
    private boolean contactsItemClicked = false;
    private boolean asistentesItemClicked = false;
    private boolean transferIconClicked = false;
    private boolean transferItemClicked = false;
    private boolean locationsItemClicked = false;
    private boolean cameraIconClicked = false;
    private boolean galleryImageClicked = false;
    private boolean patrocinadoresItemClicked = false;
    private boolean newCarButtonClicked = false;
    /**
     * This is the only collection created up front, so getNotificationIds returns a usable empty
     * list before any setter call; setNotificationIds can still replace it with null.
     */
    private ArrayList<String> notificationIds = new ArrayList<>();
    private boolean isUserInChatList = false;
    private ArrayList<Agenda> datosAgenda;
    private boolean showScanUserButton;
    private ArrayList<NewEventModel> newEventsList;
    private NewEventModel newEvent;
    /**
     * Defaults to 0, which is also the first valid index into newEventsList, so reading 0 cannot
     * tell an unset index from the first entry.
     */
    private int indexEvent;


    private String texto;
    private String urlImagen;
    private String currentActivity;

    private ArrayList<RallyModel> listaJuegos;

    /**
     * gameId and rallyType start at 0 and team starts as null until their setters run, so 0 cannot
     * be told apart from an unset value.
     */
    private int gameId;
    private int rallyType;
    private String team;

    private boolean finalGame;

    public boolean isFinalGame() {
        return finalGame;
    }

    public void setFinalGame(boolean finalGame) {
        this.finalGame = finalGame;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public int getRallyType() {
        return rallyType;
    }

    public void setRallyType(int rallyType) {
        this.rallyType = rallyType;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * what every other reader of this field sees.
     */
    public ArrayList<RallyModel> getListaJuegos() {
        return listaJuegos;
    }

    public void setListaJuegos(ArrayList<RallyModel> listaJuegos) {
        this.listaJuegos = listaJuegos;
    }

    /**
     * Stores a plain string that nothing here checks against the activity actually on screen, so
     * it is only as accurate as the last caller of setCurrentActivity.
     */
    public String getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(String currentActivity) {
        this.currentActivity = currentActivity;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns 0 until setDensity has run, so a caller that scales or divides by it needs the
     * setter to have run first.
     */
    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public SopasDeLetrasModel getSopa() {
        return sopa;
    }

    public void setSopa(SopasDeLetrasModel sopa) {
        this.sopa = sopa;
    }

    public int getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(int idEvento) {
        this.idEvento = idEvento;
    }

    public boolean isVotado() {
        return votado;
    }

    public void setVotado(boolean votado) {
        this.votado = votado;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Reads the static field, so it returns null if called before onCreate. The result is the
     * application context, suited to resources and system services rather than to themed UI.
     */
    public static Context getContext() {
        return context;
    }
    /**
     * Calls super.onCreate first, then captures the context so that getContext works from this
     * point on, and then configures the push and font libraries once per process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Hands the context to OneSignal, then sets the app id that links this install to a
        // OneSignal app.
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        // Installs a global ViewPump whose Calligraphy interceptor gives views a default Roboto
        // regular typeface, taken from the assets path, and reads per-view overrides from the
        // fontPath attribute. This applies to views inflated through a ViewPump-wrapped context.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Roboto-RobotoRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    public ArrayList<Register> getRegisterData() {
        return registerData;
    }

    public void setRegisterData(ArrayList<Register> registerData) {
        this.registerData = registerData;
    }

    public ArrayList<Evento> getEventosValidos() {
        return eventosValidos;
    }

    public void setEventosValidos(ArrayList<Evento> eventosValidos) {
        this.eventosValidos = eventosValidos;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * Returns the User stored by setUser; the getter and setter names differ. The value is null
     * until setUser runs.
     */
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Holds a NewEventModel that is separate from newEvent; the two setters never update each
     * other.
     */
    public NewEventModel getEvento() {
        return evento;
    }

    public void setEvento(NewEventModel evento) {
        this.evento = evento;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isPrivateForum() {
        return privateForum;
    }

    public void setPrivateForum(boolean privateForum) {
        this.privateForum = privateForum;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public PassengerModel getPasajero() {
        return pasajero;
    }

    public void setPasajero(PassengerModel pasajero) {
        this.pasajero = pasajero;
    }

    /**
     * Origin and destination passenger lists are separate references: setting one never touches
     * the other, and passing the same list to both makes them share it.
     */
    public ArrayList<PassengerModel> getArrayOrigen() {
        return arrayOrigen;
    }

    public void setArrayOrigen(ArrayList<PassengerModel> arrayOrigen) {
        this.arrayOrigen = arrayOrigen;
    }

    public ArrayList<PassengerModel> getArrayDestino() {
        return arrayDestino;
    }

    public void setArrayDestino(ArrayList<PassengerModel> arrayDestino) {
        this.arrayDestino = arrayDestino;
    }

    public ArrayList<VehicleTypeModel> getVehicleTypes() {
        return vehicleTypes;
    }

    public void setVehicleTypes(ArrayList<VehicleTypeModel> vehicleTypes) {
        this.vehicleTypes = vehicleTypes;
    }

    public boolean isHabemusChat() {
        return habemusChat;
    }

    public void setHabemusChat(boolean habemusChat) {
        this.habemusChat = habemusChat;
    }

    public int getIdChat() {
        return idChat;
    }

    public void setIdChat(int idChat) {
        this.idChat = idChat;
    }

    /**
     * Returns the ChatDetailActivity last stored, which may be null or an activity that has
     * already finished, because nothing here clears the reference.
     */
    public ChatDetailActivity getActivity() {
        return activity;
    }

    public void setActivity(ChatDetailActivity activity) {
        this.activity = activity;
    }

    public int getLastChatActive() {
        return lastChatActive;
    }

    public void setLastChatActive(int lastChatActive) {
        this.lastChatActive = lastChatActive;
    }

    /**
     * Like getActivity, this returns whatever reference was last stored, with no check that the
     * activity is still alive.
     */
    public ChatsActivity getChatsActivity() {
        return chatsActivity;
    }

    public void setChatsActivity(ChatsActivity chatsActivity) {
        this.chatsActivity = chatsActivity;
    }

    public boolean isUserInChatsActivity() {
        return isUserInChatsActivity;
    }

    public void setUserInChatsActivity(boolean userInChatsActivity) {
        isUserInChatsActivity = userInChatsActivity;
    }

    public ProvidersActivity getpActivity() {
        return pActivity;
    }

    public void setpActivity(ProvidersActivity pActivity) {
        this.pActivity = pActivity;
    }

    public String getGalleryModuleImageUrl() {
        return galleryModuleImageUrl;
    }

    public void setGalleryModuleImageUrl(String galleryModuleImageUrl) {
        this.galleryModuleImageUrl = galleryModuleImageUrl;
    }

    /**
     * A stored view keeps its own context referenced for as long as this field holds it.
     */
    public PhotoView getPhotoView() {
        return photoView;
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    public String getLinkedinUrl() {
        return LinkedinUrl;
    }

    /**
     * The field name starts with a capital letter, so the lowercase parameter needs no this.
     * prefix; the same holds for setYoutubeUrl.
     */
    public void setLinkedinUrl(String linkedinUrl) {
        LinkedinUrl = linkedinUrl;
    }

    public String getYoutubeUrl() {
        return YoutubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        YoutubeUrl = youtubeUrl;
    }

    public boolean isFinishedLoading() {
        return finishedLoading;
    }

    public void setFinishedLoading(boolean finishedLoading) {
        this.finishedLoading = finishedLoading;
    }

    /**
     * Each click flag starts false and keeps its last value; nothing here resets it, so it stays
     * true across screens until a caller sets it back to false.
     */
    public boolean isSpeakerItemClicked() {
        return speakerItemClicked;
    }

    public void setSpeakerItemClicked(boolean speakerItemClicked) {
        this.speakerItemClicked = speakerItemClicked;
    }

    public boolean isContactsItemClicked() {
        return contactsItemClicked;
    }

    public void setContactsItemClicked(boolean contactsItemClicked) {
        this.contactsItemClicked = contactsItemClicked;
    }

    public boolean isAsistentesItemClicked() {
        return asistentesItemClicked;
    }

    public void setAsistentesItemClicked(boolean asistentesItemClicked) {
        this.asistentesItemClicked = asistentesItemClicked;
    }

    public boolean isTransferIconClicked() {
        return transferIconClicked;
    }

    public void setTransferIconClicked(boolean transferIconClicked) {
        this.transferIconClicked = transferIconClicked;
    }

    public boolean isTransferItemClicked() {
        return transferItemClicked;
    }

    public void setTransferItemClicked(boolean transferItemClicked) {
        this.transferItemClicked = transferItemClicked;
    }

    public boolean isLocationsItemClicked() {
        return locationsItemClicked;
    }

    public void setLocationsItemClicked(boolean locationsItemClicked) {
        this.locationsItemClicked = locationsItemClicked;
    }

    public boolean isCameraIconClicked() {
        return cameraIconClicked;
    }

    public void setCameraIconClicked(boolean cameraIconClicked) {
        this.cameraIconClicked = cameraIconClicked;
    }

    public boolean isGalleryImageClicked() {
        return galleryImageClicked;
    }

    public void setGalleryImageClicked(boolean galleryImageClicked) {
        this.galleryImageClicked = galleryImageClicked;
    }

    public boolean isPatrocinadoresItemClicked() {
        return patrocinadoresItemClicked;
    }

    public void setPatrocinadoresItemClicked(boolean patrocinadoresItemClicked) {
        this.patrocinadoresItemClicked = patrocinadoresItemClicked;
    }

    public boolean isNewCarButtonClicked() {
        return newCarButtonClicked;
    }

    public void setNewCarButtonClicked(boolean newCarButtonClicked) {
        this.newCarButtonClicked = newCarButtonClicked;
    }

    public String getChosenLang() {
        return chosenLang;
    }

    public void setChosenLang(String chosenLang) {
        this.chosenLang = chosenLang;
    }

    /**
     * Returns the live list, not a copy, so ids added through the result are seen by every caller.
     */
    public ArrayList<String> getNotificationIds() {
        return notificationIds;
    }

    /**
     * Replaces the reference, so lists obtained earlier from getNotificationIds keep pointing at
     * the old list.
     */
    public void setNotificationIds(ArrayList<String> notificationIds) {
        this.notificationIds = notificationIds;
    }

    /**
     * This flag is separate from isUserInChatsActivity; each is set on its own, and neither setter
     * updates the other.
     */
    public boolean isUserInChatList() {
        return isUserInChatList;
    }

    public void setUserInChatList(boolean userInChatList) {
        isUserInChatList = userInChatList;
    }

    public ArrayList<Agenda> getDatosAgenda() {
        return datosAgenda;
    }

    public void setDatosAgenda(ArrayList<Agenda> datosAgenda) {
        this.datosAgenda = datosAgenda;
    }

    public boolean isShowScanUserButton() {
        return showScanUserButton;
    }

    public void setShowScanUserButton(boolean showScanUserButton) {
        this.showScanUserButton = showScanUserButton;
    }

    /**
     * newEventsList, newEvent and indexEvent are independent fields: setting indexEvent does not
     * update newEvent, so a caller that wants them in step sets all three.
     */
    public ArrayList<NewEventModel> getNewEventsList() {
        return newEventsList;
    }

    public void setNewEventsList(ArrayList<NewEventModel> newEventsList) {
        this.newEventsList = newEventsList;
    }

    public NewEventModel getNewEvent() {
        return newEvent;
    }

    public void setNewEvent(NewEventModel newEvent) {
        this.newEvent = newEvent;
    }

    public int getIndexEvent() {
        return indexEvent;
    }

    public void setIndexEvent(int indexEvent) {
        this.indexEvent = indexEvent;
    }
}
