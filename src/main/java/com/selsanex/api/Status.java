/*
 * Enumerates item availability states, each with a server code, a label resource and a display
 * colour. fromCode maps codes to constants and falls back to NONE instead of null, so callers
 * always get a constant back.
 */
package com.selsanex.api;

import android.content.res.Resources;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;

public enum Status {

    /**
     * The label is picked once, when the enum class is first loaded, from the single_library
     * boolean resource. The application context must therefore already be available at that
     * moment, and the choice is fixed afterwards.
     */
    AVAILABLE("AVAILABLE", ApplicationManager.getInstance().getContext().getResources().getBoolean(R.bool.single_library) ? R.string.available : R.string.available_in_some_locations),
    UNAVAILABLE("UNAVAILABLE", R.string.all_copies_in_use),
    CHECKED_OUT("CHECKED_OUT", R.string.checked_out),
    ON_HOLD("ON_HOLD", R.string.on_hold),
    ON_ORDER("ON_ORDER", R.string.on_order),
    IN_TRANSIT("IN_TRANSIT", R.string.in_transit),
    LIBRARY_USE_ONLY("LIBRARY_USE_ONLY", R.string.library_use_only),
    READY_SOON("READY_SOON", R.string.ready_soon),
    NOT_YET_AVAILABLE("NOT_YET_AVAILABLE", R.string.not_yet_available),
    READY_FOR_PICKUP("READY_FOR_PICKUP", R.string.ready_for_pickup),
    LIBRARY_USE_ONLY_AT_THIS_TIME("LIBRARY_USE_ONLY_AT_THIS_TIME", R.string.library_use_only_this_time),
    LIBRARY_USE_ONLY_AVAILABLE_BY_REQUEST("LIBRARY_USE_ONLY_AVAILABLE_BY_REQUEST", R.string.library_use_only_by_request),
    /**
     * Has an empty code and no label, so toString returns the empty code. fromCode returns NONE
     * for any unmatched input, null included.
     */
    NONE("", -1);

    private String code;
    private int resId;

    Status(final String code, final int resId) {
        this.code = code;
        this.resId = resId;
    }

    public String getCode() {
        return this.code;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public String toString() {
        return resId != -1 ? ApplicationManager.getInstance().getContext().getString(resId) : code;
    }

    /**
     * Green is used for ready states and yellow for pending ones. Every state not named here, NONE
     * included, falls through to dark red.
     */
    public int getColor() {
        Resources resources = ApplicationManager.getInstance().getContext().getResources();
        if (this == AVAILABLE || this == READY_FOR_PICKUP) {
            return resources.getColor(R.color.light_green);
        } else if (this == ON_ORDER || this == IN_TRANSIT) {
            return resources.getColor(R.color.dark_yellow);
        } else if (this == READY_SOON) {
            return resources.getColor(R.color.black);
        } else {
            return resources.getColor(R.color.dark_red);
        }
    }

    public static Status fromCode(String code) {
        Status[] statuses = Status.values();
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i].getCode().equals(code)) {
                return statuses[i];
            }
        }
        return NONE;
    }
}
