package com.jalnolin;

/** One repeatable recent transfer of the home screen (getHomeRepeatTxn / the home settings). */
public class RecentItem {
    public String benCode = "";
    public String benName = "";
    public String benAccount = "";
    public String remarks = "";
    public String type = "";
    public String serviceCode = "";
    public String initiatedOn = "";
    public String ifsc = "";

    public String getBenCode() { return benCode; }
    public void setBenCode(String benCode) { this.benCode = benCode; }
    public String getBenName() { return benName; }
    public void setBenName(String benName) { this.benName = benName; }
    public String getBenAccount() { return benAccount; }
    public void setBenAccount(String benAccount) { this.benAccount = benAccount; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getServiceCode() { return serviceCode; }
    public void setServiceCode(String serviceCode) { this.serviceCode = serviceCode; }
    public String getInitiatedOn() { return initiatedOn; }
    public void setInitiatedOn(String initiatedOn) { this.initiatedOn = initiatedOn; }
    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }
}
