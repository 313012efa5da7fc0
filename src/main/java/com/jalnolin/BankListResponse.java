package com.jalnolin;

import org.json.simple.JSONArray;

/**
 * The bank list (BLIST) and state list (SLIST) of a bank list reply, kept as the reply gave them.
 */
public class BankListResponse {
    public JSONArray bankList;
    public JSONArray stateList;

    public JSONArray getBankList() {
        return bankList;
    }

    public void setBankList(JSONArray bankList) {
        this.bankList = bankList;
    }

    public JSONArray getStateList() {
        return stateList;
    }

    public void setStateList(JSONArray stateList) {
        this.stateList = stateList;
    }
}
