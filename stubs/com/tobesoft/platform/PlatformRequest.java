/*
 * Stand-in for MiPlatform's server library (com.tobesoft.platform), which no registry serves: it
 * reads the XML that jcf.web.ux.miplatform.MiResponse writes. Built with the tests, not packaged.
 */
package com.tobesoft.platform;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import com.tobesoft.platform.data.PlatformData;

public class PlatformRequest {

	private HttpServletRequest request;

	private String charset;

	private PlatformData platformData;

	public PlatformRequest(HttpServletRequest request, String charset) {
		this.request = request;
		this.charset = charset;
	}

	/**
	 * Parses the request body, decoded in the charset given, whatever its XML declaration says.
	 */
	public void receiveData() throws IOException {
		try {
			platformData = new PlatformData(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new InputStreamReader(request.getInputStream(), charset)))
					.getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot parse the MiPlatform request: " + e.getMessage(), e);
		}
	}

	public PlatformData getPlatformData() {
		return platformData;
	}
}
