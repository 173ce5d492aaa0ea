/*
 * Holds the result of one SubscriptionHttp request: the status code, the body text (null when
 * there was no entity) and every response header.
 */
package com.sollario.subscriptionservice.subscription.object;

import org.apache.http.Header;

public class SubscriptionResponse {

    public int mStatusCode;
    public String mContent;
    public Header[] mHeaders;

    @Override
    public String toString() {
        return "StatusCode: "+ Integer.toString(mStatusCode)+"Content: "+mContent+
                "Headers: "+mHeaders+ super.toString();
    }
}
