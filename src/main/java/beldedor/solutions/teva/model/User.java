/*
 * Holds a user's role as a plain int, with no range enforced.
 */
package beldedor.solutions.teva.model;

public class User {
    private int role;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
