// Stand-in for SocketIOException of the old socket.io Java client (io.socket, not available in this build).
// This is a stand-in, not that client: SocketIO hands its work on to io.socket:socket.io-client.
package io.socket;

public class SocketIOException extends Exception {

	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
