package jcf.commons.mail;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.ui.velocity.VelocityEngineUtils;

/**
 * Sends plain, Velocity-template, JSP-rendered and file-attachment mail through the configured
 * JavaMailSender.
 */
public class Mailer {
	
    /**
     * Logger for this class
     */
	private Log log = LogFactory.getLog(Mailer.class);

	private VelocityEngine velocityEngine;

    private JavaMailSender mailSender;
    
    private SimpleMailMessage message;
    
    private String mailFrom;

    private String mailTo;
    
    private String mailCharset = "EUC-KR";

    private HttpServlet servlet;
    
    private HttpServletRequest request;

    private HttpServletResponse response;

	/**
	 * @return the mailCharset
	 */
	public String getMailCharset() {
		return mailCharset;
	}

	/**
	 * @param mailCharset the mailCharset to set
	 */
	public void setMailCharset(String mailCharset) {
		this.mailCharset = mailCharset;
	}

	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * @return the response
	 */
	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * @return the servlet
	 */
	public HttpServlet getServlet() {
		return servlet;
	}

	/**
	 * @param servlet the servlet to set
	 */
	public void setServlet(HttpServlet servlet) {
		this.servlet = servlet;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public JavaMailSender getMailSender() {
		return mailSender;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public SimpleMailMessage getMessage() {
		return message;
	}

	public void setMessage(SimpleMailMessage message) {
		this.message = message;
	}

	public VelocityEngine getVelocityEngine() {
		return velocityEngine;
	}

	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

    
    public void sendMail(String toEmail, String title, String content) {
        // Copies the configured template message, so defaults such as the sender come from it and
        // the shared template is left unchanged.
        SimpleMailMessage message = new SimpleMailMessage(this.message);
        message.setTo(toEmail);
        message.setSubject(title);
        message.setText(content);
        sendMail(message);
    }
    
    public void sendMail(String fromEmail, String toEmail, String title, String content) {
        SimpleMailMessage message = new SimpleMailMessage(this.message);
        message.setTo(toEmail);
        message.setFrom(fromEmail);
        message.setSubject(title);
        message.setText(content);
        sendMail(message);
    }
    
    public void sendMail(String fromEmail, String[] toEmail, String title, String content) {
        SimpleMailMessage message = new SimpleMailMessage(this.message);
        message.setTo(toEmail);
        message.setFrom(fromEmail);
        message.setSubject(title);
        message.setText(content);
        sendMail(message);
    }
    
    /**
     * Rethrows Spring's mail failures as this package's MailException.
     */
    public void sendMail(SimpleMailMessage message) {
    	try {
    		mailSender.send(message);
		} catch (org.springframework.mail.MailException ex) {
			throw new MailException("Sending a mail is failed!", ex);
		}
    }
    

    /**
     * Single-recipient form that wraps the address in a one-element array.
     */
    public void sendTemplateMail(String from, String to, String subject, HashMap params, String template){
    	sendTemplateMail(from, new String[] { to }, subject, params, template);
    }
    public void sendTemplateMail(String from, String[] tos, String subject, HashMap params, String template){
    	String text;
		try {
			text = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, template, params);
		} catch (VelocityException ex) {
			throw new MailException("Sending a mail is failed!", ex);
		}
		
		// Parses every address before anything is sent, so one malformed address stops the whole
		// mail.
		final InternetAddress[] toAddressArray = new InternetAddress[tos.length];
		try {
			for (int i = 0; i < tos.length; i++) {
				toAddressArray[i] = new InternetAddress(tos[i]);
			}
		} catch (AddressException ex) {
			throw new MailException("Sending a mail is failed!", ex);
		}
    	
		MimeMessagePreparator preparator = new MimeMessagePreparator() {
			public void prepare(MimeMessage mimeMessage) throws MessagingException {
				mimeMessage.setRecipients(Message.RecipientType.TO, toAddressArray);
				mimeMessage.setFrom(new InternetAddress(from));
				mimeMessage.setSubject(subject);
				mimeMessage.setContent(text, "text/html;charset=" + mailCharset);
			}
		};
		this.mailSender.send(preparator);
    }

	/**
	 * Sends an HTML e-mail, using embedded resources given by absolute URIs.
	 * 
	 * @param toEmail
	 *            recipient e-mail address
	 * @param title
	 *            e-mail subject
	 * @param URI
	 *            relative URI of a JSP page on the current server
	 */
	public void sendJSPMail(String fromEmail, String toEmail, String title, String URI) {
		try {
			// Stringbuffer result from JSP Servlet
			StringBuffer body = invoke(URI);
			List resources = tidyHTML(body);

			// [multipart/related] -+- content
			// +- [multipart/alternative] --- html
			// +- resource
			// \- ...

			String html = body.toString();
			// The body forms multipart/related. Its first part is treated as the root, so it must
			// hold the HTML and must be added before the image parts.
			MimeMultipart content = new MimeMultipart("related");

			// Root part
			MimeBodyPart contentPart = new MimeBodyPart();
			content.addBodyPart(contentPart);
			MimeMultipart contentAlternative = new MimeMultipart("alternative");
			contentPart.setContent(contentAlternative);

			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setContent(html, "text/html;charset=" + this.mailCharset);
			contentAlternative.addBodyPart(textPart);

			// Image resources
			Iterator iter = resources.iterator();
			// The images follow the root and are matched through the cid: references that tidyHTML
			// wrote into the HTML.
			while (iter.hasNext()) {
				content.addBodyPart((MimeBodyPart) iter.next());
			}

			MimeMessagePreparator preparator = new MimeMessagePreparator() {
				public void prepare(MimeMessage mimeMsg) throws MessagingException {
					mimeMsg.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
					mimeMsg.setFrom(new InternetAddress(fromEmail));
					mimeMsg.setSubject(title);
					mimeMsg.setContent(content);
				}
			};

			mailSender.send(preparator);
		} catch (org.springframework.mail.MailException ex) {
			throw new MailException("Sending a mail is failed!", ex);
		} catch (IOException ex) {
			throw new MailException("Sending a mail is failed!", ex);
		} catch (ServletException ex) {
			throw new MailException("Sending a mail is failed!", ex);
		} catch (MessagingException ex) {
			throw new MailException("Sending a mail is failed!", ex);
		}
	}

	/**
	 * Replaces image URIs in HTML with "cid:" references. Accumulates image
	 * resources in a List, which you typically add to a MimeMultipart.
	 * 
	 * @param data
	 *            <code>StringBuffer</code> After operation, this will contain
	 *            "cid:" references instead of the image URIs.
	 * @return the embedded resources (<code>List&lt;MimeBodyPart></code>)
	 * @throws ServletException
	 *             - Invalid URI
	 * @throws IOException
	 * @throws MessagingException
	 */
	private List tidyHTML(StringBuffer data) throws IOException, ServletException, MessagingException {
		// Rewrites the buffer in place: each src="..." value becomes a cid: reference, and the
		// image behind it becomes an attachment.
		List attachments = new ArrayList();
		String elemStart = "src=\"";
		String context = this.request.getContextPath();
		String str = data.toString();
		data.setLength(0); // empty

		int start = 0; // From whence the HTML is copied
		int end = 0; // Where the URI begins
		// indexOf returns -1 when there are no more matches, which makes end 4, one less than the
		// marker length of 5, and ends the loop. A match at 10 gives end 15, the first character
		// of the URI.
		while ((end = str.indexOf(elemStart, start) + elemStart.length()) >= elemStart.length()) {
			data.append(str.substring(start, end));
			// Ids count up by attachment, e.g. Resource.0@host and then Resource.1@host, so each
			// image in one message gets its own id.
			String id = "Resource." + attachments.size() + "@" + this.request.getServerName();
			data.append("cid:").append(id);

			// Without a closing quote, the URI runs to the end of the text.
			start = str.indexOf('\"', end);
			if (start < 0) {
				start = str.length(); // EOF
			}
			String filename = str.substring(end, start);
			// The URI must start with the context path, because it is looked up inside this web
			// application after that path is removed.
			if (!filename.startsWith(context)) {
				throw new ServletException("Image URI is not absolute: " + filename);
			}
			final String localname = filename.substring(context.length());

			URL url = this.servlet.getServletContext().getResource(localname);
			if (url == null) {
				throw new ServletException("Error attaching image URI: " + filename);
			}
			MimeBodyPart attachment = new MimeBodyPart();
			// Takes the MIME type from the file name, because the resource URL may not report a
			// useful one.
			attachment.setDataHandler(new DataHandler(url) {
				public String getContentType() {
					return URLConnection.getFileNameMap().getContentTypeFor(filename);
				}
			});
			// Angle brackets are part of the Content-ID syntax. The cid: reference uses the bare
			// id.
			attachment.setHeader("Content-ID", '<' + id + '>');
			attachments.add(attachment);
		}
		// Copies the text after the last URI. If there was no src attribute, this is the whole
		// original text.
		data.append(str.substring(start));
		return attachments;
	}

	/**
	 * Obtains the Subject and compacts white space.
	 * 
	 * @param data
	 *            <code>StringBuffer</code> After operation, this will contain
	 *            the text body, without a Subject: line, and with white space
	 *            trimmed.
	 * @return the "Subject:" line, with the "Subject: " prefix removed
	 * @throws ServletException
	 *             - No Subject: line was present
	 */
	private String tidyText(StringBuffer data) throws ServletException {
		String subject = null;

		// Rewrite as StringBuffer on completion
		String bodyText = data.toString();
		data.setLength(0);

		// Trim white space and canonicalise line breaks
		boolean space = true;
		for (int pos = 0, end = bodyText.length(); pos < end;) {
			int begin = pos++;
			char ch = bodyText.charAt(begin);
			boolean blank = Character.isWhitespace(ch);
			// 'pos' now indexes the next character, if any
			while (pos < end && ch != '\n' && ch != '\r') {
				ch = bodyText.charAt(pos++);
				blank = blank && Character.isWhitespace(ch);
			}
			// 'pos' either indexes end, or points to the end of a line
			if (!blank && subject == null) { // Possible 'Subject: '
				subject = bodyText.substring(begin, pos);
			} else if (!blank) {
				if (space && data.length() > 0) {
					data.append('\n');
				}
				data.append(bodyText, begin, pos - 1).append('\n');
			}
			if (ch == '\r' && pos < end && bodyText.charAt(pos) == '\n') {
				++pos; // Treat '\r\n' as '\n'
			}
			space = blank;
		}

		if (subject != null && subject.startsWith("Subject:")) {
			return subject.substring("Subject:".length()).trim();
		}
		throw new ServletException("E-mail contains no subject line: " + subject);
	}

	/**
	 * Invokes a JSP page and returns its output in a <code>StringBuffer</code>.
	 * 
	 * @param URI
	 *            The JSP page to invoke in-process, within the same servlet
	 *            context
	 * @return a <code>StringBuffer</code> containing the JSP page output
	 */
	private StringBuffer invoke(String URI) throws IOException, ServletException {
		// Includes the JSP in-process, using the current request and a wrapped response, so
		// nothing is written to the client.
		RequestDispatcher dispatcher = this.servlet.getServletContext().getRequestDispatcher(URI);
		JSPMAILServletResponseWrapper wrapper = new JSPMAILServletResponseWrapper(this.response);
		dispatcher.include(this.request, wrapper);
		return wrapper.getStringBuffer();
	}
	
	public void sendMailWithAttachments(String fromEmail, String toEmail, String title, String content, File[] attachments) throws MessagingException, UnsupportedEncodingException {

		MimeMessage message = mailSender.createMimeMessage();

		// The true flag makes a multipart message, which adding attachments requires.
		MimeMessageHelper helper = new MimeMessageHelper(message, true);

		helper.setTo(toEmail);
		helper.setFrom(fromEmail);
		helper.setSubject(title);
		helper.setText(content);

		if (attachments.length > 0) {
			for (int i = 0; i < attachments.length; i++) {
				FileSystemResource file = new FileSystemResource(attachments[i]);
				helper.addAttachment(new String(attachments[i].getName().getBytes(), "8859_1"), file);
			}
		}

		mailSender.send(message);
	}
}
