/*
 * Offers in-app purchases. onActivityCreated reads the "singleedition" edition and builds one
 * button per configured subscription product, plus one for the edition itself when single
 * purchases are on. A tap passes the product id and a subscription flag to
 * PaymentsHelper.purchase. Success runs purchaseCompleted, which starts a Payments service login
 * with no listener, refreshes editions and closes the screen with RESULT_OK if attached. Failure
 * shows the store's message or a fallback. Subclasses swap only the layout.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

/**
 * In-app purchase: one button per subscription product, plus the edition itself ("singleedition")
 * when editions are sold singly. A purchase the store confirms closes the screen with RESULT_OK.
 */
public class Fragment_SubscriptionPurchase extends Fragment_MustacheBasic {

    /**
     * When this is non-null and single purchases are enabled, a button for this edition is added.
     */
    protected EditionStub mEdition;
    /**
     * May be null if the layout lacks the container. In that case addProductButton adds nothing.
     */
    protected ViewGroup mProducts;
    protected TextView mMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mProducts = (ViewGroup) rootView.findViewById(R.id.subscriptionsPurchase_products);
            mMessage = (TextView) rootView.findViewById(R.id.subscriptionsPurchase_message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getArguments() != null) {
                mEdition = getArguments().getParcelable("singleedition");
            }
            showProducts();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showProducts() {
        final PaymentsHelper paymentsHelper = mMustacheApplication.mPaymentsHelper;
        // The no-products text shows when there is no helper, no unlock config, or no subscription
        // products and no edition to sell singly. For example, an empty product list with
        // mSinglePurchase true but no edition shows it.
        if (paymentsHelper == null || paymentsHelper.mProductsUnlock == null
                || (paymentsHelper.mProductsUnlock.mProducts.isEmpty() && !(paymentsHelper.mProductsUnlock.mSinglePurchase && mEdition != null))) {
            showMessage(mMustacheApplication.getTranslatedString(R.string.subs_purchase_noProducts));
            return;
        }
        for (final String product : paymentsHelper.mProductsUnlock.mProducts) {
            // The label is the translated subscribe text, a space, and the raw product id.
            addProductButton(mMustacheApplication.getTranslatedString(R.string.subs_purchase_subscribe) + " " + product, product, true);
        }
        if (paymentsHelper.mProductsUnlock.mSinglePurchase && mEdition != null) {
            // The edition's product id is its guid in lower case, sold as a non-subscription.
            addProductButton(mMustacheApplication.getTranslatedString(R.string.subs_purchase_edition), mEdition.mEditionGuid.toLowerCase(), false);
        }
    }

    protected void addProductButton(String label, final String productId, final boolean isSubscription) {
        if (mProducts == null) {
            return;
        }
        // Buttons are built in code and take the default button style.
        final Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchase(productId, isSubscription);
            }
        });
        mProducts.addView(button);
    }

    protected void purchase(String productId, boolean isSubscription) {
        // mPaymentsHelper was checked for null in showProducts before any button existed, so every
        // call made from a button finds it set.
        mMustacheApplication.mPaymentsHelper.purchase(getActivity(), productId, isSubscription, new PaymentsHelper.Listener_Purchase() {
            @Override
            public void purchased(String productId) {
                purchaseCompleted();
            }

            @Override
            public void failed(String message) {
                // A null message from the store falls back to the translated not-completed text.
                showMessage(message != null ? message : mMustacheApplication.getTranslatedString(R.string.subs_purchase_notCompleted));
            }
        });
    }

    /** Asks the store again, so the Payments login follows the purchase, then closes. */
    protected void purchaseCompleted() {
        try {
            final SubscriptionService payments = mMustacheApplication.mSubscriptionsHelper == null ? null
                    : mMustacheApplication.mSubscriptionsHelper.mServices.get(SubscriptionsHelper.KEY_PAYMENTS);
            if (payments != null) {
                // No listener is passed, so the login's outcome is not handled here.
                payments.login((Listeners.Listener_SubscriptionLogin) null);
            }
            mMustacheApplication.updateEditionsForLoginChanged();
            // A detached fragment refreshes editions but does not close the screen.
            if (isAdded()) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showMessage(String message) {
        if (mMessage != null) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.subs_purchase;
    }
}
