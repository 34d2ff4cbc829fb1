package com.lorririx.newsvideo.activity.apprentice.view;

import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse;

/**
 * Callbacks that deliver an apprentice page load, or its error, to the view.
 */
public interface ApprenticeView
{
    void showApprentices(ApprenticeResponse apprentice);

    void showLoadError(String errStr);
}
