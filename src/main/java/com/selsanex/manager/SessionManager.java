package com.selsanex.manager;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selsanex.R;
import com.selsanex.api.BCUser;
import com.selsanex.settings.Constants;
import com.selsanex.utils.StringUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * This class manages account operations.
 */

public class SessionManager {
    private String sessionId;
    private BCUser user;
    private List<Cookie> cookies;
    private String barcode;
    private long lastSessionVerificationInMs = 0;
    private String lastSessionVerificationId = null;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BCUser getUser() {
        return user;
    }

    public void setUser(BCUser user) {
        this.user = user;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Validate the session when an activity resumes, at most once per minute.
     */
    public void verifySessionOnActivityResume() {
        if (!StringUtils.isNullOrEmpty(getSessionId())) {
            long timeNowInMs = (new Date()).getTime();
            if (timeNowInMs - lastSessionVerificationInMs > 60000L) { // one minute
                lastSessionVerificationInMs = timeNowInMs;
                verifySession(true);
            }
        }
    }

    /**
     * Validate the session, logging out if the server rejects it.
     * Update lastSessionVerificationInMs when verifySession is called directly
     */
    public void verifySession() {
        verifySession(false);
    }

    /**
     * The verifySession sometimes uses old (before logout) data. To be safe:
     * (+) we are verifying only for the sessionId that we have when the verifySession() was called
     * (+) we are logout user only if sessionId has not been changed (by new API call)
     * (+) we are catching results only for the sessionId this call was made for (verificationId)
     */

    public void verifySession(boolean onActivityResume) {
        if (!StringUtils.isNullOrEmpty(getSessionId())) { //ignore check if already logged out

            if (!onActivityResume) {
                //reset timer only when verifySession is called directly, ignore it when called from onActivityResume
                lastSessionVerificationInMs = (new Date()).getTime();
            }
            lastSessionVerificationId = getSessionId();
            final String verificationId = lastSessionVerificationId;

            String api = MessageFormat.format(Constants.VALIDATE_SESSION_URL, Constants.API_URL, verificationId);
            StringRequest request = new StringRequest(api,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if ((response.startsWith("<SessionId>") && response.endsWith("</SessionId>") && response.contains("-"))
                                    || !verificationId.equals(getSessionId())) {
                                //correct response, or the session changed in the meantime
                            } else {
                                logout();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (verificationId.equals(getSessionId())) {
                                logout();
                            }
                        }
                    });

            ApplicationManager.getInstance().getRequestQueue().add(request);
        }
    }

    public void logout() {
        sessionId = null;
        user = null;
        lastSessionVerificationInMs = 0;
        int duration = Toast.LENGTH_LONG;
        Context context = ApplicationManager.getInstance().getContext();
        String text = context.getString(R.string.signed_out_alert);
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public int validateCredentials(String username, String pin) {
        int messageId = -1;
        if (StringUtils.isNullOrEmpty(username.trim()) && StringUtils.isNullOrEmpty(pin.trim())) {
            messageId = R.string.enter_credentials_message;
        } else if (StringUtils.isNullOrEmpty(username.trim())) {
            messageId = R.string.enter_username_message;
        } else if (StringUtils.isNullOrEmpty(pin.trim())) {
            messageId = R.string.enter_pin_message;
        }
        return messageId;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }
}
