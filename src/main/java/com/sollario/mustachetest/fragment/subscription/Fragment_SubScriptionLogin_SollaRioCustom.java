package com.sollario.mustachetest.fragment.subscription;

import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;

/**
 * The login form of the SollaRio subscriber service; logged in, it also says whether the account
 * has early access to editions.
 */
public class Fragment_SubScriptionLogin_SollaRioCustom extends Fragment_SubscriptionLogin {

    @Override
    protected SubscriptionService getLoginService() {
        return sollarioService(mMustacheApplication);
    }

    /** The SollaRio service, or null without subscriptions. */
    static SubscriptionService sollarioService(MustacheApplication application) {
        return application.mSubscriptionsHelper == null ? null : application.mSubscriptionsHelper.mServices.get(SubscriptionsHelper.KEY_SOLLARIO);
    }

    @Override
    protected void applyLogOutStyle() {
        super.applyLogOutStyle();
        showAccess(mStatus, getLoginService());
    }

    /** Adds the early-access state to the status line. */
    static void showAccess(TextView status, SubscriptionService service) {
        if (status != null && service instanceof SollaRioService && ((SollaRioService) service).earlyAccess == SollaRioService.LoginState.EARLY) {
            final MustacheApplication application = MustacheApplication.getInstance();
            status.setText(application.getTranslatedString(R.string.subs_login_loggedIn) + "\n"
                    + application.getTranslatedString(R.string.subs_login_earlyAccess));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.subs_login_sollario;
    }
}
