/*
 * Stand-in for the result type of the in-app billing sample helper (billing is a host service
 * that no registry serves): a response code and a message.
 */
package com.example.android.trivialdrivesample.util;

/**
 * Outcome of a billing call; response 0 is success.
 */
public final class IabResult {

	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int ITEM_ALREADY_OWNED = 7;
	static final int ITEM_NOT_OWNED = 8;

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
