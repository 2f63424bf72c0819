/*
 * Holder for a registration result: id, name, picture path, a registered flag and a token. Name,
 * the flag and the token can be read back.
 */
package beldedor.solutions.teva.model;

public class Register {
    private int id;
    private String name;
    private String pictureRoute;
    /**
     * Defaults to false until set.
     */
    private boolean register;
    private String token;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureRoute(String pictureRoute) {
        this.pictureRoute = pictureRoute;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
