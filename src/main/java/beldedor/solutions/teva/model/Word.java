package beldedor.solutions.teva.model;

/**
 * A word placed in the word search grid, from its first letter (fromRow, fromColumn) to its last
 * (toRow, toColumn).
 */
public class Word {
    private String word;
    private boolean found;
    private int fromRow, fromColumn, toRow, toColumn;

    public Word(String word, boolean found, int fromRow, int fromColumn, int toRow, int toColumn) {
        this.word = word;
        this.found = found;
        this.fromRow = fromRow;
        this.fromColumn = fromColumn;
        this.toRow = toRow;
        this.toColumn = toColumn;
    }

    public String getWord() {
        return word;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public int getFromRow() {
        return fromRow;
    }

    public int getFromColumn() {
        return fromColumn;
    }

    public int getToRow() {
        return toRow;
    }

    public int getToColumn() {
        return toColumn;
    }
}
