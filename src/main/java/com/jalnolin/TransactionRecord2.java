/*
 * Serializable holder for one transaction's date, amount, type, balance, reference and name, all
 * kept as strings with plain getters and setters. The fields are public too, so they can be read
 * or set directly; with no constructor defined, a new record starts with every field null.
 */
package com.jalnolin;

import java.io.Serializable;

public class TransactionRecord2 implements Serializable {
    
    public String date;
    public String amount;
    public String type;
    public String balance;
    public String reference;
    public String name;
    
    public String getReference() {
        return reference;
    }
    
    public String getBalance() {
        return balance;
    }
    
    public String getDate() {
        return date;
    }
    
    public String getAmount() {
        return amount;
    }
    
    public String getType() {
        return type;
    }
    
    public String getName() {
        return name;
    }

    public  void setReference(String reference) {
        this.reference = reference;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }


}
