package com.ixrotro.reader.base;

/**
 * Base of every presenter: holds the view it drives. attachView stores the view and detachView
 * drops it; the presenter builds its own model objects.
 *
 * @param <V> the screen contract this presenter talks to
 */
public abstract class BasePresenter<V extends BaseView> {

    /**
     * Null before attachView and after detachView. Subclasses read it directly and may also
     * clear it themselves, so check it before use in late callbacks.
     */
    protected V mView;

    public void attachView(V view) {
        // Replaces any earlier view without detaching it.
        this.mView = view;
    }

    /**
     * Safe to call more than once, e.g. again after the screen's super.onDestroy().
     */
    public void detachView() {
        // Only the reference is dropped; work already started can still call back.
        this.mView = null;
    }

}
