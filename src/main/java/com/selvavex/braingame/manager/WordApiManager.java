/*
 * Sends board events to the game server as JSON POST requests and routes each outcome to an
 * ApiPostRequestCallback. A public doSend method builds the parameter object from the app version,
 * store type and device id. doSendCommand then serializes it twice, first the parameters and then
 * the envelope holding them as a string, and sendApiCommand posts the result with libgdx
 * networking. Most outcomes are posted back to the application thread, then parsed into
 * GameRawResponse and split into OK, not-OK or exception results. Both board commands are
 * fire-and-forget: their callbacks only log.
 */
package com.selvavex.braingame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.comm.ApiPostRequestCallback;
import com.selvavex.braingame.comm.GameRawResponse;
import com.selvavex.braingame.comm.MobileCommandWrapper;
import com.selvavex.braingame.comm.WordGenericParams;
import com.selvavex.braingame.comm.boardfinished.WordBoardFinishedParams;
import com.selvavex.braingame.comm.boardresumed.WordBoardResumedParams;
import com.selvavex.braingame.model.type.WordServerCommandType;

public class WordApiManager  {

    private final WordGame wordGame;

    private final ObjectMapper jsonMapper;

    public WordApiManager(WordGame wordGame) {
        this.wordGame = wordGame;

        this.jsonMapper = new ObjectMapper();
        // Field visibility ANY lets Jackson read private fields, which is how
        // MobileCommandWrapper, which has no getters, gets serialized.
        jsonMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Extra keys in server replies are ignored instead of failing the parse into
        // GameRawResponse.
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Avoids an exception when serializing an object that has no properties Jackson can
        // detect.
        jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    }

