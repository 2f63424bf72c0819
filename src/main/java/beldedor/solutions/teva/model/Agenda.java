/*
 * Plain holder for one agenda item: title, description, time range, rating, location, display
 * flags and speaker data. Every value is set and read through accessors, and nothing is parsed,
 * checked or derived here.
 */
package beldedor.solutions.teva.model;

public class Agenda {
    private int id;
    private String title;
    private String description;
    /**
     * Start and end dates are kept as the strings received. Any ordering or formatting has to
     * happen where they are read.
     */
    private String startDate;
    private String endDate;
    /**
     * The rating is a String here, unlike the int rating in PollModel. A caller needing a number
     * must convert it.
     */
    private String rating;
    /**
     * Location is kept as both an id and a display name. The two are not kept consistent by this
     * class.
     */
    private int locationId;
    private String locationName;
    /**
     * questions, showButton and showStars are independent flags, each defaulting to false until
     * set.
     */
    private boolean questions;
    private boolean showButton;
    private boolean showStars;
    /**
     * Speaker id, name, company and image are each one String per agenda item, separate from the
     * SpeakerItem type that SpeakersAdapter lists.
     */
    private String speakersId;
    private String speakersName;
    private String speakersCompany;
    private String speakersImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public boolean isQuestions() {
        return questions;
    }

    public void setQuestions(boolean questions) {
        this.questions = questions;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public boolean isShowStars() {
        return showStars;
    }

    public void setShowStars(boolean showStars) {
        this.showStars = showStars;
    }

    public String getSpeakersId() {
        return speakersId;
    }

    public void setSpeakersId(String speakersId) {
        this.speakersId = speakersId;
    }

    public String getSpeakersName() {
        return speakersName;
    }

    public void setSpeakersName(String speakersName) {
        this.speakersName = speakersName;
    }

    public String getSpeakersCompany() {
        return speakersCompany;
    }

    public void setSpeakersCompany(String speakersCompany) {
        this.speakersCompany = speakersCompany;
    }

    public String getSpeakersImage() {
        return speakersImage;
    }

    public void setSpeakersImage(String speakersImage) {
        this.speakersImage = speakersImage;
    }
}
