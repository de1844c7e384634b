/*
 * Base activity that the app's screens extend. onCreate sets the layout the subclass returns, then
 * binds its annotated views. onStart asks the subclass for a listener and notifies it when one is
 * returned. The remaining methods start another screen or the remove-ads purchase.
 */
package com.lorronia.stickermaker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import stubs.BillingService;

import com.lorronia.stickermaker.callbacks.OnActionListener;
import com.lorronia.stickermaker.datalayers.storage.AppPref;

/**
 * Base of every activity: sets the layout the subclass names, binds its views and reports the
 * start to the subclass's callback.
 */
public abstract class ConsentAdActivity extends AppCompatActivity {

    /**
     * Both context fields hold this same activity from onCreate onward; before onCreate runs they
     * are null.
     */
    protected Context activeContext;
    protected Context context;

    protected abstract Integer getLayoutResId();

    protected abstract OnActionListener getConsentCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeContext = this;
        context = this;
        // setContentView has to come before ButterKnife.bind, because the binding looks its views
        // up in the content just set; a required view missing from the layout makes bind throw.
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        OnActionListener callback = getConsentCallback();
        // Subclasses may return null, as both subclasses here do, and then nothing is notified.
        if (callback != null) {
            callback.markActivityStarted();
        }
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * The key is set only when the billing service reports the purchase as paid.
     */
    public void launchRemoveAdsPurchase() {
        // The flag is only ever written as true here; a purchase that does not go through leaves
        // the stored value as it was.
        if (BillingService.purchase(this, BillingService.REMOVE_ADS)) {
            AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
        }
    }
}
