package com.jalnolin;

/**
 * A bank that takes transfers to a mobile number: its name (the label shown), NBIN code, IFSC and
 * active flag, as the bank list reply gives them.
 */
public class BankItem {
    public String label;
    public String code;
    public String ifsc;
    public String active;

    public BankItem(String label, String code, String ifsc, String active) {
        this.label = label;
        this.code = code;
        this.ifsc = ifsc;
        this.active = active;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }
}
