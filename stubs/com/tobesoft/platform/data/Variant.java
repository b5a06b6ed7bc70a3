/*
 * Stand-in for MiPlatform's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.tobesoft.platform.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * One value as sent: DATE text is yyyyMMdd and BLOB text is base64. Empty text reads as null for
 * both.
 */
public class Variant {

	private String text;

	public Variant(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}

	public String toString() {
		return text;
	}

	public Date getDate() {
		if (text.trim().length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(text.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a yyyyMMdd date: " + text);
		}
	}

	public byte[] getBinary() {
		return text.trim().length() == 0 ? null : Base64.getMimeDecoder().decode(text);
	}
}
