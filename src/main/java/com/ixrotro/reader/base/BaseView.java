/*
 * Contract a screen implements so shared code can show loading, report errors and reach its
 * activity, root view and AutoDispose binding.
 */
package com.ixrotro.reader.base;

import android.app.Activity;
import android.view.ViewGroup;

import autodispose2.AutoDisposeConverter;

public interface BaseView {
    void showLoading();

    void hideLoading();

    void onError(String msg);

    Activity getActivity();

    ViewGroup getRootView();

    <T> AutoDisposeConverter<T> bindAutoDispose();

}
