/*
 * Holds the view that ApprenticeCallback reports to. It has no logic of its own.
 */
package com.lorririx.newsvideo.activity.apprentice.presenter;

import com.lorririx.newsvideo.activity.apprentice.view.ApprenticeView;

public final class ApprenticePresenter {

  ApprenticeView view;

  public ApprenticePresenter(ApprenticeView view) {
    this.view = view;
  }
}
