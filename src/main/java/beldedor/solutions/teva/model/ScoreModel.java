/*
 * Team name and int score, shown by TeamAdapter, which turns the score into text.
 */
package beldedor.solutions.teva.model;

public class ScoreModel {
    private String team;
    private int score;

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
