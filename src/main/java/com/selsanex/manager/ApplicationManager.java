package com.selsanex.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selsanex.R;

import java.util.Locale;

/**
 * The application: it holds the context and the managers that the rest of the app reaches
 * through getInstance(). Created by Android before any screen opens.
 */
public class ApplicationManager extends Application {

    private static ApplicationManager instance;

    private CacheManager cacheManager;
    private NetworkManager networkManager;
    private SessionManager sessionManager;
    private RequestQueue requestQueue;

    public static ApplicationManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        cacheManager = new CacheManager();
        networkManager = new NetworkManager(this);
        networkManager.setCacheManager(cacheManager);
        sessionManager = new SessionManager();
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * True when the app's resources hold a translation for the language: its "language" string
     * then names that language.
     */
    public boolean languageSupported(String language) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return language.equals(createConfigurationContext(configuration).getString(R.string.language));
    }
}
