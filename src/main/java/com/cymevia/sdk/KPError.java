/*
 * An immutable error code and message pair, passed to callbacks such as onAdFailedToLoad and
 * onBidRequestError.
 */
package com.cymevia.sdk;

public class KPError {

    private final int errorCode;
    private final String message;

    public KPError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
