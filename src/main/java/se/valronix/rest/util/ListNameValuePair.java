package se.valronix.rest.util;

import org.apache.http.message.BasicNameValuePair;

/**
 * A parameter whose value is a JSON array text, e.g. "[1,2,3]"; HttpUtil sends it as an array.
 */
public class ListNameValuePair extends BasicNameValuePair {

	private static final long serialVersionUID = 1L;

	public ListNameValuePair(String name, String value) {
		super(name, value);
	}
}
