/*
 * Requests the activation popup for one page and passes the parsed bean to the attached view.
 * loadActive builds a parameter map from the page id plus the common parameters added by
 * CommonParams. It hands the map to the ActiveModelImpl created in the constructor.
 */
package com.lorririx.newsvideo.dialog.active.presenter;

import android.content.Context;

import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.dialog.active.model.ActiveModel;
import com.lorririx.newsvideo.dialog.active.model.ActiveModelImpl;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;
import com.lorririx.newsvideo.dialog.active.view.ActiveFragmentListener;

import java.util.HashMap;

public final class ActivePresenter {

    ActiveFragmentListener view;
    private ActiveModel model;

    public ActivePresenter(ActiveFragmentListener view) {
        this.view = view;
        model = new ActiveModelImpl();
    }

	/**
	 * Does nothing when context is null. Failures are ignored, and a null bean from the model is
	 * still passed to requestActiveSuccess, so the view must accept null.
	 */
	public final void loadActive(Context context, String pageId) {
		if (context != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pageid", pageId);
			CommonParams.append(context, map);
			RequestCallback<ActiveBean> requestCallback = new RequestCallback<ActiveBean>() {

				@Override
                public void onSuccess(ActiveBean obj) {
                    view.requestActiveSuccess(obj);
                }

				@Override
                public void onFailure(String error) {

                }
			};
			model.requestActive("http://api.newsapp.example/normal/activity", map, requestCallback);
		}
	}
}
