/*
 * Base for types that expose the enum used as a message key.
 */
package com.ixvino.monsterdetector.patterns.mediator;

public abstract class MediatorMessageType {
	
	public abstract Enum getMessageTypeEnum();
}
