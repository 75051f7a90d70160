package com.selvavex.braingame.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvavex.braingame.comm.boardfinished.WordBoardFinishedParams;
import com.selvavex.braingame.comm.boardresumed.WordBoardResumedParams;
import com.selvavex.braingame.model.type.WordServerCommandType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's API server, on loopback only. It takes the POSTed command wrapper
 * (cmdVersion, cmdName, jsonContents holding the escaped inner JSON), checks the command name and
 * the inner fields its params class carries, keeps what it accepted, and answers as GameRawResponse
 * reads it: status OK with originalCmdName and responseId, or NOK with a reason.
 */
public class WordApiServerStandIn {

	/** The commands accepted so far, oldest first: the command name and its inner fields. */
	public static final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	private static final ObjectMapper jsonMapper = new ObjectMapper();
	private static HttpServer server;
	private static int lastResponseId = 0;

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WordApiServerStandIn::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		final Map<String, Object> answer = new HashMap<String, Object>();
		try {
			final Map<?, ?> wrapper = jsonMapper.readValue(exchange.getRequestBody(), Map.class);
			final String cmdName = String.valueOf(wrapper.get("cmdName"));
			final Class<?> paramsClass = paramsClassOf(cmdName);
			final Object contents = wrapper.get("jsonContents");
			final Map<?, ?> params = contents instanceof String ? jsonMapper.readValue((String) contents, Map.class) : null;
			answer.put("originalCmdName", cmdName);
			if (paramsClass == null) {
				answer.put("status", "NOK");
				answer.put("reason", "UNKNOWN_COMMAND");
			} else if (params == null || !hasAllFields(params, paramsClass)) {
				answer.put("status", "NOK");
				answer.put("reason", "MISSING_FIELDS");
			} else {
				final Map<String, Object> command = new HashMap<String, Object>();
				command.put("cmdName", cmdName);
				for (Map.Entry<?, ?> entry : params.entrySet()) {
					command.put(String.valueOf(entry.getKey()), entry.getValue());
				}
				received.add(command);
				System.out.println("server stand-in: received " + command);
				answer.put("status", "OK");
				answer.put("responseId", nextResponseId());
			}
		} catch (Exception e) {
			answer.put("status", "NOK");
			answer.put("reason", "BAD_REQUEST");
		}
		if (!"OK".equals(answer.get("status"))) {
			System.out.println("server stand-in: refused " + answer);
		}
		final byte[] body = jsonMapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static synchronized int nextResponseId() {
		return ++lastResponseId;
	}

	/**
	 * The params class of each command that WordServerCommandType names; null for any other name.
	 */
	private static Class<?> paramsClassOf(String cmdName) {
		if (WordServerCommandType.BOARD_RESUMED.commandName.equals(cmdName)) {
			return WordBoardResumedParams.class;
		}
		if (WordServerCommandType.BOARD_FINISHED.commandName.equals(cmdName)) {
			return WordBoardFinishedParams.class;
		}
		return null;
	}

	/**
	 * Every public field of the params class, its own and inherited, must be present and not null.
	 */
	private static boolean hasAllFields(Map<?, ?> params, Class<?> paramsClass) {
		for (Field field : paramsClass.getFields()) {
			if (params.get(field.getName()) == null) {
				return false;
			}
		}
		return true;
	}
}
