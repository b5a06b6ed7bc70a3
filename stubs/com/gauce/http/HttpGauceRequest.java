/*
 * Stand-in for Gauce's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.gauce.http;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import com.gauce.io.GauceInputStream;

/**
 * A request from a Gauce client, whose body holds the datasets it sent.
 */
public class HttpGauceRequest extends HttpServletRequestWrapper {

	private GauceInputStream gauceInputStream;

	public HttpGauceRequest(HttpServletRequest request) {
		super(request);
	}

	/**
	 * Reads the body, in the request's character encoding or else UTF-8, on the first call.
	 */
	public GauceInputStream getGauceInputStream() throws IOException {
		if (gauceInputStream == null) {
			String encoding = getCharacterEncoding();
			gauceInputStream = new GauceInputStream(new InputStreamReader(getInputStream(),
					encoding == null ? "UTF-8" : encoding));
		}
		return gauceInputStream;
	}
}
