/*
 * Typed get, put and save calls passed on to a PreferenceStore that a subclass assigns. Until the
 * store is set, put, remove and clear do nothing, contains returns false, and every getter returns
 * its default.
 */
package com.baidu.cloudenterprise.kernel.storage.config;

public abstract class BaseConfig {

	/**
	 * Stays null until a subclass sets it, as AppConfig.init does.
	 */
	protected PreferenceStore store;

	public void putBoolean(String name, boolean value) {
		if (store != null) {
			store.put(name, value);
		}
	}

	public void putInt(String name, int value) {
		if (store != null) {
			store.put(name, value);
		}
	}

	public void putLong(String name, long value) {
		if (store != null) {
			store.put(name, value);
		}
	}

	public void putString(String name, String value) {
		if (store != null) {
			store.put(name, value);
		}
	}

	public boolean getBoolean(String name, boolean def) {
		if (store != null) {
			return store.getBoolean(name, def);
		}
		return def;
	}

	/**
	 * Defaults when the key is absent: false here, -1 for int and long, and an empty string for
	 * String.
	 */
	public boolean getBoolean(String name) {
		return getBoolean(name, false);
	}

	public int getInt(String name, int def) {
		if (store != null) {
			return store.getInt(name, def);
		}
		return def;
	}

	public int getInt(String name) {
		return getInt(name, -1);
	}

	public long getLong(String name, long def) {
		if (store != null) {
			return store.getLong(name, def);
		}
		return def;
	}

	public long getLong(String name) {
		return getLong(name, (long) -1);
	}

	public String getString(String name, String def) {
		if (store != null) {
			return store.getString(name, def);
		}
		return def;
	}

	public String getString(String name) {
		return getString(name, "");
	}

	public boolean contains(String name) {
		if (store == null) {
			return false;
		}

		return store.contains(name);
	}

	public void remove(String name) {
		if (store != null) {
			store.remove(name);
		}
	}

	/**
	 * apply and commit differ only in the flag they pass to PreferenceStore.save: false here and
	 * true in commit.
	 */
	public void apply() {
		if (store != null) {
			store.save(false);
		}
	}

	public void commit() {
		if (store != null) {
			store.save(true);
		}
	}

	public void clear() {
		if (store != null) {
			store.clear();
		}
	}

}
