/*
 * Runs one HTTP request off the main thread and hands the outcome back to a listener. A subclass
 * supplies the request through getUriRequest. doInBackground builds a fresh client with a lenient
 * cookie policy, adds mCustomHeaders, and executes the request. It then reads the body, unzipping
 * gzip, and packs the status, headers and text into a SubscriptionResponse. onPostExecute calls
 * finished when there is a result, or cancelled when the background step returned null, and then
 * clears the listener. Callers set the public fields before execute(), because the background
 * thread reads them.
 */
package com.sollario.subscriptionservice.subscription.component.http;

import android.os.AsyncTask;

import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class SubscriptionHttp extends AsyncTask<Void, Integer, SubscriptionResponse> {

    /**
     * Both callbacks run from onPostExecute, on the main thread. finished always gets a non-null
     * response. cancelled means no response was built, either because the request was null or
     * because an exception was thrown anywhere in doInBackground.
     */
    public interface HttpResponseListener {
        void finished(SubscriptionResponse response);
        void cancelled();
    }

    protected DefaultHttpClient mHttpClient;
    public String mUrl;
    public String mCustomContentType;
    /**
     * These headers are added with addHeader after the subclass builds the request, so they are
     * appended rather than replacing headers set there. An Accept entry here therefore produces a
     * second Accept header.
     */
    public HashMap<String,String> mCustomHeaders;
    public HttpResponseListener mListener;

    @Override
    protected SubscriptionResponse doInBackground(Void... params) {

        try {

            // A new client is made on every run because the finally block below shuts down its
            // connection manager. getResponse depends on mHttpClient having been set here.
            initHttpClient();

            HttpUriRequest request = getUriRequest();
              if(request != null) {

                  if(mCustomHeaders != null && mCustomHeaders.size() > 0 ) {
                      Set<Map.Entry<String, String>> set = mCustomHeaders.entrySet();
                      for (Map.Entry<String, String> entry : set) {
                          request.addHeader(entry.getKey(), entry.getValue());
                      }
                  }

                  // An error status such as 404 does not throw here. It returns normally and ends
                  // up in mStatusCode, so receivers have to check the code themselves.
                  HttpResponse response = getResponse(request);

                  SubscriptionResponse serviceResponse = new SubscriptionResponse();


                  // When there is no entity, mContent stays null, but the headers and status code
                  // are still filled in.
                  if (response.getEntity() != null) {
                      Header header = response.getEntity().getContentEncoding();
                      // Content-Encoding is matched without regard to case, so "GZIP" also takes
                      // this path. Any other encoding, or none, is read by EntityUtils using the
                      // charset the entity declares.
                      if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                          // Read stream from gzip compression response
                          InputStream is = response.getEntity().getContent();
                          if (is != null) {
                              try (GZIPInputStream gis = new GZIPInputStream(is)) {
                                  int length = 0;
                                  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                  byte[] chunk = new byte[1024];
                                  // Loops until read returns -1 at the end of the stream. The bytes
                                  // are decoded once at the end, so no character is split between reads.
                                  while ((length = gis.read(chunk, 0, 1024)) >= 0) {
                                      buffer.write(chunk, 0, length);
                                  }
                                  // The unzipped bytes are always decoded as UTF-8, whatever
                                  // charset the server names.
                                  serviceResponse.mContent = buffer.toString("UTF-8");
                              }
                          }
                      } else {
                          serviceResponse.mContent = EntityUtils.toString(response.getEntity());
                      }

                  }

                  serviceResponse.mHeaders = response.getAllHeaders();
                  serviceResponse.mStatusCode = response.getStatusLine().getStatusCode();

                  return serviceResponse;
              }

        } catch(Exception ex) {
            // Any exception, from building the client to reading the body, lands here. The method
            // then falls through to return null, which onPostExecute reports as cancelled.
            ex.printStackTrace();
        } finally {
            // The response is read in full by now, so the client's connections can be released.
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }

        // Reached when getUriRequest returned null or an exception was caught.
        return null;
    }

    /**
     * This method is protected, so a subclass can override how the request is sent. It relies on
     * initHttpClient having already set mHttpClient.
     */
    protected HttpResponse getResponse(HttpUriRequest request) throws IOException {
        return mHttpClient.execute(request);
    }



    protected void initHttpClient() {

        try {
            // Register a cookie policy that accepts server cookies without validating them
            final CookieSpecFactory csf = new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    // The spec still parses Set-Cookie headers by browser-compatible rules. Only
                    // the validate step, which would reject a cookie whose domain or path does not
                    // match the origin, is emptied.
                    return new BrowserCompatSpec() {
                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // Accept every cookie without validation
                        }
                    };
                }
            };

            // Prepare one Http Client instance for one time
            mHttpClient = new DefaultHttpClient() {
                @Override
                protected CookieSpecRegistry createCookieSpecRegistry() {
                    CookieSpecRegistry registry = super.createCookieSpecRegistry();
                    try {
                        // This name has to match the cookie-policy parameter set below. That
                        // parameter is what makes the client use this spec for every cookie it
                        // handles.
                        registry.register("custom_validate", csf);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    return registry;
                }
            };
            mHttpClient.getParams().setParameter("http.protocol.cookie-policy",
                    "custom_validate");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract HttpUriRequest getUriRequest();

    @Override
    protected void onPostExecute(SubscriptionResponse result){
        super.onPostExecute(result);

        try {

            // A response with an error status still counts as a result and goes to finished. Only
            // a null result goes to cancelled.
            if (result != null ) {

                if(mListener != null) {
                    mListener.finished(result);
                }

            } else {
                if(mListener != null) {
                    mListener.cancelled();
                }
            }

            // The listener is cleared after one callback, so the finished task keeps no reference
            // to its caller.
            mListener = null;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
