/*
 * Records calls on DynamicI18n proxies as I18nMessage objects and returns string keys that stand
 * in for them. Every proxy call stores its message in the shared _messages map. A key passed into
 * a later proxy call nests that message as an argument, and getMessage turns a key back into its
 * message.
 */
package de.braretix.gwt.i18n.dynamic.server;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nArgument;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class I18nMessagesFactory {
	private final static String MESSAGE_PREFIX = "\0MESSAGE:";

	private final Map<String, I18nMessage> _messages = new HashMap<String, I18nMessage>();

	private long _nextKey;

	private class I18nMessageMakerPropertyHandler implements InvocationHandler {

		private final Class<? extends DynamicI18n> _class;

		public I18nMessageMakerPropertyHandler(final Class<? extends DynamicI18n> cls) {
			_class = cls;
		}

		/**
		 * The method name becomes the message key, so the interface's methods must be declared to
		 * return String, or the returned key fails the cast. args is null for methods without
		 * parameters, and the message then gets null rather than an empty argument list.
		 */
		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
			I18nMessage message = new I18nMessage();
			message.setKey(method.getName());
			message.setDictionaryName(GWTDynamicI18nUtils.getDictonaryNameFromClass(_class));

			if (args != null) {
				Object[] internalArgs = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Object curArg = args[i];
					if (curArg instanceof String) {
						final String strArg = (String) curArg;
						// A key from this factory, e.g. "\0MESSAGE:#0", is swapped for its stored
						// message, so the earlier call becomes a nested argument.
						if (strArg.startsWith(MESSAGE_PREFIX)) {
							I18nMessage msgArg = _messages.get(strArg);
							if (msgArg == null) {
								throw new IllegalStateException(
										"Please don't define Messages Arguments with any proxy. The String should be created by the proxy classes created by this i18nMessageMaker.");
							} else {
								internalArgs[i] = msgArg;
							}
						} else {
							internalArgs[i] = curArg;
						}
					} else {
						internalArgs[i] = curArg;
					}
				}
				message.setArguments(I18nArgument.create(internalArgs));
			} else {
				message.setArguments(null);
			}

			// The key comes from a running counter, so every recorded message gets its own key.
			String hashKey = MESSAGE_PREFIX + "#" + (_nextKey++);
			_messages.put(hashKey, message);
			return hashKey;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends DynamicI18n> T createProxy(final Class<T> interfaceType) {
		return (T) Proxy.newProxyInstance(interfaceType.getClassLoader(), new Class<?>[] { interfaceType },
				new I18nMessageMakerPropertyHandler(interfaceType));
	}

	public I18nMessage getMessage(final String value) {
		I18nMessage message = _messages.get(value);
		if (message == null) {
			throw new IllegalStateException("Please don't call getMessage with any string. The String should be created by the proxy classes created by this i18nMessageMaker.");
		}
		return message;
	}

	public String messageAsArgument(final I18nMessage message) {
		if (message == null) {
			return null;
		}
		// These keys have no "#", so they never meet the counter keys. I18nMessage keeps Object's
		// hashCode, so the same instance always maps to the same key.
		String hashKey = MESSAGE_PREFIX + message.hashCode();
		_messages.put(hashKey, message);
		return hashKey;
	}
}
