/*
 * Plain holder for one event's data: name, id, address, description, dates, status, images,
 * colours and two privacy flags. All values come in through setters, and nothing is parsed or
 * derived here.
 */
package beldedor.solutions.teva.model;

public class Evento {
    private String name;
    private int id;
    private String address;
    private String descripcion;
    /**
     * Dates are stored as the strings received and are not parsed.
     */
    private String startDate;
    private String endDate;
    private boolean status;
    private String imageRoute;
    private String logo;
    /**
     * Both colours are kept as text. Whoever reads them must parse them into colour values.
     */
    private String color;
    private String bgColor;
    /**
     * These two booleans default to false until set.
     */
    private boolean privateGallery;
    private boolean privateWall;

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setImageRoute(String imageRoute) {
        this.imageRoute = imageRoute;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public void setPrivateGallery(boolean privateGallery) {
        this.privateGallery = privateGallery;
    }

    public void setPrivateWall(boolean privateWall) {
        this.privateWall = privateWall;
    }
}
