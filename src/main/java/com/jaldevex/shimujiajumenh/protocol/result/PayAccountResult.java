/*
 * Carries a merchant's payment account read from one reply object: partner id, account and a pair
 * of key strings. Each missing key becomes an empty string, so when no account exists callers see
 * empty values, not null.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import org.json.JSONObject;

/**
 * 商家的支付宝账户（GetPayAccount 的应答）。没有账户时各项为空。
 */
public class PayAccountResult {
	private String partnerId;
	private String account;
	private String businessPublicKey;
	private String businessPrivateKey;

	public PayAccountResult(JSONObject obj) {
		partnerId = obj.optString("partner", "");
		account = obj.optString("account", "");
		businessPublicKey = obj.optString("publicKey", "");
		businessPrivateKey = obj.optString("privateKey", "");
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getAccount() {
		return account;
	}

	public String getBusinessPublicKey() {
		return businessPublicKey;
	}

	public String getBusinessPrivateKey() {
		return businessPrivateKey;
	}
}
