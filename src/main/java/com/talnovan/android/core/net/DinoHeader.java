/*
 * Holds locale, currency and device fields for a request and renders them as one compact string
 * through toString. Each setter stores its value unchanged, except the device setter, which strips
 * hyphens first. The class is Serializable, so a whole header can be passed between components.
 */
package com.talnovan.android.core.net;

import com.jalviren.androidutils.StringUtils;

import java.io.Serializable;

public class DinoHeader implements Serializable {

	private String language;
	private String country;
	private String currency;
	private String currencySymbol;
	private String device;
	private String deviceId;
	private String emailEncrypted;

	public String getCountry() {
		return country;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getDevice() {
		return device;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getEmailEncrypted() {
		return emailEncrypted;
	}

	public String getLanguage() {
		return language;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public void setDevice(String device) {
		// Removes every hyphen, so "ab-12-cd" is stored as "ab12cd". A null argument throws
		// NullPointerException here.
		this.device = device.replace("-", "");
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEmailEncrypted(String emailEncrypted) {
		this.emailEncrypted = emailEncrypted;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Example: language en, country US, currency USD, device ab12 and deviceId 7 give
		// "en_US@currency=USD,device=ab12@7". Any unset field prints as "null".
		buffer.append(this.language).append("_").append(this.country).append("@")
		.append("currency=").append(this.currency).append(",")
		.append("device=").append(this.device).append("@").append(this.deviceId);
		// The encrypted email is added only when it is non-empty, so a null or "" email leaves
		// nothing after the device id.
		if(!StringUtils.isEmpty(this.emailEncrypted)){
			buffer.append(",").append(this.emailEncrypted);
		}
		return buffer.toString();
	}

}
