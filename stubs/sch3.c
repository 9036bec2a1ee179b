/*
 * Plain stand-in for libsch3.so, the native game library, which is not in this repo.
 * b(dir) keeps the files dir; every native call, b included, appends one line
 * "Class.method(arguments)" to <dir>/sch3.log. Nothing more.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static char logPath[4096];

static void note(const char *method, const char *format, ...) {
	FILE *log = fopen(logPath, "a");
	va_list args;

	if (log == NULL) {
		return;
	}
	va_start(args, format);
	fprintf(log, "%s(", method);
	vfprintf(log, format, args);
	fputs(")\n", log);
	va_end(args);
	fclose(log);
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_obmeren_sch3_##name

NATIVE(MainActivity_b)(JNIEnv *env, jclass cls, jstring dir) {
	const char *path = (*env)->GetStringUTFChars(env, dir, NULL);

	snprintf(logPath, sizeof logPath, "%s/sch3.log", path);
	note("MainActivity.b", "%s", path);
	(*env)->ReleaseStringUTFChars(env, dir, path);
}

NATIVE(MainActivity_j)(JNIEnv *env, jclass cls, jstring name, jboolean flag) {
	const char *text = (*env)->GetStringUTFChars(env, name, NULL);

	note("MainActivity.j", "%s, %d", text, flag);
	(*env)->ReleaseStringUTFChars(env, name, text);
}

NATIVE(MainActivity_c)(JNIEnv *env, jclass cls, jfloat tilt) { note("MainActivity.c", "%g", tilt); }
NATIVE(MainActivity_h)(JNIEnv *env, jclass cls, jboolean paused) { note("MainActivity.h", "%d", paused); }
NATIVE(MainActivity_d)(JNIEnv *env, jclass cls) { note("MainActivity.d", ""); }
NATIVE(MainActivity_e)(JNIEnv *env, jclass cls) { note("MainActivity.e", ""); }
NATIVE(MainActivity_f)(JNIEnv *env, jclass cls) { note("MainActivity.f", ""); }
NATIVE(MainActivity_g)(JNIEnv *env, jclass cls) { note("MainActivity.g", ""); }
NATIVE(MainActivity_i)(JNIEnv *env, jclass cls) { note("MainActivity.i", ""); }
NATIVE(MainActivity_k)(JNIEnv *env, jclass cls) { note("MainActivity.k", ""); }

NATIVE(DRenderer_a)(JNIEnv *env, jclass cls) { note("DRenderer.a", ""); }
NATIVE(DRenderer_b)(JNIEnv *env, jclass cls) { note("DRenderer.b", ""); }
NATIVE(DRenderer_c)(JNIEnv *env, jclass cls) { note("DRenderer.c", ""); }
NATIVE(DRenderer_d)(JNIEnv *env, jclass cls, jint width, jint height) {
	note("DRenderer.d", "%d, %d", width, height);
}
NATIVE(DRenderer_e)(JNIEnv *env, jclass cls) { note("DRenderer.e", ""); }

NATIVE(MainGLView_a)(JNIEnv *env, jclass cls, jint type, jint pointer, jfloat x, jfloat y) {
	note("MainGLView.a", "%d, %d, %g, %g", type, pointer, x, y);
}
