// Stand-in for com.android.vending.billing.utils.IabResult, the in-app billing helper classes
// (IabHelper family) that no registry serves; billing is an outside service that can't be had
// here.
package com.android.vending.billing.utils;

/** The outcome of a billing operation: a response code and a message. */
public class IabResult {
    public int mResponse;
    public String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
