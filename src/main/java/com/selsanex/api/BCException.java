/*
 * Wraps an error code returned by the API and turns it into user-facing text or an error type.
 * getFormattedMessage checks the message against a fixed set of known codes and full server
 * sentences. getType flags the two session-loss codes.
 */
package com.selsanex.api;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;

public class BCException extends BCObject {

    /**
     * Returned by getType for the two session codes; any other message gives -1.
     */
    public final static int SESSION_INVALID = 1;


    private String message;

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * When the code is known, the stored message is replaced by the localized string. After one
     * call, getMessage therefore returns the translated text, and a repeated call no longer
     * matches a code. Unknown codes and null come back unchanged.
     */
    public String getFormattedMessage() {

        int messageId = -1;
        if ("INVALID_USERNAME_OR_PASSWORD".equals(message)) {
            messageId = R.string.invalid_username_pin_message;
        } else if ("INVALID_SUSPEND_DATE".equals(message)) {
            messageId = R.string.invalid_suspend_date;
        } else if ("INVALID_FORGOT_PASSWORD".equals(message)) {
            messageId = R.string.invalid_forgot_password;
        } else if ("TASK_TIMEOUT".equals(message)) {
            messageId = R.string.task_timeout_message;
        } else if ("HOLDS_NOT_ALLOWED".equals(message)) {
            messageId = R.string.hold_not_allowed;
        } else if ("ACCOUNT_EXPIRED".equals(message)) {
            messageId = R.string.account_expired;
        } else if ("HOLD_ALREADY_EXISTS".equals(message)) {
            messageId = R.string.hold_already_exists;
        } else if ("INVALID_FORGOT_PIN".equals(message)) {
            messageId = R.string.invalid_forgot_pin;
        } else if ("ILS_NOT_AVAILABLE".equals(message)) {
            messageId = R.string.ils_not_available;
        } else if ("HOLD_IS_READY_FOR_PICKUP".equals(message)) {
            messageId = R.string.hold_is_ready_for_pickup;
        } else if ("iiiItemLevelHold".equals(message)) {
            messageId = R.string.hold_not_allowed;
        } else if ("HOLD_IS_ITEM_LEVEL".equals(message)) {
            messageId = R.string.hold_is_item_level;
        } else if ("TASK_ERROR".equals(message)) {
            messageId = R.string.no_internet_server;
        } else if ("EMAIL_REQUIRED_FOR_PIN_RESET".equals(message)) {
            messageId = R.string.email_required;
        } else if ("EMAIL_REQUIRED_FOR_PASSWORD_RESET".equals(message)) {
            messageId = R.string.email_required;
        } else if ("ILS_BIB_DELETED".equals(message)) {
            messageId = R.string.hold_not_allowed;
        } else if ("Maximum number of renewals has been exceeded.  Please contact your branch for further assistance.".equals(message)) {
            messageId = R.string.max_renewals;
        } else if ("Renewal failed for the following item(s)".equals(message)) {
            messageId = R.string.hold_renew_error;
        }

        if (messageId != -1) {
            message = ApplicationManager.getInstance().getContext().getString(messageId);
        }

        return message;
    }

    public int getType() {
        // Neither session code appears in the mapping in getFormattedMessage, so getType still
        // works after that method has rewritten the message.
        if ("LOGGED_IN_BY_ANOTHER_SESSION".equals(message) || "SESSION_TIMED_OUT".equals(message)) {
            return SESSION_INVALID;
        }
        return -1;
    }
}
