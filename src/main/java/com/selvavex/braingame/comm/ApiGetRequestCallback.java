/*
 * Callback for a request whose success yields both response text and the raw response bytes.
 */
package com.selvavex.braingame.comm;

public interface ApiGetRequestCallback {

    void onSuccess(String responseText, byte[] responseBody);

    void onCommException(Throwable e);

    void onFailedNoInternet();

}
