package com.renratro.easy_car.driver.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Driver registration data carried between screens as a Parcelable. The constructor sets only the
 * phone number, both passwords and the auth code; everything else comes through setters.
 */
public class RegisterInfo implements Parcelable {

	/**
	 * Reads in the same order writeToParcel writes: name first, then phone number, password,
	 * repeated password, id card number and auth code, then the four remaining values.
	 */
	public static final Parcelable.Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {

		@Override
		public RegisterInfo[] newArray(int size) {
			return new RegisterInfo[size];
		}

		@Override
		public RegisterInfo createFromParcel(Parcel source) {
			String name = source.readString();
			String phoneNumber = source.readString();
			String password = source.readString();
			String rePassword = source.readString();
			String idCardNumber = source.readString();
			String authCode = source.readString();
			String idCardImageUrl = source.readString();
			String driveCardImageUrl = source.readString();
			String bankAccount = source.readString();
			String headImageUrl = source.readString();
			// The constructor takes authCode fourth even though it was read sixth from the parcel.
			// The other six values are applied by setter, so the parcel order and the argument
			// order must be matched by name.
			RegisterInfo result = new RegisterInfo(phoneNumber, password, rePassword, authCode);
			result.setIdCardNumber(idCardNumber);
			result.setIdCardImageUrl(idCardImageUrl);
			result.setDriveCardImageUrl(driveCardImageUrl);
			result.setName(name);
			result.setBankAccount(bankAccount);
			result.setHeadImageUrl(headImageUrl);
			return result;
		}
	};

	/**
	 * 用户的真实姓名
	 */
	private String name;

	/**
	 * 用户名
	 */
	private String phoneNumber;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 确认密码
	 */
	private String rePassword;

	/**
	 * 身份证号码
	 */
	private String idCardNumber;

	/**
	 * 认证码
	 */
	private String authCode;

	/**
	 * 身份证照片fullUrl
	 */
	private String idCardImageUrl;

	/**
	 * 驾驶证FullUrl
	 */
	private String driveCardImageUrl;

	/**
	 * 银行帐号
	 */
	private String bankAccount;

	/**
	 * 头像
	 */
	private String headImageUrl;

	public RegisterInfo(String phoneNumber, String password,
			String rePassword, String authCode) {
		super();
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.rePassword = rePassword;
		this.authCode = authCode;
	}

	/**
	 * @return the headImageUrl
	 */
	public String getHeadImageUrl() {
		return headImageUrl;
	}

	/**
	 * @param headImageUrl the headImageUrl to set
	 */
	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	/**
	 * @return the bankAccount
	 */
	public String getBankAccount() {
		return bankAccount;
	}

	/**
	 * @param bankAccount the bankAccount to set
	 */
	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @param phoneNumber the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the rePassword
	 */
	public String getRePassword() {
		return rePassword;
	}

	/**
	 * @param rePassword the rePassword to set
	 */
	public void setRePassword(String rePassword) {
		this.rePassword = rePassword;
	}

	/**
	 * @return the idCardNumber
	 */
	public String getIdCardNumber() {
		return idCardNumber;
	}

	/**
	 * @param idCardNumber the idCardNumber to set
	 */
	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}

	/**
	 * @return the authCode
	 */
	public String getAuthCode() {
		return authCode;
	}

	/**
	 * @param authCode the authCode to set
	 */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * @return the idCardImageUrl
	 */
	public String getIdCardImageUrl() {
		return idCardImageUrl;
	}

	/**
	 * @param idCardImageUrl the idCardImageUrl to set
	 */
	public void setIdCardImageUrl(String idCardImageUrl) {
		this.idCardImageUrl = idCardImageUrl;
	}

	/**
	 * @return the driveCardImageUrl
	 */
	public String getDriveCardImageUrl() {
		return driveCardImageUrl;
	}

	/**
	 * @param driveCardImageUrl the driveCardImageUrl to set
	 */
	public void setDriveCardImageUrl(String driveCardImageUrl) {
		this.driveCardImageUrl = driveCardImageUrl;
	}

	@Override
	public String toString() {
		return "RegisterInfo [name=" + name + ", phoneNumber=" + phoneNumber
				+ ", password=" + password + ", rePassword=" + rePassword
				+ ", idCardNumber=" + idCardNumber + ", authCode=" + authCode
				+ ", idCardImageUrl=" + idCardImageUrl + ", driveCardImageUrl="
				+ driveCardImageUrl + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must stay identical to the read order in CREATOR. All ten fields are written, so
	 * a parcel round trip keeps every value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(phoneNumber);
		dest.writeString(password);
		dest.writeString(rePassword);
		dest.writeString(idCardNumber);
		dest.writeString(authCode);
		dest.writeString(idCardImageUrl);
		dest.writeString(driveCardImageUrl);
		dest.writeString(bankAccount);
		dest.writeString(headImageUrl);
	}
}
