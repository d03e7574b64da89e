package com.torrarel.appbase.Utilities;

/**
 * Callback that receives one value.
 */
public interface ParamAction<T> {
    /**
     * obj is the value the caller hands on, of type T.
     */
    void Do(T obj);
}
