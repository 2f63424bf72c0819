/*
 * Holder for one poll answer. EncuestasAdapter binds its title, desc, rating and comentario to
 * each row.
 */
package beldedor.solutions.teva.model;

public class PollModel {
    private int uId;
    private int rId;
    private int eId;
    private String title;
    private String desc;
    /**
     * An int passed straight to the rating bar by EncuestasAdapter, with no range check in this
     * class.
     */
    private int rating;
    /**
     * Shown as is in the comment view and may be null until set.
     */
    private String comentario;

    public void setuId(int uId) {
        this.uId = uId;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    public void seteId(int eId) {
        this.eId = eId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
