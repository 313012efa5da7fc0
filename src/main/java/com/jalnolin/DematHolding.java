package com.jalnolin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One security held in a demat account, as parsed by Gson from the getDematHoldDetails reply.
 */
public class DematHolding implements Serializable {
    @SerializedName("ISIN_NAME")
    public String isinName;
    @SerializedName("ISIN_NUMBER")
    public String isinNumber;
    @SerializedName("QUANTITY")
    public String quantity;
    @SerializedName("AMOUNT")
    public String amount;

    public String getIsinName() {
        return isinName;
    }

    public String getIsinNumber() {
        return isinNumber;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return amount;
    }
}
