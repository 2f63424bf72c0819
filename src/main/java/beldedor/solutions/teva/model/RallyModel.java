/*
 * Holder for one game step: a game id and position, a type, a media path, a question with four
 * answer slots, a response, an active flag and a video path. Every field has a getter and a
 * setter, and no logic links them.
 */
package beldedor.solutions.teva.model;

public class RallyModel {
    private int gameId;
    private String type;
    /**
     * path and videoPath are separate strings. Neither is joined to a base URL here.
     */
    private String path;
    private String question;
    /**
     * Each of the four answer slots is its own field, so one question carries at most four
     * choices.
     */
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;
    /**
     * Held as a String like the answers. Nothing here compares it with them.
     */
    private String response;
    private boolean active;
    /**
     * An int with no range or uniqueness check in this class.
     */
    private int gamePosition;
    private String videoPath;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer1() {
        return answer1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public void setAnswer4(String answer4) {
        this.answer4 = answer4;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getGamePosition() {
        return gamePosition;
    }

    public void setGamePosition(int gamePosition) {
        this.gamePosition = gamePosition;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
