/*
 * Unchecked exception carrying an HTTP status code; HttpUtil throws it with the response body as
 * message for non-2xx responses.
 */
package se.valronix.rest.util;

public class HttpException extends RuntimeException{
    
    private static final long serialVersionUID = 1L;

    private int statusCode = -1;
    
    public HttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
