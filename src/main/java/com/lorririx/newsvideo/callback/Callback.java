/*
 * Generic callback: one result delivery, plus a completion signal.
 */
package com.lorririx.newsvideo.callback;

public interface Callback<T> {

  void onSuccess(T result);

  void onComplete();

}
