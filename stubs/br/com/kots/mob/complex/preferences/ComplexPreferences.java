/*
 * Stores objects as Gson JSON in the named SharedPreferences; puts and removes pile up in one
 * editor and reach storage only through commit.
 */
package br.com.kots.mob.complex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Stand-in for the ComplexPreferences library, which no package registry serves: objects stored
 * as JSON (through Gson) in the SharedPreferences of the given name. Only what QuavaniaLibrary
 * calls is here.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    /**
     * Null when nothing is stored under the key; IllegalArgumentException when the stored JSON
     * does not fit the class.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Stored object " + key + " is not a " + type.getName(), e);
        }
    }

    public void removeObject(String key) {
        editor.remove(key);
    }

    public void commit() {
        editor.commit();
    }

}
