package com.garleno.android;

/**
 * Stand-in for the payment screen of a billing service, which is not rebuilt here. It takes no
 * payment and reports nothing as paid; only DSRApplication.redirectIfLoggedOut names it.
 */
public class StripePaymentActivity extends AbstractDSRActivity {
}
