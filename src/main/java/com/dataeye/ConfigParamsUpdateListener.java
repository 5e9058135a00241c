package com.dataeye;

/**
 * Called after DCConfigParams.update() has stored new config. It runs on the SDK's worker thread.
 */
public interface ConfigParamsUpdateListener {
    void callback();
}
