/*
 * Sends HTTP GET, POST, PUT and DELETE requests through a new Apache DefaultHttpClient per call
 * and returns the body as a string or an open stream. Each verb method builds a request, with a
 * query string for GET or a JSON body from setupPayload, and passes it to loadUrlAsString or
 * loadUrlAsStream. Both call loadUrl and turn any non-2xx status into an HttpException. loadUrl
 * applies timeouts and a fixed set of headers, including a device id kept in static state that
 * setDeviceId must fill before requests for the header to carry a value.
 */
package se.valronix.rest.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpUtil {

    /**
     * Sent unchanged as the X-Client-Version header on every request built by loadUrl.
     */
    public static final String CLIENT_VERSION_FROM_BUILD = "$Rev: 1555 $";

    private static final String DEVICE_ID = "X-Device-Id";

    private static final Logger logger = LoggerFactory
            .getLogger(HttpUtil.class);

    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Added only when a DELETE with parameters is sent as a POST, naming the intended method.
     */
    private static final String METHOD_OVERRIDE = "X-HTTP-Method-Override";
    private static final String OS_VERSION = "X-Os-Version";
    private static final String OS_TYPE = "X-Os-Type";
    private static final String ORIGINATOR_TYPE = "X-Originator-Type";
    private static final String CLIENT_VERSION = "X-Client-Version";

    /**
     * Both timeouts are in milliseconds: 4 s to open a connection and 15 s (SOCKET_TIMEOUT) of
     * waiting for data.
     */
    private static final int CONNECTION_TIMEOUT = 4000;
    /**
     * Shared by all requests and null until setDeviceId runs.
     */
    private static String DEVICE_ID_FROM_DEVICE;
    private static final int SOCKET_TIMEOUT = 15000;

    /**
     * Builds "?name=value&name=value" from the list, e.g. [a=1, b=2] gives "?a=1&b=2"; a null or
     * empty list gives "". Each element is cast to BasicNameValuePair, so other NameValuePair
     * types throw ClassCastException.
     */
    public static String encodeUrl(List<NameValuePair> parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < parameters.size(); i++) {
            BasicNameValuePair nvp = (BasicNameValuePair) parameters.get(i);
            if (first) {
                first = false;
                result.append("?");
            } else {

                result.append("&");
            }
            result.append(nvp.getName() + "=" + nvp.getValue());
        }
        return result.toString();
    }

    public static String get(final String strURL, String authenticationPair)
            throws ClientProtocolException, IOException {
        logger.info("get() " + strURL);
        HttpUriRequest httpMethod = new HttpGet(strURL);
        return loadUrlAsString(strURL, httpMethod, authenticationPair);

    }

    public static InputStream getAsStream(final String strURL,
            String authenticationPair) throws ClientProtocolException,
            IOException {
        logger.info("getAsStream() " + strURL);
        HttpUriRequest httpMethod = new HttpGet(strURL);
        return loadUrlAsStream(strURL, httpMethod, authenticationPair);

    }

    /**
     * The encoded parameters are appended directly, so strURL should not already contain a query
     * string.
     */
    public static String get(final String strURL,
            List<NameValuePair> parameters, String authenticationPair)
            throws ClientProtocolException, IOException {

        final String strURLFull = strURL + encodeUrl(parameters);

        logger.info("get() " + strURLFull);
        HttpUriRequest httpMethod = new HttpGet(strURLFull);
        return loadUrlAsString(strURLFull, httpMethod, authenticationPair);

    }

    public static InputStream getAsStream(final String strURL,
            List<NameValuePair> parameters, String authenticationPair)
            throws ClientProtocolException, IOException {

        final String strURLFull = strURL + encodeUrl(parameters);

        logger.info("get() " + strURLFull);
        HttpUriRequest httpMethod = new HttpGet(strURLFull);
        return loadUrlAsStream(strURLFull, httpMethod, authenticationPair);

    }

    /**
     * The JSON body comes from setupPayload; a null or empty list sends a POST without a body.
     */
    public static String post(final String strURL,
            List<NameValuePair> parameters, String authenticationPair)
            throws JSONException, ClientProtocolException, IOException {
        logger.info("post() " + strURL);

        HttpUriRequest httpMethod = setupPayload(parameters, new HttpPost(
                strURL));

        return loadUrlAsString(strURL, httpMethod, authenticationPair);

    }

    public static String delete(final String strURL,
            List<NameValuePair> parameters, String authenticationPair)
            throws JSONException, ClientProtocolException, IOException {
        logger.info("delete() " + strURL);

        HttpUriRequest httpMethod;
        // A plain DELETE carries no body here, so requests with parameters go out as a POST with
        // the override header and the parameters as JSON.
        if (parameters != null && parameters.size() > 0) {
            logger.info("Request contains parameters, changing DELETE method to POST.");
            httpMethod = setupPayload(parameters, new HttpPost(strURL));
            httpMethod.addHeader(METHOD_OVERRIDE, Method.DELETE.toString());
        } else {
            httpMethod = new HttpDelete(strURL);

        }
        return loadUrlAsString(strURL, httpMethod, authenticationPair);

    }

    /**
     * Same payload rules as post, sent with the PUT method.
     */
    public static String put(final String strURL,
            List<NameValuePair> parameters, String authenticationPair)
            throws JSONException, ClientProtocolException, IOException {
        logger.info("Request: " + strURL);
        HttpUriRequest httpMethod = setupPayload(parameters, new HttpPut(
                strURL));

        return loadUrlAsString(strURL, httpMethod, authenticationPair);
    }

    /**
     * The whole body is read before the status is checked so the HttpException can carry it as its
     * message; with no entity the message, or the success result, is null.
     */
    public static String loadUrlAsString(final String strURL,
            HttpUriRequest httpMethod, String authenticationPair)
            throws ClientProtocolException, IOException {
        String result = null;

        HttpResponse response = loadUrl(strURL, httpMethod, authenticationPair);

        int statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            result = read(entity.getContent());

        }
        if (!isOk(statusCode)) {
            logger.error(result);
            throw new HttpException(result, statusCode);
        }

        logger.info("Response: " + result);
        return result;
    }

    /**
     * On success the stream is returned unread and the caller must close it. On a non-2xx status
     * the body, if any, is read and closed before throwing.
     */
    public static InputStream loadUrlAsStream(final String strURL,
            HttpUriRequest httpMethod, String authenticationPair)
            throws ClientProtocolException, IOException {
        InputStream result = null;

        HttpResponse response = loadUrl(strURL, httpMethod, authenticationPair);
        
        int statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // Left unread here; with no entity a successful call returns null.
            result = entity.getContent();

        }
        if (!isOk(statusCode)) {

            String errorBody = result != null ? read(result) : null;
            logger.error(errorBody);
            throw new HttpException(errorBody, statusCode);
        }

        return result;
    }

    /**
     * Returns the raw response without checking its status, leaving status handling to
     * loadUrlAsString and loadUrlAsStream.
     */
    public static HttpResponse loadUrl(final String strURL,
            HttpUriRequest httpMethod, String authenticationPair)
            throws ClientProtocolException, IOException {
        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters,
                CONNECTION_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds,
        // which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        final DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        // Disables the Expect: 100-continue handshake, so the body is sent right away without
        // waiting for an interim response.
        HttpProtocolParams.setUseExpectContinue(httpParameters, false);
        httpClient.setParams(httpParameters);

        // The value is used verbatim after "Basic ", so it must already be the Base64 form of the
        // credentials that the Basic scheme expects.
        if (authenticationPair != null) {
            httpMethod.addHeader("Authorization", "Basic "
                    + authenticationPair);
        }
        // setHeader replaces any existing header with the same name, while the Authorization
        // header above is added.
        httpMethod.setHeader(ORIGINATOR_TYPE, "app");
        httpMethod.setHeader(OS_TYPE, "Android");
        // Sends the Android API level as a decimal string.
        httpMethod.setHeader(OS_VERSION, "" + Build.VERSION.SDK_INT);

        // Set on every request, including GETs and DELETEs that carry no body.
        httpMethod.setHeader(CONTENT_TYPE, "application/json; charset=UTF-8");
        // The value is null if setDeviceId was never called.
        httpMethod.setHeader(DEVICE_ID, DEVICE_ID_FROM_DEVICE);

        httpMethod.setHeader(CLIENT_VERSION, CLIENT_VERSION_FROM_BUILD);

        return httpClient.execute(httpMethod);
    }

    /**
     * Accepts 200 through 299 inclusive; every other status makes callers throw HttpException.
     */
    private static boolean isOk(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Builds one JSON object from the parameters: ListNameValuePair values become JSON arrays,
     * values starting with "{" become nested objects and the rest stay strings. For example,
     * [a="1", b="{\"c\":2}"] gives {"a":"1","b":{"c":2}}. A value that starts with "{" but is not
     * valid JSON throws JSONException.
     */
    private static HttpUriRequest setupPayload(List<NameValuePair> parameters,
            HttpEntityEnclosingRequestBase httpMethod) throws JSONException,
            UnsupportedEncodingException {
        if (parameters != null && parameters.size() > 0) {
            JSONObject result = new JSONObject();
            for (NameValuePair nvp : parameters) {
                if (nvp instanceof ListNameValuePair) {
                    result.put(nvp.getName(), new JSONArray(nvp.getValue()));
                } else {
                    Object value = nvp.getValue();
                    // An unnamed non-JSON value falls through and is stored under the key "".
                    if ("".equals(nvp.getName())) {
                        // An unnamed JSON value replaces the whole payload.
                        if (isJson(nvp.getValue())) {
                            // Entries added before this point are discarded, while later ones are
                            // put onto the new object.
                            result = new JSONObject(nvp.getValue());
                            continue;
                        }
                    }

                    if (isJson(nvp.getValue())) {
                        value = new JSONObject(nvp.getValue());
                    }
                    result.put(nvp.getName(), value);
                }
            }
            // Runs only for a non-empty list, so an empty or null list leaves the request with no
            // entity.
            StringEntity se = new StringEntity(result.toString(), "UTF-8");
            se.setContentType("application/json; charset=UTF-8");
            se.setContentEncoding("utf-8");
            logger.info("Payload:" + result.toString());

            httpMethod.setEntity(se);
        }

        return httpMethod;
    }

    /**
     * Checks only the first character, so leading whitespace means not JSON, and a null value
     * throws NullPointerException.
     */
    private static boolean isJson(String value) {
        return value.startsWith("{");
    }

    /**
     * Lines are joined without separators, so line breaks in the body are lost; decoding uses the
     * platform default charset, and the stream is closed afterwards.
     */
    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Stored statically and sent as X-Device-Id on every later request.
     */
    public static void setDeviceId(String deviceId) {

        DEVICE_ID_FROM_DEVICE = deviceId;
    }

    /**
     * Constant names double as header values, e.g. DELETE.toString() gives "DELETE".
     */
    public static enum Method {

        POST,

        GET,

        PUT,

        DELETE
    }

}
