/*
 * Sends a message tagged with an enum type.
 */
package com.ixvino.monsterdetector.patterns.mediator;

public interface MediatorPublisher {
	public void send(Enum msgType, Object message);
}
