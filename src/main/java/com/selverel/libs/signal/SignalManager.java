package com.selverel.libs.signal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends named signals of its owner (e.g. an activity's lifecycle) to the listeners registered for them
 */
public class SignalManager {

	public interface SignalListener {
		public void onSignal(Object signaler, Comparable<?> signalName, Object[] params);
	}

	private final Object mOwner;
	private final HashMap<Comparable<?>, ArrayList<SignalListener>> mListeners = new HashMap<Comparable<?>, ArrayList<SignalListener>>();

	/**
	 * @param owner the signaler passed to the listeners
	 */
	public SignalManager(Object owner) {
		mOwner = owner;
	}

	/**
	 * declare a signal the owner sends
	 */
	public void registerName(Comparable<?> signalName) {
		if (!mListeners.containsKey(signalName)) {
			mListeners.put(signalName, new ArrayList<SignalListener>());
		}
	}

	/**
	 * listen to every declared signal
	 */
	public void registerAll(SignalListener listener) {
		for (ArrayList<SignalListener> listeners : mListeners.values()) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * call the listeners of signalName, in the order they registered
	 */
	public void signal(Comparable<?> signalName, Object[] params) {
		ArrayList<SignalListener> listeners = mListeners.get(signalName);
		if (listeners != null) {
			// a listener may register others while it is called
			for (SignalListener listener : listeners.toArray(new SignalListener[listeners.size()])) {
				listener.onSignal(mOwner, signalName, params);
			}
		}
	}

	/**
	 * @return a number param as int
	 */
	public static int toInt(Object param) {
		return ((Number)param).intValue();
	}
}
