package com.selsanex.manager;

/**
 * Search refinements.
 */
public class RefineManager {

    /**
     * A filter added to a catalog URL as /ApplyFilter/{fieldId}/{filterValue}.
     */
    public static class RefineFilter {
        public String fieldId;
        public String filterValue;

        public RefineFilter(String fieldId, String filterValue) {
            this.fieldId = fieldId;
            this.filterValue = filterValue;
        }
    }
}
