/*
 * Holds what a speaker entry shows: a name, a subtitle and an image URL, each with a getter and a
 * setter. The id has a setter but no getter.
 */
package beldedor.solutions.teva.model;

public class SpeakerItem {
    private int id;
    private String name;
    private String subTitle;
    private String imageUrl;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
