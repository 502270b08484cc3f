package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the chat SDK's EMChatManager (com.easemob.chat, 2.x): a small chat service kept in
 * memory. One static store holds every user's conversations; one user at a time is logged in on
 * this device. login, logout and sendMessage run in call order on the stand-in's own thread, which
 * also answers their callbacks and tells the event listeners, as the SDK does on its threads.
 * A sent message goes into the sender's conversation with the receiver and, received and unread,
 * into the receiver's conversation with the sender. Listeners hear of it when the receiver is the
 * user logged in here, or else when the receiver next logs in here. A login of this device's user
 * on another device (loginOnOtherDevice, which a test calls as that device) ends the session here
 * and tells the connection listeners of the conflict.
 */
public class EMChatManager {
	private static final String TAG = "EMChatManager";
	/** Error code: empty user name or password, or a password other than the user's. */
	private static final int ERROR_INVALID_USER = -1005;
	/** Error code: a message sent while nobody is logged in, or without a receiver. */
	private static final int ERROR_NOT_SENDABLE = -2;

	private static final EMChatManager instance = new EMChatManager();

	/** Every user's conversations, by user and then by peer. */
	private static final Map<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();
	/** Each user's password, fixed by the user's first login. */
	private static final Map<String, String> passwords = new HashMap<String, String>();
	/** Messages that arrived for a user while that user was not logged in here. */
	private static final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "chat");
			t.setDaemon(true);
			return t;
		}
	});
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	String getCurrentUser() {
		return currentUser;
	}

	private static Hashtable<String, EMConversation> conversationsOf(String user) {
		synchronized (store) {
			Hashtable<String, EMConversation> conversations = store.get(user);
			if (conversations == null) {
				conversations = new Hashtable<String, EMConversation>();
				store.put(user, conversations);
			}
			return conversations;
		}
	}

	private static EMConversation conversationOf(String user, String peer) {
		Hashtable<String, EMConversation> conversations = conversationsOf(user);
		synchronized (conversations) {
			EMConversation conversation = conversations.get(peer);
			if (conversation == null) {
				conversation = new EMConversation();
				conversations.put(peer, conversation);
			}
			return conversation;
		}
	}

	/**
	 * Logs the user in on this device (the first login of a name sets its password), answers the
	 * callback, then tells the listeners of the messages that arrived while the user was away.
	 */
	public void login(final String userName, final String password, final EMCallBack callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
					callback.onError(ERROR_INVALID_USER, "user name or password is empty");
					return;
				}
				List<EMMessage> arrived;
				synchronized (store) {
					String known = passwords.get(userName);
					if (known != null && !known.equals(password)) {
						callback.onError(ERROR_INVALID_USER, "invalid user name or password");
						return;
					}
					// Any unknown name is accepted and registered on its first login here, whereas
					// the SDK's server rejects a user that was never registered.
					passwords.put(userName, password);
					currentUser = userName;
					arrived = waiting.remove(userName);
				}
				callback.onSuccess();
				if (arrived != null) {
					for (EMMessage message : arrived) {
						notifyListeners(message);
					}
				}
			}
		});
	}

	/** Logs the current user out of this device and answers the callback. */
	public void logout(final EMCallBack callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				currentUser = null;
				callback.onSuccess();
			}
		});
	}

	/**
	 * The user logs in on another device with the password: when that user is logged in here, the
	 * session here ends and the connection listeners hear CONNECTION_CONFLICT.
	 */
	public static void loginOnOtherDevice(final String userName, final String password) {
		instance.worker.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (store) {
					if (userName == null || !userName.equals(instance.currentUser)
							|| !passwords.get(userName).equals(password)) {
						return;
					}
					instance.currentUser = null;
				}
				for (EMConnectionListener listener : instance.connectionListeners) {
					listener.onDisconnected(EMError.CONNECTION_CONFLICT);
				}
			}
		});
	}

	/**
	 * onConnected is never called here; only a conflict reaches these listeners, whereas the SDK
	 * also reports when the connection is made.
	 */
	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	/** The logged-in user's conversation with the peer, created empty if there is none yet. */
	public EMConversation getConversation(String peer) {
		return conversationOf(currentUser, peer);
	}

	/** The logged-in user's conversations by peer (the live table). */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	/**
	 * Conversations are kept in memory, so loading them only makes sure the logged-in user's table
	 * exists.
	 */
	public void loadAllConversations() {
		Log.d(TAG, "conversations of " + currentUser + ": " + conversationsOf(currentUser).size());
	}

	/** Deletes all conversations of the logged-in user. */
	public void deleteAllConversation() {
		conversationsOf(currentUser).clear();
	}

	public void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sends the message from the logged-in user to its receiver: fills sender and time, keeps it in
	 * both parties' conversations, answers the callback, then delivers the received copy.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				String from = currentUser;
				String to = message.getTo();
				if (from == null || to == null) {
					callback.onError(ERROR_NOT_SENDABLE, from == null ? "not logged in" : "no receiver");
					return;
				}
				message.from = from;
				message.msgTime = System.currentTimeMillis();
				message.direct = EMMessage.Direct.SEND;
				conversationOf(from, to).addMessage(message);
				EMMessage received = message.copyForReceiver();
				conversationOf(to, from).addMessage(received);
				callback.onSuccess();
				synchronized (store) {
					if (!to.equals(currentUser)) {
						List<EMMessage> list = waiting.get(to);
						if (list == null) {
							list = new ArrayList<EMMessage>();
							waiting.put(to, list);
						}
						list.add(received);
						return;
					}
				}
				notifyListeners(received);
			}
		});
	}

	private void notifyListeners(EMMessage message) {
		for (EMEventListener listener : listeners) {
			listener.onEvent(new EMNotifierEvent(message));
		}
	}
}
