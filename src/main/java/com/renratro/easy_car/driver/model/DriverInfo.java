/*
 * Holds a driver's profile as ResponseParser builds it from a login reply. Every field except the
 * head-portrait URL is set by the constructor. headUrl and the working flag are the only values
 * that can change later, through their setters.
 */
package com.renratro.easy_car.driver.model;

public class DriverInfo {
	private String id;
	private String name;
	private String phoneNumber;
	private String idCardNumber;
	private String bankAccount;
	private String headUrl;
	private int driverAge;
	private boolean isDiscard;
	private boolean isWorking;
	private boolean isDriving;

	/**
	 * Argument order matches ResponseParser.parseDriverInfo, where the String fields after id are
	 * easy to swap. headUrl stays null until setHeadUrl is called.
	 */
	public DriverInfo(String id, String name, String phoneNumber,
			String idCardNumber, String bankAccount, int driverAge,
			boolean isDiscard, boolean isWorking, boolean isDriving) {
		super();
		this.id = id;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.idCardNumber = idCardNumber;
		this.bankAccount = bankAccount;
		this.driverAge = driverAge;
		this.isDiscard = isDiscard;
		this.isWorking = isWorking;
		this.isDriving = isDriving;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/**
	 * Changes the ready state in place, while the other flags keep the values the login reply gave
	 * them.
	 */
	public void setWorking(boolean isWorking) {
		this.isWorking = isWorking;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getIdCardNumber() {
		return idCardNumber;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public int getDriverAge() {
		return driverAge;
	}

	public boolean isDiscard() {
		return isDiscard;
	}

	public boolean isWorking() {
		return isWorking;
	}

	public boolean isDriving() {
		return isDriving;
	}

	/**
	 * Lists every field except headUrl.
	 */
	@Override
	public String toString() {
		return "DriverInfo [id=" + id + ", name=" + name + ", phoneNumber="
				+ phoneNumber + ", idCardNumber=" + idCardNumber
				+ ", bankAccount=" + bankAccount + ", driverAge=" + driverAge
				+ ", isDiscard=" + isDiscard + ", isWorking=" + isWorking
				+ ", isDriving=" + isDriving + "]";
	}

}
