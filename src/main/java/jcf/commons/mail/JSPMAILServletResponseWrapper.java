/*
 * Diverts the character output of a wrapped response into memory, so an included page's text can
 * be read back afterwards.
 */
package jcf.commons.mail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class JSPMAILServletResponseWrapper extends HttpServletResponseWrapper {

    private StringWriter _stringWriter = new StringWriter();

    private PrintWriter _printWriter = new PrintWriter(_stringWriter);


    public JSPMAILServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }


    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Only the writer is buffered, so byte output is refused instead of going to the client.
        throw new IOException("getOutputStream() unsupported");
    }

    @Override
    public PrintWriter getWriter() {
        return _printWriter;
    }

    /**
     * Gives the writer's live buffer itself.
     */
    public StringBuffer getStringBuffer() {
        return _stringWriter.getBuffer();
    }

}
