// Stand-in for IOCallback of the old socket.io Java client (io.socket, not available in this build).
// This is a stand-in, not that client: SocketIO hands its work on to io.socket:socket.io-client.
package io.socket;

import org.json.JSONObject;

/** What a SocketIO connection reports to its user. */
public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
