/*
 * Mail failure error carrying a message and, optionally, the cause that triggered it.
 */
package jcf.commons.mail;

import jcf.exception.NestedRuntimeException;

public class MailException extends NestedRuntimeException {

    public MailException(String msg) {
        super(msg);
    }


    public MailException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
