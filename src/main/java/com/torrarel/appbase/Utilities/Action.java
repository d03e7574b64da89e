package com.torrarel.appbase.Utilities;

/**
 * Callback without a value.
 */
public interface Action {
    /**
     * Takes nothing and returns nothing.
     */
    void Do();
}
