package com.ixrotro.reader.base;

import android.content.Intent;
import android.os.Bundle;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import io.reactivex.rxjava3.subjects.CompletableSubject;

/**
 * Base of every MVP fragment. The subclass creates its presenter in initView(); this class never
 * detaches or clears mPresenter, because some fragments still use it after super.onDestroy().
 *
 * @param <P> the presenter type
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment implements BaseView {

    protected P mPresenter;

    /**
     * Completes in onDestroy; streams bound with bindAutoDispose() are disposed then.
     */
    private final CompletableSubject mDestroyScope = CompletableSubject.create();

    /**
     * 绑定生命周期，页面销毁时自动解除订阅
     */
    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Each call wraps the same subject; after onDestroy a new subscription is disposed at
        // once.
        return AutoDispose.autoDisposable(mDestroyScope);
    }

    public void toNextActivity(Class cls) {
        // Call only while attached: a detached fragment has no activity to start from.
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * Same extra key as BaseActivity.toNextActivity: the target screens read
     * getBundleExtra("params_bundle").
     */
    public void toNextActivity(Class cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("params_bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Completed before super.onDestroy so bound streams stop first.
        mDestroyScope.onComplete();
        super.onDestroy();
    }

}
