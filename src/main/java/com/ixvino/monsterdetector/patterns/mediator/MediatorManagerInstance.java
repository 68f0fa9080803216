package com.ixvino.monsterdetector.patterns.mediator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each message to every subscriber registered for its enum type.
 */
public class MediatorManagerInstance implements MediatorManager {
	private ConcurrentHashMap<Enum, HashSet<MediatorSubscriber>> clientsHashMap;
	private static MediatorManagerInstance mInstance;
	
	private MediatorManagerInstance() {
		clientsHashMap = new ConcurrentHashMap<Enum, HashSet<MediatorSubscriber>>();
	}
	
	/**
	 * Created lazily on the first call.
	 */
	public static MediatorManagerInstance getInstance() {
		if(mInstance == null) {
			mInstance = new MediatorManagerInstance();
		}
		
		return mInstance;
	}
	
	@Override
	public void sendMessage(Enum msgType, Object message) {
		// retrieve all clients that are registered for this message type
		HashSet<MediatorSubscriber> clientList = clientsHashMap.get(msgType);
		
		// Messages of a type nobody registered for are dropped.
		if(clientList != null) {
			for (Iterator<MediatorSubscriber> iterator = clientList.iterator(); iterator.hasNext();) {
				MediatorSubscriber client = iterator.next();
				client.receive(msgType, message);
			}
		}
	}

	@Override
	public void registerForMessages(MediatorSubscriber client, Enum msgType) {
		// retrieve all clients that are registered for this message type
		HashSet<MediatorSubscriber> clientList = clientsHashMap.get(msgType);
		
		if(clientList == null) {
			// no clients yet have registered for this message type; create an empty client list that this client will now register with
			clientList = new HashSet<MediatorSubscriber>();
			// Registering the same client twice for a type keeps one entry, since the set holds no
			// duplicates.
			clientsHashMap.put(msgType, clientList);
		}
		
		// register this client with the client list
		clientList.add(client);
	}

	@Override
	public void unregisterForMessages(MediatorSubscriber client, Enum msgType) {
		// retrieve all clients that are registered for this message type
		HashSet<MediatorSubscriber> clientList = clientsHashMap.get(msgType);
		
		// The set stays in the map even when it becomes empty; removing a client that was never
		// registered changes nothing.
		if(clientList != null) {
			// remove this client from the message receive list
			clientList.remove(client);
		}
	}
	
}
