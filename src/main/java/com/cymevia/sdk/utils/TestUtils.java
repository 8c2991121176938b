package com.cymevia.sdk.utils;

public class TestUtils {

    /**
     * A test environment, where plain http:// pages may load: the system property
     * dorlebex.multi_env set to "true".
     */
    public static boolean isMultiEnv() {
        return Boolean.parseBoolean(System.getProperty("dorlebex.multi_env"));
    }
}
