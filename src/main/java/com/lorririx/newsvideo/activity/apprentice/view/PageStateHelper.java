/*
 * Maps page counters to a load state: page 1 is first_in, one past lastIndex is pull_down, one
 * before nextIndex is push_up, and anything else is null.
 */
package com.lorririx.newsvideo.activity.apprentice.view;

public final class PageStateHelper
{
    public static String resolvePageState(int currentIndex, int lastIndex, int nextIndex) {
        String state = null;
        if (currentIndex == 1) {
            state = "first_in";
        } else if (currentIndex == lastIndex + 1) {
            state = "pull_down";
        } else if (currentIndex == nextIndex - 1) {
            state = "push_up";
        }
        return state;
    }
}
