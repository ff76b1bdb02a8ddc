package app.mvp.contract;

/**
 * SDK start: register the device, then load the config.
 */
public interface PresenterContract {
    void release();

    void loadConfig();

    void register();
}
