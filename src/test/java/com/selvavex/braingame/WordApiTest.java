/*
 * Checks that the game's API manager sends board-resumed and board-finished commands to an HTTP
 * server on the port taken from the app's server URL, and that failed answers are only logged. The
 * first test lets WordApiServerStandIn record commands in its shared received list and polls that
 * list by running game frames. The second test binds its own HttpServer on the same port, so the
 * other server must be stopped first. It then rewrites a shared answer array between sends to
 * change the response. stopServers runs after each test so the port is free for the next one.
 */
package com.selvavex.braingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.selvavex.braingame.host.WordAndroidHost;
import com.selvavex.braingame.model.type.WordDifficultyType;
import com.selvavex.braingame.model.type.WordScreenType;
import com.selvavex.braingame.server.WordApiServerStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** BOARD_RESUMED and BOARD_FINISHED reach the API server; its failures are only logged. */
@RunWith(RobolectricTestRunner.class)
public class WordApiTest {

    private WordAndroidHost host;
    private HttpServer badServer;

    /**
     * Runs after every test because both tests bind the same port; badServer stays null in the
     * first test and after the second test stops it itself.
     */
    @After
    public void stopServers() {
        WordApiServerStandIn.stop();
        if (badServer != null) {
            badServer.stop(0);
        }
    }

    @Test
    public void startingAndFinishingABoardReachTheServer() throws Exception {
        // received is static and outlives a test, so clearing it keeps earlier commands from
        // counting toward await's n.
        WordApiServerStandIn.received.clear();
        WordApiServerStandIn.start(apiPort());
        start();
        host.tap(136, 300); // Easy
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
        finishBoard1();
        Map<String, Object> resumed = await("CmdWordBoardResumed", 1);
        assertEquals(1, resumed.get("boardSeqNum"));
        assertEquals("EASY", resumed.get("diffType"));
        assertEquals(host.game().prefsManager.getDevId(), resumed.get("deviceId"));
        assertEquals(host.game().runtimeManager.getAppStoreType().name(), resumed.get("deviceType"));
        assertEquals(1, resumed.get("appVersion"));
        Map<String, Object> finished = await("CmdWordBoardFinished", 1);
        assertEquals(1, finished.get("boardSeqNum"));
        assertEquals(host.game().currentMatch.finishedTimeSeconds, finished.get("timeSeconds"));
        // finishBoard1 lets 1.5 s pass before swiping, so the reported whole-second time is above
        // zero.
        assertTrue((Integer) finished.get("timeSeconds") > 0);

        // The same board again: resumed is sent, finished is not (not the first finish).
        finishBoard1();
        // Waiting for the second resumed command and then one more second of frames gives a late
        // finished command time to arrive before the count of one is checked.
        await("CmdWordBoardResumed", 2);
        host.runFor(1);
        assertEquals(1, commands("CmdWordBoardFinished").size());
    }

