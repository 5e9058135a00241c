/*
 * Stand-in for the Cocos2d engine's native library (libcocos2dcpp), which is not rebuilt here: it
 * holds only the other side of DCCocos2dConfigParams.updateSuccess() and prints that the engine was
 * told. Load it as the engine's activity loads its library: System.loadLibrary("cocos2dcpp").
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_dataeye_DCCocos2dConfigParams_updateSuccess(JNIEnv *env, jclass cls)
{
    printf("cocos2d stand-in: the engine was told that the online config was updated\n");
    fflush(stdout);
}
