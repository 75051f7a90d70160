/*
 * Receives the outcome of a server API post: accepted, rejected with a reason, communication
 * failure, or no connection.
 */
package com.selvavex.braingame.comm;

public interface ApiPostRequestCallback {

    void onResponseOK(GameRawResponse rawResponse);

    void onResponseNOK(String reason, GameRawResponse rawResponse);

    void onCommException(Throwable e);

    void onFailedNoInternet();

}
