package com.ixrotro.reader.base;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import io.reactivex.rxjava3.subjects.CompletableSubject;

/**
 * Base of every MVP screen. The subclass creates its presenter in initView() and attaches
 * itself; this class never creates, detaches or clears mPresenter, because several screens still
 * use the presenter after super.onDestroy().
 *
 * @param <P> the presenter type
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements BaseView {

    protected P mPresenter;

    /**
     * Completes in onDestroy; streams bound with bindAutoDispose() are disposed then.
     */
    private final CompletableSubject mDestroyScope = CompletableSubject.create();

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onGetDisconnect() {

    }

    @Override
    public void onGetMobileConnect() {

    }

    @Override
    public void onGetWifiConnect() {

    }

    /**
     * 绑定生命周期，页面销毁时自动解除订阅
     */
    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Each call wraps the same subject. After onDestroy the scope is already complete, so a
        // new subscription is disposed at once.
        return AutoDispose.autoDisposable(mDestroyScope);
    }

    @Override
    protected void onDestroy() {
        // Completed before super.onDestroy so bound streams stop before the base class tears the
        // screen down.
        mDestroyScope.onComplete();
        super.onDestroy();
    }

}
