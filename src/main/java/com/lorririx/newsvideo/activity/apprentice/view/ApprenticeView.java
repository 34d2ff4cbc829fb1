/*
 * Screen contract for receiving either the parsed ranking or an error message.
 */
package com.lorririx.newsvideo.activity.apprentice.view;

import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse;

public interface ApprenticeView {

  void showApprentices(ApprenticeResponse response);

  void showLoadError(String errMsg);
}
