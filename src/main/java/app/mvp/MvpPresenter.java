package app.mvp;

/**
 * Base of the presenters. The screen sets view before the first request, and release() clears it.
 */
public class MvpPresenter<V extends BaseView> {
    public V view;

    /**
     * Throws when no view is attached, so a caller never reads or casts a null view.
     */
    public void checkViewAttached() {
        if (view == null) {
            throw new IllegalStateException("No view is attached to " + getClass().getSimpleName());
        }
    }

    /**
     * Runs as each request starts. An earlier request is not cancelled: the init presenter keeps
     * all of its requests in one composite field, the others keep only the newest in their one
     * disposable field, and release() disposes what is kept.
     */
    public void cancelPending() {
    }
}
