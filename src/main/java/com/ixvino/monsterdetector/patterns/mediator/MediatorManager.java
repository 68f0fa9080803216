/*
 * Contract for routing messages, keyed by an enum type, to registered subscribers.
 */
package com.ixvino.monsterdetector.patterns.mediator;

public interface MediatorManager {
	public void sendMessage(Enum msgType, Object message);
	public void registerForMessages(MediatorSubscriber client, Enum msgType);
	public void unregisterForMessages(MediatorSubscriber client, Enum msgType);
}
