package app.mvp;

/**
 * What every screen that a presenter reports to can show.
 */
public interface BaseView {
    void showNetErrDialog();
}
