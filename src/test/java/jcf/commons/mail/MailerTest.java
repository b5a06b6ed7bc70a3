/*
 * Sends mail through a Mailer to a Wiser SMTP server started on a free port and checks the
 * messages the server receives. Before each test the server is started and bound to the loopback
 * address, and a JavaMailSender is pointed at it. The Mailer is given that sender, a template
 * message holding the default From address, UTF-8 as the mail charset and a Velocity engine that
 * loads templates from the classpath. The server is stopped after each test. The tests cover
 * plain, template, attachment and JSP-rendered mail, and the exceptions failures turn into.
 */
package jcf.commons.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.apache.velocity.app.VelocityEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.subethamail.wiser.Wiser;

public class MailerTest {

	private Wiser wiser = new Wiser();

	private JavaMailSenderImpl mailSender = new JavaMailSenderImpl();

	private Mailer mailer = new Mailer();

	/**
	 * Binding to port 0 lets the system pick a free port; the socket is closed and its number is
	 * kept for the server.
	 */
	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	@Before
	public void startServer() throws Exception {
		wiser.setPort(freePort());
		wiser.getServer().setBindAddress(InetAddress.getLoopbackAddress());
		wiser.start();
		mailSender.setHost("localhost");
		mailSender.setPort(wiser.getServer().getPort());
		SimpleMailMessage template = new SimpleMailMessage();
		// Sends that name no sender are expected to use this From, which the envelope sender of
		// the first message checks.
		template.setFrom("shop@localhost");
		mailer.setMailSender(mailSender);
		mailer.setMessage(template);
		mailer.setMailCharset("UTF-8");
		Properties properties = new Properties();
		properties.setProperty("resource.loader", "class");
		properties.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		mailer.setVelocityEngine(new VelocityEngine(properties));
	}

	@After
	public void stopServer() {
		wiser.stop();
	}

	/**
	 * The index-th message the server received, in arrival order, parsed as MIME.
	 */
	private MimeMessage received(int index) throws Exception {
		return wiser.getMessages().get(index).getMimeMessage();
	}

	@Test
	public void sendMailInItsFourForms() throws Exception {
		// Wiser keeps one message per envelope recipient, so the send to two addresses counts
		// twice: five in all, with index 3 for di and index 4 for the SimpleMailMessage.
		mailer.sendMail("ann@localhost", "Order", "shipped");
		mailer.sendMail("sales@localhost", "bob@localhost", "Offer", "new");
		mailer.sendMail("sales@localhost", new String[] { "cy@localhost", "di@localhost" }, "News", "read");
		SimpleMailMessage message = new SimpleMailMessage();
		message.setFrom("admin@localhost");
		message.setTo("ed@localhost");
		message.setSubject("Hi");
		message.setText("plain");
		mailer.sendMail(message);

		assertEquals(5, wiser.getMessages().size());
		assertEquals("shop@localhost", wiser.getMessages().get(0).getEnvelopeSender());
		assertEquals("ann@localhost", wiser.getMessages().get(0).getEnvelopeReceiver());
		// Trimmed because line endings can be added around the text on its way through SMTP.
		assertEquals("shipped", ((String) received(0).getContent()).trim());
		assertEquals("sales@localhost", wiser.getMessages().get(1).getEnvelopeSender());
		assertEquals("di@localhost", wiser.getMessages().get(3).getEnvelopeReceiver());
		assertEquals("Hi", received(4).getSubject());
	}

	@Test
	public void templateMailMergesTheParams() throws Exception {
		HashMap params = new HashMap();
		params.put("name", "Ann");
		params.put("order", "A-1");
		// The engine reads greeting.vm from the classpath; with name Ann and order A-1 the merged
		// body is expected to be the sentence checked below.
		mailer.sendTemplateMail("shop@localhost", "ann@localhost", "Ready", params, "jcf/commons/mail/greeting.vm");

		assertEquals("Ready", received(0).getSubject());
		assertEquals("Hello Ann, your order A-1 is ready.", ((String) received(0).getContent()).trim());
	}

	@Test
	public void filesAreAttached() throws Exception {
		File file = File.createTempFile("invoice", ".txt");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("total 10");
		writer.close();
		mailer.sendMailWithAttachments("shop@localhost", "ann@localhost", "Invoice", "attached", new File[] { file });

		// The mail comes back as multipart with the attachment as the second part, named after the
		// file and holding its text.
		Multipart parts = (Multipart) received(0).getContent();
		BodyPart attachment = parts.getBodyPart(1);
		assertEquals(file.getName(), attachment.getFileName());
		assertEquals("total 10", attachment.getContent());
	}

	@Test
	public void jspMailEmbedsTheImagesOfTheIncludedPage() throws Exception {
		// Instead of running a JSP, the dispatcher writes the path it was asked for and an image
		// tag under the context path /shop, so the test knows the exact HTML the Mailer gets from
		// the include.
		MockServletContext servletContext = new MockServletContext("jcf/commons/mail/webapp") {
			public RequestDispatcher getRequestDispatcher(final String path) {
				return new RequestDispatcher() {
					public void forward(ServletRequest request, ServletResponse response) {
					}

					public void include(ServletRequest request, ServletResponse response) throws IOException {
						response.getWriter().print("<p>" + path + "</p><img src=\"/shop/images/logo.gif\">");
					}
				};
			}
		};
		// An empty servlet whose only job is to give the Mailer a servlet config and through it
		// the servlet context.
		HttpServlet servlet = new HttpServlet() {
		};
		servlet.init(new MockServletConfig(servletContext));
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setContextPath("/shop");
		mailer.setServlet(servlet);
		mailer.setRequest(request);
		mailer.setResponse(new MockHttpServletResponse());

		// Expected result: a related multipart whose first part holds an alternative part with the
		// HTML, the image src turned into a cid reference, and a second part with the matching
		// Content-ID and a GIF content type.
		mailer.sendJSPMail("shop@localhost", "ann@localhost", "News", "/mail/news.jsp");

		Multipart related = (Multipart) received(0).getContent();
		Multipart alternative = (Multipart) related.getBodyPart(0).getContent();
		assertEquals("<p>/mail/news.jsp</p><img src=\"cid:Resource.0@localhost\">", alternative.getBodyPart(0).getContent());
		BodyPart image = related.getBodyPart(1);
		assertEquals("<Resource.0@localhost>", image.getHeader("Content-ID")[0]);
		assertTrue(image.getContentType(), image.getContentType().startsWith("image/gif"));
	}

	@Test
	public void failuresComeBackAsMailException() throws Exception {
		// An invalid recipient address must come back as a MailException caused by
		// AddressException.
		try {
			mailer.sendTemplateMail("shop@localhost", "not an address", "Ready", new HashMap(), "jcf/commons/mail/greeting.vm");
			fail();
		} catch (MailException e) {
			assertTrue(e.getCause() instanceof javax.mail.internet.AddressException);
		}
		// With the server stopped nothing accepts the connection, and the send must come back as a
		// MailException caused by Spring's MailSendException.
		wiser.stop();
		try {
			mailer.sendMail("ann@localhost", "Order", "shipped");
			fail();
		} catch (MailException e) {
			assertTrue(e.getCause() instanceof org.springframework.mail.MailSendException);
		}
	}
}
