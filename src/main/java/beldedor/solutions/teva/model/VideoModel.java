/*
 * Carries one video entry as six plain strings: title, text, thumbnail, type, URL and date. Each
 * field has a getter and a setter with no checks or conversion. The date is kept as text and never
 * parsed here, so any ordering or formatting by date is left to the code that reads it.
 */
package beldedor.solutions.teva.model;

public class VideoModel {
    private String title;
    private String text;
    private String thumbnail;
    private String type;
    private String url;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
