/*
 * Screen callbacks for SDK setup: three config strings on success, or an error code from
 * registration or config.
 */
package app.mvp.contract;

import app.mvp.BaseView;

public interface SdkInitView extends BaseView {
    void showCurrencyName(String currencyName);

    void showCustomerServiceUrl(String customerServiceUrl);

    void showUserAgreementUrl(String userAgreementUrl);

    void showRegisterError(int code);

    void showConfigError(int code);
}
