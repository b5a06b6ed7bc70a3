/*
 * Unchecked exception thrown by the request and response helpers here, carrying a message, a
 * cause, or both.
 */
package jcf.web.ux.trustform;

public class TrustIntegrationException extends RuntimeException{


    public TrustIntegrationException( Throwable cause ) {
           super( cause );
    }


    public TrustIntegrationException( String message, Throwable cause )
    {
           super( message, cause );
    }


    public TrustIntegrationException( String message ) {
           super( message );
    }
}
