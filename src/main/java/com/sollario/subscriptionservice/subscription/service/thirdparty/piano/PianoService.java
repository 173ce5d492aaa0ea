/*
 * Connects Piano to the shared OAuth service. The constructor passes everything to OauthService
 * unchanged, and getOauthHandler creates a new PianoOauthHandler bound to mContext on each call.
 * That handler supplies the Piano-specific URLs, request fields and response parsing.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.piano;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthHandler;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthService;

public class PianoService extends OauthService {

    public PianoService(Context context, AppConfig_SubscriptionModule module, Listeners.Listener_Services serviceListener) {
        super(context, module, serviceListener);
    }

    @Override
    protected OauthHandler getOauthHandler() {
        return new PianoOauthHandler(mContext);
    }
}
