package com.dataeye;

/**
 * Tells the Cocos2d engine, through its native side, that new config has arrived.
 */
class ConfigParamsUpdateAdapter implements ConfigParamsUpdateListener {
    @Override
    public void callback() {
        DCCocos2dConfigParams.updateSuccess();
    }
}
