/*
 * Pairs a display label with an int value and a mutable selected flag; the label and value are
 * fixed at construction.
 */
package com.velradex.animal.photoframes.model;

public class LabeledValue {
    private String label;

    private int value;

    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;

    public LabeledValue(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
