/*
 * Turns request outcomes into calls on the presenter's view. A success hands the response to
 * showApprentices. Failure, error and network error all go to showLoadError. The error and
 * network-error paths run the base class behaviour first.
 */
package com.lorririx.newsvideo.activity.apprentice.presenter;

import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse;
import com.lorririx.newsvideo.common.callback.RequestCallback;

public final class ApprenticeCallback extends RequestCallback<ApprenticeResponse> {

  /**
   * Reads presenter.view directly through package access.
   */
  final ApprenticePresenter presenter;

  public ApprenticeCallback(ApprenticePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onSuccess(ApprenticeResponse response) {
    presenter.view.showApprentices(response);
  }

  @Override
  public final void onFailure(String errMsg) {
    presenter.view.showLoadError(errMsg);
  }

  @Override
  public final void onError(String msg) {
    super.onError(msg);
    presenter.view.showLoadError(msg);
  }

  @Override
  public final void onNetworkError(String msg) {
    super.onNetworkError(msg);
    presenter.view.showLoadError(msg);
  }
}
