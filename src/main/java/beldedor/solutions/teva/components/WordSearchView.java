/*
 * Holds a char grid and a list of Word entries, each with start and end cells and a found flag.
 * onDraw splits the view evenly into cells, paints a translucent bar between the end cells of
 * every found word, and then draws the letters over it. onTouchEvent records the cell under the
 * finger on ACTION_DOWN and, on ACTION_UP, hands both cells to select. select marks the first
 * unfound word with matching end cells, redraws and tells the listener.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import beldedor.solutions.teva.model.Word;

import java.util.ArrayList;

/**
 * Draws the letters of a word search grid. A drag from one cell to another along a row, a column
 * or a diagonal that covers a word, read in either direction, marks that word as found.
 */
public class WordSearchView extends View {

    /**
     * Called with the word's text right after select marks it found. A word already marked found
     * is not reported again.
     */
    public interface OnWordSearchedListener {
        void wordFound(String word);
    }

    /**
     * Row-major grid. The column count is read from the first row, so every row should have the
     * same length. The empty default makes cell sizes zero and makes touches ignored until letters
     * are set.
     */
    private char[][] letters = new char[0][0];
    /**
     * Each word's cell coordinates index this grid. Found flags are changed in place on these
     * objects.
     */
    private ArrayList<Word> words = new ArrayList<>();
    private OnWordSearchedListener listener;
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no drag is in progress. ACTION_DOWN sets both values, and ACTION_UP resets the row
     * after using them.
     */
    private int startRow = -1, startColumn = -1;

    public WordSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        letterPaint.setColor(Color.BLACK);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        // Alpha 110 of 255 keeps the highlight see-through, so the letters under it stay readable.
        foundPaint.setColor(Color.argb(110, 255, 193, 7));
        foundPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Stores the array as given and redraws. Words set separately must use coordinates inside this
     * grid.
     */
    public void setLetters(char[][] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setWords(ArrayList<Word> words) {
        this.words = words;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        letterPaint.setTypeface(typeface);
        invalidate();
    }

    public void setOnWordSearchedListener(OnWordSearchedListener listener) {
        this.listener = listener;
    }

    private float cellWidth() {
        // For example, a width of 600 with 12 columns gives cells 50 pixels wide. The float
        // division keeps fractions, so the cells fill the whole width.
        return letters.length == 0 ? 0 : (float) getWidth() / letters[0].length;
    }

    private float cellHeight() {
        return letters.length == 0 ? 0 : (float) getHeight() / letters.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = cellWidth(), h = cellHeight();
        // Text size is 0.7 of the smaller cell side and the bar 0.8 of it. For example, 50 by 60
        // cells give 35-pixel letters and a 40-pixel bar.
        letterPaint.setTextSize(Math.min(w, h) * 0.7f);
        foundPaint.setStrokeWidth(Math.min(w, h) * 0.8f);
        // Found-word bars are drawn first so the letters drawn afterwards sit on top of them.
        for (Word word : words) {
            if (word.isFound()) {
                // Each end is the centre of its cell, column times width plus half a cell. A bar
                // therefore runs from the middle of the first letter to the middle of the last.
                canvas.drawLine((word.getFromColumn() + 0.5f) * w, (word.getFromRow() + 0.5f) * h,
                        (word.getToColumn() + 0.5f) * w, (word.getToRow() + 0.5f) * h, foundPaint);
            }
        }
        for (int row = 0; row < letters.length; row++) {
            for (int column = 0; column < letters[row].length; column++) {
                canvas.drawText(String.valueOf(letters[row][column]), (column + 0.5f) * w,
                        (row + 0.5f) * h - (letterPaint.descent() + letterPaint.ascent()) / 2, letterPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a grid or a laid-out size, the cell size would be zero. Returning false leaves
        // the event to the parent.
        if (letters.length == 0 || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Touch positions are clamped to the grid so that a drag ending outside the view still
        // picks an edge cell. For example, a height of 900 with 10 rows gives 90 per row: y 455
        // maps to row 5, y 950 to 10 and then clamps to 9, and a negative y clamps to 0.
        int row = Math.min(letters.length - 1, Math.max(0, (int) (event.getY() / cellHeight())));
        int column = Math.min(letters[0].length - 1, Math.max(0, (int) (event.getX() / cellWidth())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRow = row;
                startColumn = column;
                // Returning true on ACTION_DOWN is what makes Android deliver the later move and
                // up events to this view.
                return true;
            case MotionEvent.ACTION_UP:
                // Guards an ACTION_UP that arrives without a recorded start. The cell under the
                // lift point is the end of the selection.
                if (startRow >= 0) {
                    select(startRow, startColumn, row, column);
                }
                startRow = -1;
                return true;
            // Moves and other actions are consumed without effect. Only the start and end cells
            // matter, and nothing is highlighted during the drag.
            default:
                return true;
        }
    }

    private void select(int fromRow, int fromColumn, int toRow, int toColumn) {
        // For example, a drag from row 2, column 1 to row 5, column 4 gives 3 and 3, a diagonal
        // that passes the check. A drag to row 5, column 3 gives 3 and 2 and is rejected. A tap on
        // one cell gives 0 and 0, which passes, but it can only match a word whose two ends are
        // that same cell.
        int dRow = toRow - fromRow, dColumn = toColumn - fromColumn;
        // Only straight lines count: a row, a column or a 45 degree diagonal.
        if (dRow != 0 && dColumn != 0 && Math.abs(dRow) != Math.abs(dColumn)) {
            return;
        }
        // Words are matched by end cells alone, and the grid's letters are never compared. The
        // loop returns at the first match, so one drag marks at most one word.
        for (Word word : words) {
            boolean forward = word.getFromRow() == fromRow && word.getFromColumn() == fromColumn
                    && word.getToRow() == toRow && word.getToColumn() == toColumn;
            // A drag from the word's last cell to its first also counts, so words can be traced in
            // either direction.
            boolean backward = word.getFromRow() == toRow && word.getFromColumn() == toColumn
                    && word.getToRow() == fromRow && word.getToColumn() == fromColumn;
            // Already found words are skipped rather than ending the loop, so a later word with
            // the same end cells can still be marked.
            if ((forward || backward) && !word.isFound()) {
                word.setFound(true);
                invalidate();
                if (listener != null) {
                    listener.wordFound(word.getWord());
                }
                return;
            }
        }
    }
}
