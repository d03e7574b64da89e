package com.torrarel.appbase.Request;

/**
 * Sees every response before its callback; returning false stops the chain and the callback.
 */
public interface HttpInterceptor {
    /**
     * Return true to pass the response on to later interceptors.
     */
    boolean Intercept(HttpResponse response);
}
