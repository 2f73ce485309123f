/*
 * Opens a screen by activity class, optionally handing it a list of catalog objects as a
 * serializable intent extra under LIST, which the holds screens read back with
 * getSerializableExtra.
 */
package com.selsanex.manager;

import android.content.Context;
import android.content.Intent;

import com.selsanex.api.BCObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens screens.
 */
public class NavigationManager {

    /**
     * The extra that carries the list handed to the opened screen.
     */
    public static final String LIST = "bcObjects";

    public void startActivity(Context context, Class<?> activityClass) {
        startActivity(context, activityClass, null);
    }

    public void startActivity(Context context, Class<?> activityClass, List<? extends BCObject> list) {
        Intent intent = new Intent(context, activityClass);
        if (list != null) {
            // Copied into an ArrayList so the extra is Serializable whatever list type the caller
            // passed.
            intent.putExtra(LIST, new ArrayList<BCObject>(list));
        }
        context.startActivity(intent);
    }
}
