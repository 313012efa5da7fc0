package com.jalnolin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The getDematHoldDetails reply as parsed by Gson: the demat account number and its holdings.
 */
public class DematHoldingsResponse implements Serializable {
    @SerializedName("ACCOUNT_NUMBER")
    public String accountNumber;
    @SerializedName("HOLDINGS")
    public List<DematHolding> holdings;

    public String getAccountNumber() {
        return accountNumber;
    }

    public List<DematHolding> getHoldings() {
        return holdings;
    }
}
