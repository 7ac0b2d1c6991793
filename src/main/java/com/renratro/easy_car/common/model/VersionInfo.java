/*
 * A plain holder that CommonNewVersionParser fills from a reply's versionCode, versionName,
 * description and downloadUrl, and NewVersionDialog reads. Fields stay 0 or null until they are
 * set.
 */
package com.renratro.easy_car.common.model;

/**
 * A version of the app offered by the server.
 */
public class VersionInfo {

	/**
	 * NewVersionDialog does not use it; it shows only the name, the notes and the address.
	 */
	private int versionCode;

	private String versionName;

	/** the release notes */
	private String description;

	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
