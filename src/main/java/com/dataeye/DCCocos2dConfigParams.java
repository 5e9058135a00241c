/*
 * A thin static bridge for Cocos2d hosts that forwards every call to DCConfigParams. update
 * installs a new ConfigParamsUpdateAdapter as the update listener, replacing any listener set
 * earlier, and then posts the refresh. updateSuccess is declared native, so its body is supplied
 * through JNI.
 */
package com.dataeye;

public class DCCocos2dConfigParams {

    /**
     * 向服务器请求刷新数据，并设置刷新完成后的回调。
     */
    public static void update() {
        // The listener is set before update posts ConfigUpdateTask, so it is in place when the
        // background task calls back.
        DCConfigParams.setConfigParamsUpdateListener(new ConfigParamsUpdateAdapter());
        DCConfigParams.update();

    }

    /**
     * 获取一个String类型的配置数据
     *
     * @param key
     *            预定义的Key值
     * @param defaultValue
     *            值获取失败时，返回此值
     * @return 专属数据
     */
    public static String getParameterString(String key, String defaultValue) {
        return DCConfigParams.getParameterString(key, defaultValue);
    }

    /**
     * 获取一个int类型的配置数据
     *
     * @param key
     *            预定义的Key值
     * @param defaultValue
     *            值获取失败时，返回此值
     * @return 专属数据
     */
    public static int getParameterInt(String key, int defaultValue) {
        return DCConfigParams.getParameterInt(key, defaultValue);
    }

    /**
     * 获取一个boolean类型的配置数据
     *
     * @param key
     *            预定义的Key值
     * @param defaultValue
     *            值获取失败时，返回此值
     * @return 专属数据
     */
    public static boolean getParameterBoolean(String key, boolean defaultValue) {
        return DCConfigParams.getParameterBoolean(key, defaultValue);
    }

    /**
     * update success
     */
    public static native void updateSuccess();

}
