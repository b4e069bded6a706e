/*
 * Holds a named shape as a list of points with a size, defaulting to 50, and a selected flag that
 * starts false.
 */
package com.velradex.animal.photoframes.model;

import android.graphics.Point;

import java.util.ArrayList;

public class ShapeData {

    protected String name;
    protected ArrayList<Point> points;
    protected int size;
    private boolean selected;

    public ShapeData() {
        selected = false;
        points = new ArrayList<Point>();
        size = 50;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling twice keeps both sets of
     * points.
     */
    public void addPoints(ArrayList<Point> points) {
        this.points.addAll(points);
    }

    public void setSize(int size) {
        this.size = size;

    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Point> getPoints() {
        return points;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
