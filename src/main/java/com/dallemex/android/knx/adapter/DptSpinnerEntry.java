/*
 * An immutable pair of a data point type id and its display text. Code reads the chosen entry's id
 * through getId, while the spinner only ever sees the text.
 */
package com.dallemex.android.knx.adapter;

/**
 * One entry of the data point type spinner: the DPT id that is stored and the text that is shown.
 */
public class DptSpinnerEntry {

    private final String id;
    private final String text;

    public DptSpinnerEntry(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    /**
     * ArrayAdapter shows an entry by its toString, so the spinner shows the text.
     */
    @Override
    public String toString() {
        return text;
    }
}
