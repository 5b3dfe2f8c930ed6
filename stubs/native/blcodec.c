/*
 * Stand-in for the video SDK's native library libblcodec, which is not available: the natives of
 * com.lanvezo.app.api.NativeBridge. Each call goes to the Java class blcodec.Blcodec
 * (stubs/blcodec), which talks HTTP to the video server at the base URL that verify receives.
 * Built by the Maven build (gcc -shared -fPIC) into target/native/libblcodec.so.
 */
#include <jni.h>

static jclass helper(JNIEnv *env) {
	return (*env)->FindClass(env, "blcodec/Blcodec");
}

JNIEXPORT void JNICALL Java_com_lanvezo_app_api_NativeBridge_init(JNIEnv *env, jclass cls) {
	jclass h = helper(env);
	(*env)->CallStaticVoidMethod(env, h, (*env)->GetStaticMethodID(env, h, "init", "()V"));
}

JNIEXPORT jint JNICALL Java_com_lanvezo_app_api_NativeBridge_verify(JNIEnv *env, jclass cls,
		jstring deviceKey, jstring baseUrl) {
	jclass h = helper(env);
	jmethodID m = (*env)->GetStaticMethodID(env, h, "verify", "(Ljava/lang/String;Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, h, m, deviceKey, baseUrl);
}

JNIEXPORT jobject JNICALL Java_com_lanvezo_app_api_NativeBridge_request(JNIEnv *env, jclass cls,
		jint command, jstring params, jstring body) {
	jclass h = helper(env);
	jmethodID m = (*env)->GetStaticMethodID(env, h, "request",
			"(ILjava/lang/String;Ljava/lang/String;)Lcom/lanvezo/app/api/NativeResult;");
	return (*env)->CallStaticObjectMethod(env, h, m, command, params, body);
}

JNIEXPORT jstring JNICALL Java_com_lanvezo_app_api_NativeBridge_fetchConfig(JNIEnv *env, jclass cls) {
	jclass h = helper(env);
	jmethodID m = (*env)->GetStaticMethodID(env, h, "fetchConfig", "()Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, h, m);
}

JNIEXPORT jstring JNICALL Java_com_lanvezo_app_api_NativeBridge_getVersion(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "1.0");
}
