package com.lorririx.newsvideo.dialog.active.view;

/**
 * The pages that show an activity banner.
 */
public final class ActiveConstants {

    public enum ActivePageType {
        PAGE_TASK, PAGE_MINE, PAGE_PRENTICE
    }

    /**
     * The page ids the server knows the pages by (pageid).
     */
    public enum ActivePageId {
        /**
         * The server's pageid strings. They are in the same order as ActivePageType, but the two
         * enums are not linked.
         */
        PAGE_TASK_ID("1"), PAGE_MINE_ID("2"), PAGE_PRENTICE_ID("3");

        public final String id;

        ActivePageId(String id) {
            this.id = id;
        }
    }
}
