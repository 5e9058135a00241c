package com.dataeye.cache;

/**
 * Told when new online config has been stored.
 */
public interface DCUpdateCallback {
	void onUpdate();
}
