// Stand-in for SocketIO of the old socket.io Java client (io.socket, not available in this build).
// This is a stand-in, not that client: it hands its work on to io.socket:socket.io-client
// (io.socket.client.IO, Socket and Ack), with that client's default transports.
package io.socket;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

/** One connection to a socket.io server, reporting to an IOCallback. */
public class SocketIO {

	private final String url;
	private Socket socket;

	public SocketIO(String url) throws MalformedURLException {
		new URL(url);
		this.url = url;
	}

	/**
	 * Opens the connection. Connect, disconnect and connection errors go to the matching callback
	 * methods, and every event the server sends goes to callback.on, all on the client's own thread.
	 */
	public void connect(final IOCallback callback) {
		try {
			socket = IO.socket(url);
		} catch (URISyntaxException e) {
			callback.onError(new SocketIOException("Bad server address: " + url, e));
			return;
		}

		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onDisconnect();
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Object error = args.length > 0 ? args[0] : null;
				Throwable cause = error instanceof Throwable ? (Throwable) error : null;
				callback.onError(new SocketIOException("Connection error: " + error, cause));
			}
		});
		// args is the event name, then its arguments, then the server's Ack if it asked for one.
		socket.onAnyIncoming(new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				String event = args[0].toString();
				int end = args.length;
				IOAcknowledge ack = null;
				if (end > 1 && args[end - 1] instanceof Ack) {
					final Ack serverAck = (Ack) args[end - 1];
					ack = new IOAcknowledge() {
						@Override
						public void ack(Object... ackArgs) {
							serverAck.call(ackArgs);
						}
					};
					end--;
				}
				callback.on(event, ack, Arrays.copyOfRange(args, 1, end));
			}
		});
		socket.connect();
	}

	/** Sends an event; when ack is given, the server's answer is handed to ack.ack. */
	public void emit(String event, final IOAcknowledge ack, Object... args) {
		if (ack == null) {
			socket.emit(event, args);
			return;
		}
		socket.emit(event, args, new Ack() {
			@Override
			public void call(Object... ackArgs) {
				ack.ack(ackArgs);
			}
		});
	}

	public void disconnect() {
		socket.disconnect();
	}
}