    @Test
    public void serverFailuresAreLoggedAndTheGamePlaysOn() throws Exception {
        WordApiServerStandIn.stop(); // the port is the bad server's
        start();
        // The handler reads answer on each request, so setting it before each sendAndAwaitLog
        // changes the next response without restarting the server.
        final String[] answer = new String[2]; // status code, body
        badServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort()), 0);
        badServer.createContext("/", exchange -> {
            byte[] body = answer[1].getBytes("UTF-8");
            exchange.getResponseHeaders().add("Connection", "close"); // no kept connection once it is down
            // An empty body gives length -1, which tells HttpServer to send no body; otherwise the
            // exact byte count is sent.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        badServer.start();
        // Which of the two texts appears shows whether the failure arrived as a non-OK answer or
        // as an exception.
        String nok = "onResponseNOK: API ERROR - doSendBoardResumed";
        String exception = "onCommException: API ERROR - doSendBoardResumed";

        answer[0] = "200";
        answer[1] = "{\"status\":\"NOK\",\"reason\":\"MISSING_FIELDS\"}";
        sendAndAwaitLog(nok);
        answer[0] = "500";
        answer[1] = "broken";
        sendAndAwaitLog("API_HANDLE_HTTP_RESP_NOT_SUCCESS_200", exception);
        answer[0] = "200";
        answer[1] = "";
        // Status 200 with an empty body is expected to log the null-response code together with
        // the NOK text, not the exception text.
        sendAndAwaitLog("API_NULL_RESPONSE", nok);
        answer[1] = "<html>not json";
        sendAndAwaitLog("API_ERROR_PARSING_RESPONSE_JSON", exception);
        // With nothing listening, the last send fails to connect; nulling the field keeps
        // stopServers from stopping the server twice.
        badServer.stop(0);
        badServer = null;
        sendAndAwaitLog("API_SEND_HTTP_ERROR", exception);

        // The game plays on: Easy still opens the board list.
        host.tap(136, 300);
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 5));
    }

    // ---------------------------------------------------------------------------------------------

    private void start() {
        host = new WordAndroidHost();
        assertTrue(host.runUntilScreen(WordScreenType.MAIN_MENU, 10));
    }

    private static int apiPort() {
        // Both servers listen where the game sends because the port comes from the app's
        // server_api_url resource; a URL without an explicit port would give -1.
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_api_url)).getPort();
    }

    /** From the Easy list: taps board 1, drags each of its words, waits for the list again. */
    private void finishBoard1() {
        host.tap(96, 165);
        assertTrue(host.runUntilScreen(WordScreenType.MATCH, 5));
        host.runFor(1.5); // a look first: the clock counts whole seconds
        WordBoardSolver.swipeAllWords(host);
        assertTrue(host.runUntilScreen(WordScreenType.SELECT_BOARD, 8));
    }

    private static List<Map<String, Object>> commands(String cmdName) {
        List<Map<String, Object>> found = new ArrayList<>();
        // The list is locked while copying because server threads add to it as commands arrive;
        // callers then read the copy without the lock.
        synchronized (WordApiServerStandIn.received) {
            for (Map<String, Object> command : WordApiServerStandIn.received) {
                if (cmdName.equals(command.get("cmdName"))) {
                    found.add(command);
                }
            }
        }
        return found;
    }

    /** The n-th command of that name at the stand-in; the answer is asynchronous: frames up to 5 s. */
    private Map<String, Object> await(String cmdName, int n) {
        long end = System.currentTimeMillis() + 5000;
        // Runs 50 ms of frames per pass so the game processes its asynchronous answers, and stops
        // early once n commands exist; for n=2 it loops until a second command of that name is
        // stored.
        while (commands(cmdName).size() < n && System.currentTimeMillis() < end) {
            host.runFor(0.05);
        }
        assertTrue(cmdName + " #" + n + " not received", commands(cmdName).size() >= n);
        return commands(cmdName).get(n - 1);
    }

    /** Sends BOARD_RESUMED the game's way; frames (up to 5 s) until each text is logged. */
    private void sendAndAwaitLog(String... texts) {
        // Clearing the log first means only messages from this send count.
        ShadowLog.clear();
        host.game().apiManager.doSendBoardResumed(1, WordDifficultyType.EASY);
        long end = System.currentTimeMillis() + 5000;
        while (!logged(texts) && System.currentTimeMillis() < end) {
            host.runFor(0.05);
        }
        assertTrue("not logged: " + String.join(", ", texts), logged(texts));
        // Every failure must leave the game on the main menu, where start put it.
        assertEquals(WordScreenType.MAIN_MENU, host.screenType());
    }

    private static boolean logged(String... texts) {
        StringBuilder all = new StringBuilder();
        // Joining all messages lets each text match anywhere in any message; every text must
        // appear, in any order.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all.append(item.msg).append('\n');
        }
        for (String text : texts) {
            if (all.indexOf(text) < 0) {
                return false;
            }
        }
        return true;
    }
}
