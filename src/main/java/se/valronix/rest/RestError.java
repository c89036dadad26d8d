/*
 * Unchecked exception that ties a failed REST request to its service. It holds either an HTTP
 * status code or the underlying cause, and toString appends the cause's stack trace. The typed
 * constructors all store the cause the same way, and Java picks one by the argument's static type.
 */
package se.valronix.rest;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class RestError extends RuntimeException {

	// ****************************** FIELDS ***********************************
	
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 except when the error is built from a status code.
	 */
	private int statusCode = -1;
	
	private final Throwable exception;
	
	private final IRestService service;
	
	// ****************************** CONSTRUCTORS *****************************
	
	public RestError(IOException e, IRestService service) {
		super(e.getMessage());
		exception = e;
		this.service = service;
	}

	public RestError(UnsupportedEncodingException e, IRestService service) {
		super(e.getMessage());
		exception = e;
		this.service = service;
	}

	/**
	 * Used for HTTP status failures; there is no cause, so toString adds no trace.
	 */
	public RestError(String message, IRestService service, int statusCode) {
		super(message);
		this.service = service;
		this.statusCode = statusCode;
		this.exception = null;
	}

	public RestError(Throwable t, IRestService service) {
		// getMessage may return null, in which case this exception has no message.
		super(t.getMessage());
		exception = t;
		this.service = service;
	}

	public RestError(SocketTimeoutException e, IRestService service) {
		super(e.getMessage());
		exception = e;
		this.service = service;
	}

	public RestError(ClientProtocolException e, IRestService service) {
		super(e.getMessage());
		exception = e;
		this.service = service;
	}

	public RestError(JSONException e, IRestService service) {
		super(e.getMessage());
		exception = e;
		this.service = service;
	}

	// ****************************** PUBLIC METHODS ***************************
	
	public static String getStackTrace(final Throwable throwable) {
	     final StringWriter sw = new StringWriter();
	     final PrintWriter pw = new PrintWriter(sw, true);
	     // printStackTrace writes the full trace, including causes, into the StringWriter through
	     // the auto-flushing PrintWriter.
	     throwable.printStackTrace(pw);
	     return sw.toString();
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		
		if(exception != null) {
			// The trace is appended directly after super.toString, with no separator.
			result += getStackTrace(exception);
		}
		
		return result;
	}
	
}
