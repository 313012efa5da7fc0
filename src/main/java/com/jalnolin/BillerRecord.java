/*
 * Mutable holder for one biller record. All of its values are kept as unparsed Strings and can be
 * reached both as public fields and through getters and setters.
 */
package com.jalnolin;

public class BillerRecord {
	
	public String code;
	public String date;
	public String type;
	/**
	 * Amount is stored as text; nothing here checks its format.
	 */
	public String amount;
	public String time;
	public String status;
	public String user;
	public String name;
	/**
	 * reference has a setter but no getter, so reading it means using the public field directly.
	 */
	public String reference;

	public String getDate() {
		return date;
	}

	public String getAmount() {
		return amount;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getUser() {
		return user;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
}
