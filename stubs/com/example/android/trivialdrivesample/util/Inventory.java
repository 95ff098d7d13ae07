/*
 * Stand-in for the inventory of the in-app billing sample helper (billing is a host service
 * that no registry serves).
 */
package com.example.android.trivialdrivesample.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The purchases owned when the inventory was queried, by SKU.
 */
public final class Inventory {

	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> owned) {
		purchases = new LinkedHashMap<String, Purchase>(owned);
	}

	/**
	 * @return the owned purchase of sku, or null when it is not owned
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
