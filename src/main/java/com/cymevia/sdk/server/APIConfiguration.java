package com.cymevia.sdk.server;

/**
 * The brand's values that the core sends to the page.
 */
public interface APIConfiguration {
    String getSdkVersion();

    String getExtensionType();

    String getExtensionVersion();
}
