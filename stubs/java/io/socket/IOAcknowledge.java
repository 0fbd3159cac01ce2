// Stand-in for IOAcknowledge of the old socket.io Java client (io.socket, not available in this build).
// This is a stand-in, not that client: SocketIO hands its work on to io.socket:socket.io-client.
package io.socket;

/** Answers an event whose sender asked for an acknowledgement. */
public interface IOAcknowledge {
	void ack(Object... args);
}
