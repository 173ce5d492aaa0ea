/*
 * Builds the POST request for SubscriptionHttp, taking the body from three sources in a fixed
 * order: form fields, then a JSON object, then XML text. Only the first source that is present is
 * sent, and with none set the POST has no body. Any exception while building returns null, which
 * the base task reports as cancelled.
 */
package com.sollario.subscriptionservice.subscription.component.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubscriptionPoster extends  SubscriptionHttp {

  public HashMap<String,String> mFormContent;
  public JSONObject mJObject;
  public String mXmlContent;

  protected HttpUriRequest getUriRequest() {

      HttpPost httppost = null;
      try {
          // Create a new HttpPost object

          httppost = new HttpPost(super.mUrl);
          // Set the desired Accept header for Json response
          httppost.setHeader("Accept", "application/json");
          // An empty map counts as absent, so an empty form falls through to the JSON check. Form
          // bodies always use the fixed urlencoded type and ignore mCustomContentType.
          if (mFormContent != null && mFormContent.size() > 0) {
              httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
              ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
              Set<Map.Entry<String, String>> set = mFormContent.entrySet();
              for (Map.Entry<String, String> entry : set) {
                  postParameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
              }

              postParameters.trimToSize();

              // Keys and values are form-encoded as UTF-8. For example, the entry a -> "x y" is
              // sent as a=x+y.
              httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));

          } else if (mJObject != null) {

              // For JSON, mCustomContentType takes precedence over the default application/json.
              if(!TextUtils.isEmpty(super.mCustomContentType)) {
                  httppost.setHeader("Content-type", super.mCustomContentType);
              } else {
                  httppost.setHeader("Content-type", "application/json");
              }

              httppost.setEntity(new StringEntity(mJObject.toString(), "UTF-8"));
          } else if(!TextUtils.isEmpty(mXmlContent)){
              // Unlike the form and JSON bodies, no charset is passed here, so the entity uses
              // StringEntity's default. The content type is set on the entity, not as a request
              // header.
              StringEntity entity = new StringEntity(mXmlContent);
              entity.setContentType("text/xml");
              httppost.setEntity(entity);
          }


      } catch (Exception ex) {
          ex.printStackTrace();
          httppost = null;
      }

      return httppost;
  }
}
