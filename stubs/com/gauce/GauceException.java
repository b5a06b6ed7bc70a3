/*
 * Stand-in for Gauce's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.gauce;

/**
 * An error reported to the Gauce client.
 */
public class GauceException extends Exception {

	private String detailCode;

	private String errorCode;

	public GauceException(String detailCode, String errorCode, String message) {
		super(message);
		this.detailCode = detailCode;
		this.errorCode = errorCode;
	}

	public String getDetailCode() {
		return detailCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
