/*
 * Callbacks an ad view sends its host: page loading, readiness, ad lifecycle and state, rewards,
 * widget toggling, errors and bid results. Every method returns void.
 */
package com.cymevia.sdk.ads.internal.html_view;

import com.cymevia.sdk.KPError;

public interface IOnHtmlWebViewInterface {
    void onHtmlStartLoading();

    void onHtmlFinishedLoading();

    void onViewReady();

    void onViewReady2();

    void onClose();

    void onAdLoaded(boolean isWebView);

    void onAdFailedToLoad(KPError error);

    void onAdStarted();

    void onAdImpression();

    void onAdFailedToStart(int errorCode, String description);

    void onRewarded();

    void onRewardedVideoStarted();

    void onAdStateChanged(HtmlViewWrapper.AdState adState);

    void onDonePlayBack();

    void onOpenMaximized();

    void toggleWidgetState(boolean enabled);

    void onErrorReceived(String errorMessage);

    void onBidRequestError(KPError error);

    void onBidResponse(String bidResponse);

    void onFinishBidSession();
}
