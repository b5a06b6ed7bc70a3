/*
 * Stand-in for Gauce's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.gauce.http;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import com.gauce.GauceException;
import com.gauce.io.GauceOutputStream;

/**
 * A response to a Gauce client, written through its GauceOutputStream.
 */
public class HttpGauceResponse extends HttpServletResponseWrapper {

	private GauceOutputStream gauceOutputStream;

	public HttpGauceResponse(HttpServletResponse response) {
		super(response);
	}

	public GauceOutputStream getGauceOutputStream() throws IOException {
		if (gauceOutputStream == null) {
			setContentType("text/plain; charset=UTF-8");
			gauceOutputStream = new GauceOutputStream(getWriter());
		}
		return gauceOutputStream;
	}

	public void addMessage(String message) {
		addLine(new String[] { "MESSAGE", message });
	}

	public void addException(GauceException exception) {
		addLine(new String[] { "EXCEPTION", exception.getDetailCode(), exception.getErrorCode(),
				exception.getMessage() });
	}

	private void addLine(String[] fields) {
		try {
			getGauceOutputStream().addLine(fields);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write the Gauce response.", e);
		}
	}
}
