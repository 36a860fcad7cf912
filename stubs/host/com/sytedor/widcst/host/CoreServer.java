package com.sytedor.widcst.host;

import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the core server (SERVERS.SRV_COMMON), for the start and the tests: an HTTP server on
 * loopback that ConnectionUnit reaches through its exchange.server setting. It answers 400 to a
 * body that is not a JSON packet with a "client" object, else 200, keeps the packet and prints each
 * message: its "a", and for "nezabudka" each event's a, act and count.
 */
public class CoreServer {
	public final List<JSONObject> aPackets = new CopyOnWriteArrayList<JSONObject>();
	private final HttpServer oServer;

	public CoreServer() throws IOException {
		oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		oServer.createContext("/", this::handle);
		oServer.start();
		System.setProperty(ConnectionUnit.SERVER_PROPERTY, "http://127.0.0.1:" + oServer.getAddress().getPort());
	}

	public void stop() {
		System.clearProperty(ConnectionUnit.SERVER_PROPERTY);
		oServer.stop(0);
	}

	private void handle(HttpExchange oExchange) throws IOException {
		String sBody = new String(oExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int nCode = 400;
		try {
			JSONObject oPacket = new JSONObject(sBody);
			oPacket.getJSONObject("client");
			nCode = 200;
			aPackets.add(oPacket);
			print(oPacket);
		} catch (JSONException e) {
			System.out.println("core server: 400 for " + sBody);
		}
		byte[] aAnswer = (nCode == 200 ? "{}" : "bad packet").getBytes(StandardCharsets.UTF_8);
		oExchange.sendResponseHeaders(nCode, aAnswer.length);
		try (OutputStream oOut = oExchange.getResponseBody()) {
			oOut.write(aAnswer);
		}
	}

	private static void print(JSONObject oPacket) throws JSONException {
		JSONArray aMessages = oPacket.optJSONArray("messages");
		if (aMessages == null) {
			System.out.println("core server: ping from " + oPacket.getJSONObject("client").optString("app"));
			return;
		}
		for (int i = 0; i < aMessages.length(); i++) {
			JSONObject oMess = aMessages.getJSONObject(i);
			System.out.println("core server: message " + oMess.optString("a"));
			JSONArray aEvents = oMess.optJSONArray("events");
			for (int j = 0; aEvents != null && j < aEvents.length(); j++) {
				JSONObject oEvent = aEvents.getJSONObject(j);
				System.out.println("core server:   event " + oEvent.optString("a") + " act " + oEvent.optString("act") + " count " + oEvent.optInt("count"));
			}
		}
	}
}
