/*
 * Holds a URI string and a list of name-value parameters, stored by reference as given and
 * returned unchanged by the two getters.
 */
package se.valronix.rest.util;

import java.util.List;

import org.apache.http.NameValuePair;

public class ForEach {

    private String mUri;
    private List<NameValuePair> mParameters;

    public ForEach(String uri, List<NameValuePair> params) {    
        mUri = uri;
        mParameters = params;
    }
    
    public List<NameValuePair> getParameters() {
        return mParameters;
    }
    
    public String getUri() {
        return mUri;
    }

}
