// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands each emitted event, on the calling thread, to the listeners registered for its type. */
public class EventEmitter {

	private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

	public void on(String eventType, EventListener listener) {
		List<EventListener> forType = listeners.get(eventType);
		if (forType == null) {
			forType = new ArrayList<EventListener>();
			listeners.put(eventType, forType);
		}
		forType.add(listener);
	}

	public void emit(String eventType, Map<String, Object> properties) {
		Event event = new Event(eventType, new HashMap<String, Object>(properties));
		List<EventListener> forType = listeners.get(eventType);
		if (forType == null)
			return;
		// A copy, so a listener may register further listeners while the event is handed out.
		for (EventListener listener : new ArrayList<EventListener>(forType))
			listener.processEvent(event);
	}

	/**
	 * Answers an event that asked for a response. Nothing in this stand-in emits such events
	 * (there is no ad component at work), so there is no one to hand the answer to.
	 */
	public void respond(Event event) {
	}
}
