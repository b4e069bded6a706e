package com.velradex.animal.photoframes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velradex.animal.photoframes.model.ShapeData;

/**
 * Keeps each saved photo's project data (a ShapeData as JSON: outline points, feather radius in
 * size, flip state in selected) in a private SharedPreferences file, keyed by the photo's path.
 */
public class ProjectStorage {

    private SharedPreferences store;

    public ProjectStorage(Context context) {
        store = context.getSharedPreferences("projects", Context.MODE_PRIVATE);
    }

    public void save(String json, String path) {
        store.edit().putString(path, json).apply();
    }

    /**
     * Replaces the entry of a photo saved before; the same as save.
     */
    public void update(String json, String path) {
        save(json, path);
    }

    /**
     * Returns the ShapeData stored under path, or null when nothing is stored.
     */
    public ShapeData load(Gson gson, String path) {
        String json = store.getString(path, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, ShapeData.class);
    }
}
