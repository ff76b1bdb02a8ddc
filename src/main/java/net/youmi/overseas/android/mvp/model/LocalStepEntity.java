/*
 * Gson model with four text settings: a customer service URL, a user agreement URL, and two
 * currency names. Each field is filled from the JSON key named in its SerializedName annotation. A
 * key that is absent from the JSON leaves its field null, so callers should check for null or
 * empty before using a value.
 */
package net.youmi.overseas.android.mvp.model;

import com.google.gson.annotations.SerializedName;

public class LocalStepEntity {

    @SerializedName("customer_service_url")
    private String customerServiceUrl;

    @SerializedName("user_agreement_url")
    private String userAgreementUrl;

    @SerializedName("currency_name")
    private String currencyName;

    /**
     * Kept apart from currencyName; nothing here derives one name from the other.
     */
    @SerializedName("currency_name_single")
    private String currencyNameSingle;


    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyNameSingle() {
        return currencyNameSingle;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setCurrencyNameSingle(String currencyNameSingle) {
        this.currencyNameSingle = currencyNameSingle;
    }
}
