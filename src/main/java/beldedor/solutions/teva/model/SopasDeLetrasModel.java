/*
 * Holds one word search: its id and the words to find. The setter keeps the caller's list itself,
 * and GamesTest checks the on-screen word labels against this list in order.
 */
package beldedor.solutions.teva.model;

import java.util.ArrayList;

public class SopasDeLetrasModel {
    private int id;
    private ArrayList<String> palabras;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<String> getPalabras() {
        return palabras;
    }

    public void setPalabras(ArrayList<String> palabras) {
        this.palabras = palabras;
    }
}
