/*
 * Collects hit parameters into a map under Analytics keys; each builder subclass presets its hit
 * type under "&t", and build returns a copy.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders: each builds the hit's parameter map from what
 * was set.
 */
public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> aParams = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		public T set(String sKey, String sValue) {
			aParams.put(sKey, sValue);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setAll(Map<String, String> aValues) {
			if (aValues != null) aParams.putAll(aValues);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(aParams);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String sCategory) {
			return set("&ec", sCategory);
		}

		public EventBuilder setAction(String sAction) {
			return set("&ea", sAction);
		}

		public EventBuilder setLabel(String sLabel) {
			return set("&el", sLabel);
		}

		public EventBuilder setValue(long nValue) {
			return set("&ev", Long.toString(nValue));
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			set("&t", "transaction");
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			set("&t", "item");
		}
	}
}
