/*
 * Called with each message whose enum type it registered for.
 */
package com.ixvino.monsterdetector.patterns.mediator;

public interface MediatorSubscriber {
	public void receive(Enum msgType, Object message);
}
