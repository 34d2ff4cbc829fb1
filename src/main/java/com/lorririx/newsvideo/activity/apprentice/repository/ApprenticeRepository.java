/*
 * Contract for loading the apprentice ranking: a url and parameters go in, and the parsed response
 * or an error comes back through the callback.
 */
package com.lorririx.newsvideo.activity.apprentice.repository;

import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse;
import com.lorririx.newsvideo.common.callback.RequestCallback;

import java.util.HashMap;

public interface ApprenticeRepository {

  void fetchApprentices(String url, HashMap<String, String> params,
      RequestCallback<ApprenticeResponse> callback);

}
