/*
 * Saves a StyleModel as JSON with Gson under one key in the default preferences and reads it back.
 * Saving null does nothing, and loading returns null when nothing has been saved.
 */
package com.welvetro.access.comman;

import android.content.Context;

import com.google.gson.Gson;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.model.style.StyleModel;

public class StyleStorage {

    public static void saveToPrefs(Context context, StyleModel style) {
        if (style == null) return;

        String json = new Gson().toJson(style);
        MasterActivity.getDefaultPreferences(context).edit().putString("style_model_json", json).apply();
    }

    public static StyleModel loadFromPrefs(Context context) {
        String json = MasterActivity.getDefaultPreferences(context).getString("style_model_json", null);
        if (json == null) return null;

        return new Gson().fromJson(json, StyleModel.class);
    }
}
