/*
 * Stand-in for the purchase record of the in-app billing sample helper (billing is a host
 * service that no registry serves).
 */
package com.example.android.trivialdrivesample.util;

/**
 * One paid product, owned until it is consumed.
 */
public final class Purchase {

	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase(sku:" + sku + ", payload:" + developerPayload + ")";
	}
}
