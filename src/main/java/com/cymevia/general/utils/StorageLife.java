package com.cymevia.general.utils;

public enum StorageLife {
    /** Kept in memory while the app runs. */
    SESSION,
    /** Kept in SharedPreferences. */
    PERMANENT
}
