/*
 * A Path that also records each moveTo and lineTo endpoint as an integer Point, alongside a width
 * and height set through setSize.
 */
package com.velradex.animal.photoframes.model;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class PointPath extends Path {
    private ArrayList<Point> points;
    private int width, height;

    public PointPath() {
        super();
        points = new ArrayList<Point>();
    }

    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        // The cast truncates toward zero, so 3.9 is stored as 3 while the Path itself keeps 3.9.
        points.add(new Point((int) x, (int) y));
    }

    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        points.add(new Point((int) x, (int) y));
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    /**
     * Closing adds no point to the list.
     */
    public void close() {
        super.close();
    }

    public void adjustSize(int w, int h) {

    }

    public void setSize(int w, int h) {
        width = w;
        height = h;

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
