/*
 * Models one named branch holiday closure built from one or more date strings and turns them into
 * a short display label. Each setHolidayDate call appends a date, and getFormattedDate parses the
 * first and last entries with a pattern chosen by library id, then caches the text. Dates added
 * after the first getFormattedDate call do not change the label. Equality and hashing use only the
 * name.
 */
package com.selsanex.api;

import com.selsanex.settings.Constants;
import com.selsanex.utils.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BCBranchHolidayClosure extends BCObject {

    private static final DateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat dateParserSMPL = new SimpleDateFormat("MMMM d, yyyy");

    /**
     * Output pattern with the month name and a two-digit day; the year is dropped, so dates in
     * different years can print the same.
     */
    private static final DateFormat dateFormatter = new SimpleDateFormat("MMMM dd");

    private String holidayName;
    private List<String> holidayDate;
    private String holidayDateFormatted;

    public String getHolidayName() {
        return holidayName;
    }

    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }

    public List<String> getHolidayDate() {
        return holidayDate;
    }

    /**
     * Appends rather than replaces and creates the list on first use, so repeated calls build the
     * closure's dates in arrival order.
     */
    public void setHolidayDate(String holiday) {
        if (holidayDate == null) {
            holidayDate = new ArrayList<>();
        }
        holidayDate.add(holiday);
    }

    public String getFormattedDate() {
        DateFormat parser = dateParser;
        // the "smpl" catalog delivers dates in a long written form
        if (Constants.LIBRARY_ID.equals("smpl")) {
            parser = dateParserSMPL;
        }

        // Computed only once; later calls return the cached text even if more dates were appended
        // since.
        if (holidayDateFormatted == null) {
            StringBuilder allDates = new StringBuilder();
            try {
                // Only the first and last entries are read, and any dates between them are
                // ignored. If both ends print the same month and day, a single label is produced;
                // otherwise the result is "start - end".
                if (holidayDate.size() > 1) {
                    Date dateStart = parser.parse(holidayDate.get(0));
                    Date dateEnd = parser.parse(holidayDate.get(holidayDate.size() - 1));
                    String startDate = dateFormatter.format(dateStart);
                    String endDate = dateFormatter.format(dateEnd);
                    if (startDate.equals(endDate)) {
                        allDates.append(startDate);
                    } else {
                        allDates.append(startDate).append(" - ").append(endDate);
                    }
                } else {
                    Date date = parser.parse(holidayDate.get(0));
                    allDates.append(dateFormatter.format(date));
                }
            } catch (Exception e) {
                LogUtils.d("holiday closure format error", e);
            }
            holidayDateFormatted = allDates.toString();
        }
        return holidayDateFormatted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BCBranchHolidayClosure that = (BCBranchHolidayClosure) o;

        // Dates are not compared, so two closures with the same name but different dates count as
        // equal.
        if (holidayName != null ? !holidayName.equals(that.holidayName) : that.holidayName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return holidayName != null ? holidayName.hashCode() : 0;
    }
}
