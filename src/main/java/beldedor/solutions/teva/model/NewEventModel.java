/*
 * Plain holder for an event entry: id, token, name, images, colours, access flags, a video
 * reference and a URL. Values come in through setters, and only some have getters.
 */
package beldedor.solutions.teva.model;

public class NewEventModel {
    private int id;
    /**
     * Kept as the string received, with no check on its form or emptiness.
     */
    private String token;
    private String name;
    private String picture;
    private String logo;
    private String backGround;
    /**
     * Colours stay as text and must be parsed by whoever applies them.
     */
    private String color;
    private String bgColor;
    /**
     * register, invitation and loginEnabled are separate flags, each false until set.
     */
    private boolean register;
    private boolean invitation;
    private boolean loginEnabled;
    private String videoPared;
    /**
     * Stored as a string and not parsed into a URI here.
     */
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setBackGround(String backGround) {
        this.backGround = backGround;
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

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setInvitation(boolean invitation) {
        this.invitation = invitation;
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public void setVideoPared(String videoPared) {
        this.videoPared = videoPared;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
