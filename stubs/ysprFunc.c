/*
 * Stand-in for the Windows JNI library ysprFunc (a PDF reader driving a printer), for
 * fenrora.ysprcom.ysprFunc. No reader or printer is driven: the printer is a folder named by the
 * printer's "printer" value, and printing a PDF copies it into that folder under its own name.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define MAXPRT 64

static char prtdir[MAXPRT][4096];   /* printer folder per context (context = index + 1) */
static int used[MAXPRT];

static void copystr(JNIEnv *env, jbyteArray arr, jint len, char *buf, size_t size)
{
	if (len < 0 || (size_t)len >= size) len = 0;
	(*env)->GetByteArrayRegion(env, arr, 0, len, (jbyte *)buf);
	buf[len] = '\0';
}

static char *getdir(jint pctprt)
{
	return (pctprt > 0 && pctprt <= MAXPRT && used[pctprt - 1]) ? prtdir[pctprt - 1] : NULL;
}

static jbyteArray tobytes(JNIEnv *env, const char *str)
{
	jbyteArray arr;

	if (str == NULL) return NULL;
	arr = (*env)->NewByteArray(env, strlen(str));
	(*env)->SetByteArrayRegion(env, arr, 0, strlen(str), (const jbyte *)str);
	return arr;
}

JNIEXPORT jint JNICALL Java_fenrora_ysprcom_ysprFunc_jnInitSv(JNIEnv *env, jobject obj,
	jbyteArray logFile, jint logLen, jbyteArray reader, jint readerLen)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_fenrora_ysprcom_ysprFunc_jnInitPrinter(JNIEnv *env, jobject obj,
	jint pctsv, jbyteArray printer, jint prtLen, jbyteArray workDir, jint workLen)
{
	char dir[4096];
	struct stat st;
	int i;

	copystr(env, printer, prtLen, dir, sizeof(dir));
	if (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode))
		return 0;
	for (i = 0; i < MAXPRT; i++) {
		if (__sync_lock_test_and_set(&used[i], 1) == 0) {
			strcpy(prtdir[i], dir);
			return i + 1;
		}
	}
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_fenrora_ysprcom_ysprFunc_jnGetDriver(JNIEnv *env, jobject obj, jint pctprt)
{
	return tobytes(env, getdir(pctprt) ? "ysprFunc stand-in (folder printer)" : NULL);
}

JNIEXPORT jbyteArray JNICALL Java_fenrora_ysprcom_ysprFunc_jnGetPort(JNIEnv *env, jobject obj, jint pctprt)
{
	return tobytes(env, getdir(pctprt));
}

JNIEXPORT jint JNICALL Java_fenrora_ysprcom_ysprFunc_jnPrintPdf(JNIEnv *env, jobject obj,
	jint pctprt, jbyteArray pdfFile, jint pdfLen)
{
	char src[4096], dst[8192], buf[8192];
	const char *name;
	char *dir = getdir(pctprt);
	FILE *in, *out;
	size_t n;
	int rc = 0;

	copystr(env, pdfFile, pdfLen, src, sizeof(src));
	if (dir == NULL || (in = fopen(src, "rb")) == NULL)
		return -1;
	n = fread(buf, 1, 5, in);
	name = strrchr(src, '/') ? strrchr(src, '/') + 1 : src;
	snprintf(dst, sizeof(dst), "%s/%s", dir, name);
	if (n != 5 || memcmp(buf, "%PDF-", 5) != 0 || (out = fopen(dst, "wb")) == NULL) {
		fclose(in);
		return -2;
	}
	do {
		if (fwrite(buf, 1, n, out) != n) rc = -3;
	} while ((n = fread(buf, 1, sizeof(buf), in)) > 0);
	if (ferror(in) || fclose(out) != 0) rc = -3;
	fclose(in);
	return rc;
}

JNIEXPORT jint JNICALL Java_fenrora_ysprcom_ysprFunc_jnWaitPrint(JNIEnv *env, jobject obj, jint pctprt, jint waitTime)
{
	return 0;   /* the copy is done at once */
}

JNIEXPORT jint JNICALL Java_fenrora_ysprcom_ysprFunc_jnAbortPrint(JNIEnv *env, jobject obj, jint pctprt)
{
	return 0;
}

JNIEXPORT void JNICALL Java_fenrora_ysprcom_ysprFunc_jnTermPrinter(JNIEnv *env, jobject obj, jint pctprt)
{
	if (getdir(pctprt))
		__sync_lock_release(&used[pctprt - 1]);
}

JNIEXPORT void JNICALL Java_fenrora_ysprcom_ysprFunc_jnTermSv(JNIEnv *env, jobject obj, jint pctsv)
{
}