    private void sendApiCommand(String commandJson, final ApiPostRequestCallback uiCallback) {

        // Every command is posted to the same server URL; the command is told apart only by the
        // name inside the body.
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        httpRequest.setUrl(wordGame.runtimeManager.getServerApiUrl());
        httpRequest.setContent(commandJson);
        httpRequest.setTimeOut(25 * 1000);

        // libgdx calls this listener off the application thread, so callback calls are wrapped in
        // postRunnable to run on the render thread.
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {

                String responseString = null;
                HttpStatus responseStatus = null;
                try {
                    // Body is read before status; if either throws, neither value is used and the
                    // caller gets onCommException with the thrown exception.
                    responseString = httpResponse.getResultAsString();
                    responseStatus = httpResponse.getStatus();
                } catch (final Exception e) { //libgdx can throw here on some devices when the server doesn't respond
                    WordErrorManager.logHandledException("API_NPE_ON_HTTP_RESPONSE", "Prolly server not responding - libgdx bug", e);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onCommException(e);
                        }
                    });
                    return;
                }

                // Final copies so the anonymous Runnable can capture them.
                final String finalResponseString = responseString;
                final HttpStatus finalResponseStatus = responseStatus;

                // Accepts only codes 200 through 299, e.g. 204 passes while 304 or 500 go to the
                // error branch.
                if (responseStatus.getStatusCode() > 199 && responseStatus.getStatusCode() < 300) {

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            processSuccessRequest(finalResponseString, finalResponseStatus, uiCallback);
                        }
                    });

                } else {

                    WordErrorManager.logHandledException("API_HANDLE_HTTP_RESP_NOT_SUCCESS_200",
                            "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
                    // Logs status and body, then reports a generic RuntimeException rather than
                    // the HTTP status itself.
                    uiCallback.onCommException(new RuntimeException("HTTP non-success return"));
                }
            }

            // Transport failures are posted to the application thread and reported with the
            // original throwable.
            @Override
            public void failed(final Throwable t) {
                WordErrorManager.logHandledException("API_SEND_HTTP_ERROR", t);

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onCommException(t);
                    }
                });
            }

            @Override
            public void cancelled() {
                WordErrorManager.logHandledException("API_SEND_HTTP_CANCELLED");

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation passes a null throwable, so every onCommException
                        // implementation must accept null.
                        uiCallback.onCommException(null);
                    }
                });
            }

        });

    }

    private void processSuccessRequest(String responseString, HttpStatus responseStatus, ApiPostRequestCallback uiCallback) {

        // An empty or missing 2xx body counts as a rejection with reason NULL_RESPONSE and no raw
        // response, not as an exception.
        if (responseString == null || responseString.length() == 0) {
            WordErrorManager.logHandledException("API_NULL_RESPONSE");
            uiCallback.onResponseNOK("NULL_RESPONSE", null);
            return;
        }

        if (responseStatus.getStatusCode() > 199 && responseStatus.getStatusCode() < 300) {

            GameRawResponse cmdRawResponse = null;
            try {
                // Missing keys leave fields at their defaults, e.g. a reply without status parses
                // with status null.
                cmdRawResponse = jsonMapper.readValue(responseString, GameRawResponse.class);
            } catch (Exception e) {
                WordErrorManager.logHandledException("API_ERROR_PARSING_RESPONSE_JSON",
                        "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
                uiCallback.onCommException(e);
                return;
            }

            // Case-insensitive match, so ok or Ok also succeed; a null status goes to the not-OK
            // branch because equalsIgnoreCase(null) is false.
            if ("OK".equalsIgnoreCase(cmdRawResponse.status)) {
                uiCallback.onResponseOK(cmdRawResponse);
            } else {
                // reason is null when the server leaves it out.
                uiCallback.onResponseNOK(cmdRawResponse.reason, cmdRawResponse);
            }
        } else {
            WordErrorManager.logHandledException("API_ERROR_HTTP_RESPONSE_NOT_SUCCESSFUL_200",
                    "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
            uiCallback.onCommException(null);
        }

    }

    private void doSendCommand(WordServerCommandType cmdType, WordGenericParams cmdParams, ApiPostRequestCallback uiCallback) {

        String innerJson = null;
        try {
            // First pass turns the parameter object into a JSON string keyed by its field names.
            innerJson = jsonMapper.writeValueAsString(cmdParams);
        } catch (Exception e) {
            WordErrorManager.logHandledException("API_PARAMS_JSON", e);
            uiCallback.onCommException(e);
            return;
        }

        String wholeJsonString = null;
        try {
            // Second pass stores that string as jsonContents, so the final body carries the
            // parameters as an escaped string value rather than a nested object.
            MobileCommandWrapper commandWrapped = new MobileCommandWrapper(cmdType.commandName, innerJson);
            wholeJsonString = jsonMapper.writeValueAsString(commandWrapped);
        } catch (Exception e) {
            uiCallback.onCommException(e);
            return;
        }

        sendApiCommand(wholeJsonString, uiCallback);
    }

    /**
     * Reports a finished board with its time; version, store type and device id are read at call
     * time from the runtime and preferences managers.
     */
    public void doSendBoardFinished(int boardSeqNum, WordDifficultyType diffType, int timeSeconds) {

        int appVersion = wordGame.runtimeManager.getAppVersion();
        String deviceType = wordGame.runtimeManager.getAppStoreType().name();
        String deviceId = wordGame.prefsManager.getDevId();

        WordGenericParams cmdParams = new WordBoardFinishedParams(appVersion, deviceType, deviceId, boardSeqNum, diffType.name(),
                timeSeconds);

        // The outcome is only logged; nothing is retried or stored here.
        ApiPostRequestCallback uiCallback = new ApiPostRequestCallback() {
            @Override
            public void onResponseOK(GameRawResponse rawResp) { }

            @Override
            public void onResponseNOK(String reason, GameRawResponse rawResp) {
                Gdx.app.log(getClass().getName(), "onResponseNOK: API ERROR - SendBoardFinished");
            }

            @Override
            public void onFailedNoInternet() {
                Gdx.app.log(getClass().getName(), "onFailedNoInternet: API ERROR - SendBoardFinished");
            }

            @Override
            public void onCommException(Throwable e) {
                Gdx.app.log(getClass().getName(), "onCommException: API ERROR - SendBoardFinished", e);
            }
        };

        doSendCommand(WordServerCommandType.BOARD_FINISHED, cmdParams, uiCallback);
    }

    /**
     * Reports that a board was resumed, with the same identity fields as a finished board but no
     * time.
     */
    public void doSendBoardResumed(int boardSeqNum, WordDifficultyType diffType) {

        int appVersion = wordGame.runtimeManager.getAppVersion();
        String deviceType = wordGame.runtimeManager.getAppStoreType().name();
        String deviceId = wordGame.prefsManager.getDevId();

        WordGenericParams cmdParams = new WordBoardResumedParams(appVersion, deviceType, deviceId, boardSeqNum, diffType.name());

        ApiPostRequestCallback uiCallback = new ApiPostRequestCallback() {
            @Override
            public void onResponseOK(GameRawResponse rawResp) { }

            @Override
            public void onResponseNOK(String reason, GameRawResponse rawResp) {
                Gdx.app.log(getClass().getName(), "onResponseNOK: API ERROR - doSendBoardResumed");
            }

            @Override
            public void onFailedNoInternet() {
                Gdx.app.log(getClass().getName(), "onFailedNoInternet: API ERROR - doSendBoardResumed");
            }

            @Override
            public void onCommException(Throwable e) {
                Gdx.app.log(getClass().getName(), "onCommException: API ERROR - doSendBoardResumed", e);
            }
        };

        // Sent with the same logging-only callback pattern as doSendBoardFinished.
        doSendCommand(WordServerCommandType.BOARD_RESUMED, cmdParams, uiCallback);
    }

}
