package com.lorririx.newsvideo.dialog.active.view;

import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;

/**
 * A page that asked for its activity banner.
 */
public interface ActiveFragmentListener {
    /**
     * @param activeBean the page's banner, or null when it has none
     */
    void requestActiveSuccess(ActiveBean activeBean);
}
