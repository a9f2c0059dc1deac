/*
 * Value object pairing a shop id with that shop's fee, both held as strings. equals and hashCode
 * both use the two fields, so two instances match only when shop id and fee are both equal, with a
 * null field equal only to null.
 */
package com.jaldevex.shimujiajumenh.object;

import java.io.Serializable;

/**
 * 一个店铺的运费。店铺和运费都相同即相等。
 */
public class FeeObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shopId;
	private String fee;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FeeObject)) {
			return false;
		}
		FeeObject other = (FeeObject) o;
		return (shopId == null ? other.shopId == null : shopId.equals(other.shopId))
				&& (fee == null ? other.fee == null : fee.equals(other.fee));
	}

	@Override
	public int hashCode() {
		return (shopId == null ? 0 : shopId.hashCode()) * 31 + (fee == null ? 0 : fee.hashCode());
	}
}
