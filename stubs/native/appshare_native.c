/*
 * Stand-in for the native screen-sharing libraries of the host (libstappshare.so for the Linux
 * classes and com.ibm.wkplc.appshare.host.linux.NativeServices, libMacShare for the Mac classes),
 * which can't be had here. Built from this one source by build.sh: without MACSHARE it exports the
 * Linux JNI names, with -DMACSHARE the Mac ones.
 *
 * It works over a virtual display: a text file named by env STAPPSHARE_DISPLAY, read again on
 * every call that needs it (format in README.md beside this file). Calls that hand data to
 * native code append one line "<nativeMethod> arg1|arg2|..." to the file named by env
 * STAPPSHARE_RECORD, when set. Failures throw java.lang.RuntimeException.
 */
#include <ctype.h>
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifdef MACSHARE
#define JN(c, m) Java_com_ibm_sametime_appshare_host_mac_##c##_##m
#else
#define JN(c, m) Java_com_ibm_sametime_appshare_host_linux_##c##_##m
#define JS(m) Java_com_ibm_wkplc_appshare_host_linux_NativeServices_##m
#endif

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
#define LOCK() pthread_mutex_lock(&lock)
#define UNLOCK() pthread_mutex_unlock(&lock)

static void fail(JNIEnv *env, const char *fmt, ...)
{
	char msg[600];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env))
		return;
	jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

/* ---------------------------------------------------------------- the virtual display file */

typedef struct {
	int handle, mode, x, y, w, h, iconLen;
	unsigned char *icon; /* NULL for '-' */
	char *title;         /* NULL for '-' */
} Win;

typedef struct {
	char *name;
	int x, y, w, h, primary, fail;
} Mon;

typedef struct {
	int hasScreen, sw, sh, frame;
	Win *wins;
	int nwins;
	Mon *mons;
	int nmons;
	int px, py;
	int hasCursor, cursorLen;
	long long cursorId;
	unsigned char *cursor;
	int *pressed;
	int npressed;
} Display;

static void free_display(Display *d)
{
	for (int i = 0; i < d->nwins; i++) {
		free(d->wins[i].icon);
		free(d->wins[i].title);
	}
	for (int i = 0; i < d->nmons; i++)
		free(d->mons[i].name);
	free(d->wins);
	free(d->mons);
	free(d->cursor);
	free(d->pressed);
	memset(d, 0, sizeof *d);
}

/* Next whitespace-separated token of *p (NUL-terminated in place), or NULL at the end. */
static char *token(char **p)
{
	char *s = *p;
	while (*s == ' ' || *s == '\t')
		s++;
	if (*s == '\0')
		return NULL;
	char *t = s;
	while (*s != '\0' && *s != ' ' && *s != '\t')
		s++;
	if (*s != '\0')
		*s++ = '\0';
	*p = s;
	return t;
}

static int num(char **p, long long *v)
{
	char *t = token(p), *end;
	if (t == NULL)
		return 0;
	*v = strtoll(t, &end, 10);
	return *end == '\0';
}

static int ints(char **p, int *out, int n)
{
	long long v;
	for (int i = 0; i < n; i++) {
		if (!num(p, &v))
			return 0;
		out[i] = (int) v;
	}
	return 1;
}

/* Decodes hex text ('-' = none): returns 0 on a bad digit or an odd length. */
static int hex(const char *t, unsigned char **out, int *len)
{
	*out = NULL;
	*len = 0;
	if (strcmp(t, "-") == 0)
		return 1;
	size_t n = strlen(t);
	if (n % 2 != 0)
		return 0;
	unsigned char *b = malloc(n / 2 + 1);
	for (size_t i = 0; i < n; i++) {
		if (!isxdigit((unsigned char) t[i])) {
			free(b);
			return 0;
		}
		int v = isdigit((unsigned char) t[i]) ? t[i] - '0' : (tolower((unsigned char) t[i]) - 'a' + 10);
		b[i / 2] = i % 2 ? (b[i / 2] << 4) | v : v;
	}
	*out = b;
	*len = (int) (n / 2);
	return 1;
}

/* Reads the display file into d; on failure throws and returns 0. */
static int load_display(JNIEnv *env, Display *d)
{
	memset(d, 0, sizeof *d);
	const char *path = getenv("STAPPSHARE_DISPLAY");
	if (path == NULL || *path == '\0') {
		fail(env, "STAPPSHARE_DISPLAY is not set");
		return 0;
	}
	FILE *f = fopen(path, "r");
	if (f == NULL) {
		fail(env, "cannot read display file %s", path);
		return 0;
	}
	char *line = NULL;
	size_t cap = 0;
	int lineNo = 0, ok = 1;
	while (ok && getline(&line, &cap, f) >= 0) {
		lineNo++;
		size_t n = strcspn(line, "\r\n");
		while (n > 0 && (line[n - 1] == ' ' || line[n - 1] == '\t'))
			n--;
		line[n] = '\0';
		char *p = line, *kind = token(&p);
		if (kind == NULL || kind[0] == '#')
			continue;
		if (strcmp(kind, "screen") == 0) {
			int v[3];
			ok = ints(&p, v, 3) && v[0] >= 0 && v[1] >= 0;
			if (ok) {
				d->hasScreen = 1;
				d->sw = v[0];
				d->sh = v[1];
				d->frame = v[2];
			}
		} else if (strcmp(kind, "window") == 0) {
			int v[6];
			char *icon;
			ok = ints(&p, v, 6) && (icon = token(&p)) != NULL;
			if (ok) {
				Win w = { v[0], v[1], v[2], v[3], v[4], v[5], 0, NULL, NULL };
				while (*p == ' ' || *p == '\t')
					p++;
				ok = hex(icon, &w.icon, &w.iconLen) && *p != '\0';
				if (!ok) {
					free(w.icon);
				} else {
					w.title = strcmp(p, "-") == 0 ? NULL : strdup(p);
					d->wins = realloc(d->wins, (d->nwins + 1) * sizeof(Win));
					d->wins[d->nwins++] = w;
				}
			}
		} else if (strcmp(kind, "monitor") == 0) {
			char *name = token(&p), *flag;
			int v[5];
			ok = name != NULL && ints(&p, v, 5);
			if (ok) {
				flag = token(&p);
				ok = flag == NULL || strcmp(flag, "fail") == 0;
				Mon m = { strdup(name), v[0], v[1], v[2], v[3], v[4] != 0, flag != NULL };
				d->mons = realloc(d->mons, (d->nmons + 1) * sizeof(Mon));
				d->mons[d->nmons++] = m;
			}
		} else if (strcmp(kind, "pointer") == 0) {
			int v[2];
			ok = ints(&p, v, 2);
			if (ok) {
				d->px = v[0];
				d->py = v[1];
			}
		} else if (strcmp(kind, "cursor") == 0) {
			char *id = token(&p), *bytes = token(&p), *end = NULL;
			ok = id != NULL && bytes != NULL;
			if (ok) {
				d->cursorId = (long long) strtoull(id, &end, 0);
				free(d->cursor);
				d->cursor = NULL;
				ok = *end == '\0' && hex(bytes, &d->cursor, &d->cursorLen);
				d->hasCursor = 1;
			}
		} else if (strcmp(kind, "pressed") == 0) {
			char *t, *end;
			while (ok && (t = token(&p)) != NULL) {
				long v = strtol(t, &end, 10);
				ok = *end == '\0';
				d->pressed = realloc(d->pressed, (d->npressed + 1) * sizeof(int));
				d->pressed[d->npressed++] = (int) v;
			}
		} else {
			ok = 0;
		}
	}
	free(line);
	fclose(f);
	if (!ok) {
		free_display(d);
		fail(env, "display file %s line %d: bad entry", path, lineNo);
	}
	return ok;
}

/* ---------------------------------------------------------------- the record file */

typedef struct {
	char *s;
	size_t n, cap;
} Buf;

static void put(Buf *b, const void *data, size_t n)
{
	if (b->n + n + 1 > b->cap) {
		b->cap = (b->n + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->n, data, n);
	b->n += n;
	b->s[b->n] = '\0';
}

static void puts_(Buf *b, const char *s)
{
	put(b, s, strlen(s));
}

/*
 * Appends "<name> args" to STAPPSHARE_RECORD. fmt has one letter an argument: s = jstring
 * (null as "null", line breaks as \n), i = int, z = jboolean; arguments are joined by '|'.
 */
static void record(JNIEnv *env, const char *name, const char *fmt, ...)
{
	const char *path = getenv("STAPPSHARE_RECORD");
	if (path == NULL || *path == '\0')
		return;
	Buf b = { 0 };
	char tmp[32];
	va_list ap;
	puts_(&b, name);
	va_start(ap, fmt);
	for (const char *c = fmt; *c; c++) {
		puts_(&b, c == fmt ? " " : "|");
		if (*c == 's') {
			jstring js = va_arg(ap, jstring);
			const char *s = js == NULL ? NULL : (*env)->GetStringUTFChars(env, js, NULL);
			if (s == NULL) {
				puts_(&b, "null");
				continue;
			}
			for (const char *q = s; *q; q++)
				puts_(&b, *q == '\n' ? "\\n" : *q == '\r' ? "\\r" : (char[]) { *q, 0 });
			(*env)->ReleaseStringUTFChars(env, js, s);
		} else if (*c == 'i') {
			snprintf(tmp, sizeof tmp, "%d", va_arg(ap, int));
			puts_(&b, tmp);
		} else {
			puts_(&b, va_arg(ap, int) ? "true" : "false");
		}
	}
	va_end(ap);
	puts_(&b, "\n");
	LOCK();
	FILE *f = fopen(path, "a");
	if (f != NULL) {
		fwrite(b.s, 1, b.n, f);
		fclose(f);
	}
	UNLOCK();
	free(b.s);
}

/* ---------------------------------------------------------------- pixels, captures, PNG */

/* The area's pixels; those outside the screen are black. NULL (and thrown) on failure. */
static uint32_t *capture(JNIEnv *env, int x, int y, int w, int h)
{
	if (w <= 0 || h <= 0) {
		fail(env, "empty capture area %dx%d", w, h);
		return NULL;
	}
	Display d;
	if (!load_display(env, &d))
		return NULL;
	if (!d.hasScreen) {
		free_display(&d);
		fail(env, "display file has no screen entry");
		return NULL;
	}
	uint32_t *px = malloc((size_t) w * h * sizeof(uint32_t));
	for (int j = 0; j < h; j++) {
		for (int i = 0; i < w; i++) {
			long long sx = (long long) x + i, sy = (long long) y + j;
			uint32_t v = 0xFF000000u;
			if (sx >= 0 && sy >= 0 && sx < d.sw && sy < d.sh)
				v |= (uint32_t) (sx * 7 + sy * 13 + (long long) d.frame * 101) & 0xFFFFFFu;
			px[(size_t) j * w + i] = v;
		}
	}
	free_display(&d);
	return px;
}

/* 0 when equal, else 0x80 | north 1 | south 2 | east 4 | west 8 for each edge whose pixels changed. */
static int difference(const uint32_t *a, int aw, int ah, const uint32_t *b, int bw, int bh)
{
	if (aw != bw || ah != bh)
		return 0x8F;
	int r = 0;
	for (int j = 0; j < ah; j++) {
		for (int i = 0; i < aw; i++) {
			if (a[(size_t) j * aw + i] == b[(size_t) j * aw + i])
				continue;
			r |= 0x80;
			if (j == 0)
				r |= 1;
			if (j == ah - 1)
				r |= 2;
			if (i == aw - 1)
				r |= 4;
			if (i == 0)
				r |= 8;
		}
	}
	return r;
}

static uint32_t crc_table[256];

static uint32_t crc32_of(const unsigned char *p, size_t n)
{
	if (crc_table[1] == 0) {
		for (uint32_t i = 0; i < 256; i++) {
			uint32_t c = i;
			for (int k = 0; k < 8; k++)
				c = c & 1 ? 0xEDB88320u ^ (c >> 1) : c >> 1;
			crc_table[i] = c;
		}
	}
	uint32_t c = 0xFFFFFFFFu;
	for (size_t i = 0; i < n; i++)
		c = crc_table[(c ^ p[i]) & 0xFF] ^ (c >> 8);
	return c ^ 0xFFFFFFFFu;
}

static void be32(Buf *b, uint32_t v)
{
	unsigned char t[4] = { v >> 24, v >> 16, v >> 8, v };
	put(b, t, 4);
}

static void chunk(Buf *png, const char *type, const unsigned char *data, size_t n)
{
	be32(png, (uint32_t) n);
	size_t start = png->n;
	put(png, type, 4);
	if (n > 0)
		put(png, data, n);
	be32(png, crc32_of((unsigned char *) png->s + start, n + 4));
}

/* An RGB PNG of the pixels, its zlib data in stored (uncompressed) deflate blocks. */
static Buf png_encode(const uint32_t *px, int w, int h)
{
	size_t row = 1 + (size_t) w * 3, rawLen = row * h;
	unsigned char *raw = malloc(rawLen);
	for (int j = 0; j < h; j++) {
		unsigned char *r = raw + row * j;
		r[0] = 0; /* filter: none */
		for (int i = 0; i < w; i++) {
			uint32_t v = px[(size_t) j * w + i];
			r[1 + 3 * i] = v >> 16;
			r[2 + 3 * i] = v >> 8;
			r[3 + 3 * i] = v;
		}
	}
	Buf z = { 0 };
	put(&z, "\x78\x01", 2);
	for (size_t off = 0; off < rawLen; ) {
		size_t n = rawLen - off > 65535 ? 65535 : rawLen - off;
		unsigned char hdr[5] = { off + n == rawLen, n & 0xFF, n >> 8, ~n & 0xFF, (~n >> 8) & 0xFF };
		put(&z, hdr, 5);
		put(&z, raw + off, n);
		off += n;
	}
	uint32_t s1 = 1, s2 = 0;
	for (size_t i = 0; i < rawLen; i++) {
		s1 = (s1 + raw[i]) % 65521;
		s2 = (s2 + s1) % 65521;
	}
	be32(&z, (s2 << 16) | s1);
	free(raw);

	Buf png = { 0 };
	put(&png, "\x89PNG\r\n\x1a\n", 8);
	unsigned char ihdr[13] = { w >> 24, w >> 16, w >> 8, w, h >> 24, h >> 16, h >> 8, h, 8, 2, 0, 0, 0 };
	chunk(&png, "IHDR", ihdr, 13);
	chunk(&png, "IDAT", (unsigned char *) z.s, z.n);
	chunk(&png, "IEND", NULL, 0);
	free(z.s);
	return png;
}

static jbyteArray bytes(JNIEnv *env, const void *data, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (a != NULL && n > 0)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) data);
	return a;
}

static jbyteArray png_bytes(JNIEnv *env, const uint32_t *px, int w, int h)
{
	Buf png = png_encode(px, w, h);
	jbyteArray a = bytes(env, png.s, (int) png.n);
	free(png.s);
	return a;
}

/* ---------------------------------------------------------------- filling Java objects */

/* Sets an int or boolean field by name, whichever of the two it is. */
static void set_field(JNIEnv *env, jobject o, const char *name, long long v)
{
	jclass c = (*env)->GetObjectClass(env, o);
	const char *sigs = "IZ";
	for (const char *s = sigs; *s; s++) {
		char sig[2] = { *s, 0 };
		jfieldID f = (*env)->GetFieldID(env, c, name, sig);
		if (f == NULL) {
			(*env)->ExceptionClear(env);
			continue;
		}
		if (*s == 'I')
			(*env)->SetIntField(env, o, f, (jint) v);
		else
			(*env)->SetBooleanField(env, o, f, v != 0);
		(*env)->DeleteLocalRef(env, c);
		return;
	}
	fail(env, "no field %s to fill", name);
}

/* ---------------------------------------------------------------- NativeServices images (Linux) */

#ifndef MACSHARE
typedef struct {
	int w, h;
	uint32_t *px;
} Img;

static Img *imgs;  /* handle n is imgs[n - 1]; a flushed image has px NULL */
static int nimgs;

static Img *image(JNIEnv *env, jint handle)
{
	if (handle < 1 || handle > nimgs || imgs[handle - 1].px == NULL) {
		fail(env, "invalid image handle %d", handle);
		return NULL;
	}
	return &imgs[handle - 1];
}

JNIEXPORT jint JNICALL JS(nativeGetScreenCapture)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h)
{
	uint32_t *px = capture(env, x, y, w, h);
	if (px == NULL)
		return 0;
	LOCK();
	imgs = realloc(imgs, (nimgs + 1) * sizeof(Img));
	imgs[nimgs] = (Img) { w, h, px };
	int handle = ++nimgs;
	UNLOCK();
	return handle;
}

JNIEXPORT jbyte JNICALL JS(nativeGetDifference)(JNIEnv *env, jclass c, jint prev, jint cur, jbyte neighbors)
{
	int r = 0;
	LOCK();
	Img *a = image(env, prev), *b = a == NULL ? NULL : image(env, cur);
	if (b != NULL)
		r = difference(a->px, a->w, a->h, b->px, b->w, b->h);
	UNLOCK();
	/* edge bits only for the neighbours that exist (Neighbors.toByte uses the same bits) */
	if (r != 0)
		r = 0x80 | (r & neighbors & 0x0F);
	return (jbyte) r;
}

JNIEXPORT jbyteArray JNICALL JS(nativeGetCompressedBytes)(JNIEnv *env, jclass c, jint handle)
{
	jbyteArray r = NULL;
	LOCK();
	Img *a = image(env, handle);
	if (a != NULL)
		r = png_bytes(env, a->px, a->w, a->h);
	UNLOCK();
	return r;
}

JNIEXPORT jint JNICALL JS(nativeGetPixel)(JNIEnv *env, jclass c, jint handle, jint x, jint y)
{
	jint r = 0;
	LOCK();
	Img *a = image(env, handle);
	if (a != NULL && (x < 0 || y < 0 || x >= a->w || y >= a->h))
		fail(env, "pixel %d,%d outside the %dx%d image", x, y, a->w, a->h);
	else if (a != NULL)
		r = (jint) a->px[(size_t) y * a->w + x];
	UNLOCK();
	return r;
}

JNIEXPORT jintArray JNICALL JS(nativeGetPixels)(JNIEnv *env, jclass c, jint handle)
{
	jintArray r = NULL;
	LOCK();
	Img *a = image(env, handle);
	if (a != NULL && (r = (*env)->NewIntArray(env, a->w * a->h)) != NULL)
		(*env)->SetIntArrayRegion(env, r, 0, a->w * a->h, (const jint *) a->px);
	UNLOCK();
	return r;
}

JNIEXPORT void JNICALL JS(nativeFlush)(JNIEnv *env, jclass c, jint handle)
{
	LOCK();
	Img *a = image(env, handle);
	if (a != NULL) {
		free(a->px);
		a->px = NULL;
	}
	UNLOCK();
}
#endif

/* ---------------------------------------------------------------- mouse and cursor */

static jint mouse(JNIEnv *env, int wantY)
{
	Display d;
	if (!load_display(env, &d))
		return 0;
	jint r = wantY ? d.py : d.px;
	free_display(&d);
	return r;
}

static jbyteArray cursor_bytes(JNIEnv *env)
{
	Display d;
	if (!load_display(env, &d))
		return NULL;
	jbyteArray r = d.hasCursor ? bytes(env, d.cursor, d.cursorLen) : NULL;
	free_display(&d);
	return r;
}

static jlong cursor_id(JNIEnv *env)
{
	Display d;
	if (!load_display(env, &d))
		return 0;
	jlong r = d.cursorId;
	free_display(&d);
	return r;
}

JNIEXPORT jint JNICALL JN(NativeMouseCapturer, nativeGetMouseX)(JNIEnv *env, jclass c) { return mouse(env, 0); }
JNIEXPORT jint JNICALL JN(NativeMouseCapturer, nativeGetMouseY)(JNIEnv *env, jclass c) { return mouse(env, 1); }
JNIEXPORT jlong JNICALL JN(NativeMouseCapturer, nativeGetCursorId)(JNIEnv *env, jclass c) { return cursor_id(env); }
JNIEXPORT jbyteArray JNICALL JN(NativeMouseCapturer, nativeGetCursorBytes)(JNIEnv *env, jclass c, jboolean alpha)
{
	return cursor_bytes(env);
}
#ifndef MACSHARE
JNIEXPORT jint JNICALL JS(nativeGetMouseX)(JNIEnv *env, jclass c) { return mouse(env, 0); }
JNIEXPORT jint JNICALL JS(nativeGetMouseY)(JNIEnv *env, jclass c) { return mouse(env, 1); }
JNIEXPORT jbyteArray JNICALL JS(nativeGetCursorBytes)(JNIEnv *env, jclass c) { return cursor_bytes(env); }
#endif

/* ---------------------------------------------------------------- toolbar */

static jboolean pressed(JNIEnv *env, jint id)
{
	Display d;
	if (!load_display(env, &d))
		return JNI_FALSE;
	jboolean r = JNI_FALSE;
	for (int i = 0; i < d.npressed; i++)
		if (d.pressed[i] == id)
			r = JNI_TRUE;
	free_display(&d);
	return r;
}

JNIEXPORT jboolean JNICALL JN(NativeToolbar, nativeIsButtonPressed)(JNIEnv *env, jclass c, jint id)
{
	return pressed(env, id);
}

JNIEXPORT void JNICALL JN(NativeToolbar, nativeSetToolbarVisible)(JNIEnv *env, jclass c, jboolean visible)
{
	record(env, "nativeSetToolbarVisible", "z", visible);
}

JNIEXPORT void JNICALL JN(NativeToolbar, nativeDestroyToolbar)(JNIEnv *env, jclass c)
{
	record(env, "nativeDestroyToolbar", "");
}

#ifdef MACSHARE
JNIEXPORT void JNICALL JN(NativeToolbar, nativeInitToolbar)(JNIEnv *env, jclass c, jstring name, jstring first,
		jstring second, jstring third, jstring more, jstring runNotepad, jstring warning, jboolean office,
		jboolean explorer)
{
	record(env, "nativeInitToolbar", "ssssssszz", name, first, second, third, more, runNotepad, warning, office,
			explorer);
}
#else
JNIEXPORT void JNICALL JN(NativeToolbar, nativeInitToolbar)(JNIEnv *env, jclass c, jstring message, jstring stop,
		jstring prefs, jstring help, jstring leave, jboolean highlightAuthor)
{
	record(env, "nativeInitToolbar", "sssssz", message, stop, prefs, help, leave, highlightAuthor);
}

JNIEXPORT jboolean JNICALL JS(nativeIsButtonPressed)(JNIEnv *env, jobject o, jint id) { return pressed(env, id); }

JNIEXPORT void JNICALL JS(nativeSetToolbarVisible)(JNIEnv *env, jobject o, jboolean visible)
{
	record(env, "nativeSetToolbarVisible", "z", visible);
}

JNIEXPORT void JNICALL JS(nativeInitToolbar)(JNIEnv *env, jobject o, jstring s1, jstring s2)
{
	record(env, "nativeInitToolbar", "ss", s1, s2);
}

JNIEXPORT void JNICALL JS(nativeDestroyToolbar)(JNIEnv *env, jobject o)
{
	record(env, "nativeDestroyToolbar", "");
}

/* ---------------------------------------------------------------- library loader (Linux) */

JNIEXPORT void JNICALL JN(NativeLinuxLibLoader, nativeInitLibrary)(JNIEnv *env, jclass c, jstring name)
{
	record(env, "nativeInitLibrary", "s", name);
}
#endif

/* ---------------------------------------------------------------- window tracking */

/* Fills mode, x, y, width, height from the window whose handle is hwnd; no such window is mode 2. */
JNIEXPORT void JNICALL JN(NativeApplicationTracker, nativeGetWindowLocationUpdate)(JNIEnv *env, jclass c,
		jint mode, jint hwnd, jobject update)
{
	Display d;
	if (!load_display(env, &d))
		return;
	Win gone = { hwnd, 2, 0, 0, 0, 0, 0, NULL, NULL }, *w = &gone;
	for (int i = 0; i < d.nwins; i++)
		if (d.wins[i].handle == hwnd)
			w = &d.wins[i];
	const char *names[] = { "mode", "x", "y", "width", "height" };
	int values[] = { w->mode, w->x, w->y, w->w, w->h };
	for (int i = 0; i < 5 && !(*env)->ExceptionCheck(env); i++)
		set_field(env, update, names[i], values[i]);
	free_display(&d);
}

/* ---------------------------------------------------------------- capturing */

static int capOn, capX, capY, capW, capH;
static uint32_t *base; /* the frame last handed out, or set as keyframe; NULL forces a full update */
static int baseW, baseH;

static int capturing(JNIEnv *env)
{
	if (!capOn)
		fail(env, "capturing not started");
	return capOn;
}

static void set_base(uint32_t *px, int w, int h)
{
	free(base);
	base = px;
	baseW = w;
	baseH = h;
}

JNIEXPORT void JNICALL JN(NativeCapturer, nativeStartCapturing)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h)
{
	record(env, "nativeStartCapturing", "iiii", x, y, w, h);
	LOCK();
	capOn = 1;
	capX = x;
	capY = y;
	capW = w;
	capH = h;
	set_base(NULL, 0, 0);
	UNLOCK();
}

JNIEXPORT void JNICALL JN(NativeCapturer, nativeMoveCaptureArea)(JNIEnv *env, jclass c, jint x, jint y)
{
	record(env, "nativeMoveCaptureArea", "ii", x, y);
	LOCK();
	if (capturing(env)) {
		capX = x;
		capY = y;
	}
	UNLOCK();
}

JNIEXPORT void JNICALL JN(NativeCapturer, nativeStopCapturing)(JNIEnv *env, jclass c)
{
	record(env, "nativeStopCapturing", "");
	LOCK();
	capOn = 0;
	set_base(NULL, 0, 0);
	UNLOCK();
}

/* A PNG of the area when forced, without a baseline or when it changed since; null when unchanged. */
JNIEXPORT jbyteArray JNICALL JN(NativeCapturer, nativeGetImageUpdate)(JNIEnv *env, jclass c, jint x, jint y,
		jint w, jint h, jboolean full)
{
	jbyteArray r = NULL;
	LOCK();
	uint32_t *px = capturing(env) ? capture(env, x, y, w, h) : NULL;
	if (px != NULL) {
		if (full || base == NULL || difference(base, baseW, baseH, px, w, h) != 0)
			r = png_bytes(env, px, w, h);
		set_base(px, w, h);
	}
	UNLOCK();
	return r;
}

/* True when the area differs from the baseline (or there is none); the threshold is not used. */
JNIEXPORT jboolean JNICALL JN(NativeCapturer, nativeHasImageChanged)(JNIEnv *env, jclass c, jint x, jint y,
		jint w, jint h, jint threshold)
{
	jboolean r = JNI_FALSE;
	LOCK();
	uint32_t *px = capturing(env) ? capture(env, x, y, w, h) : NULL;
	if (px != NULL) {
		r = base == NULL || difference(base, baseW, baseH, px, w, h) != 0;
		free(px);
	}
	UNLOCK();
	return r;
}

/* The current capture area becomes the baseline. */
JNIEXPORT void JNICALL JN(NativeCapturer, nativeUpdateKeyframe)(JNIEnv *env, jclass c)
{
	record(env, "nativeUpdateKeyframe", "");
	LOCK();
	uint32_t *px = capturing(env) ? capture(env, capX, capY, capW, capH) : NULL;
	if (px != NULL)
		set_base(px, capW, capH);
	UNLOCK();
}

JNIEXPORT void JNICALL JN(NativeCapturer, nativeResetBaselineKeyframe)(JNIEnv *env, jclass c)
{
	record(env, "nativeResetBaselineKeyframe", "");
	LOCK();
	set_base(NULL, 0, 0);
	UNLOCK();
}

JNIEXPORT void JNICALL JN(NativeCapturer, nativeBandwidthChanged)(JNIEnv *env, jclass c, jint bw)
{
	record(env, "nativeBandwidthChanged", "i", bw);
}

JNIEXPORT void JNICALL JN(NativeCapturer, nativeSetQualityLevel)(JNIEnv *env, jclass c, jint q)
{
	record(env, "nativeSetQualityLevel", "i", q);
}

JNIEXPORT void JNICALL JN(NativeCapturer, nativeSetScreenSharingProperties)(JNIEnv *env, jclass c, jstring text)
{
	record(env, "nativeSetScreenSharingProperties", "s", text);
}

/* ---------------------------------------------------------------- selection: windows, monitors, frame */

static Display winList, monList; /* the lists made by nativeCreateWindowList / nativeCreateMonitorList */
static int haveWinList, haveMonList, frameHandle, nextFrame = 1000;

JNIEXPORT jint JNICALL JN(NativeSelectionService, nativeCreateWindowList)(JNIEnv *env, jclass c)
{
	Display d;
	if (!load_display(env, &d))
		return 0;
	int n = 0; /* windows that are gone (mode 2) are not listed */
	for (int i = 0; i < d.nwins; i++) {
		if (d.wins[i].mode == 2) {
			free(d.wins[i].icon);
			free(d.wins[i].title);
		} else {
			d.wins[n++] = d.wins[i];
		}
	}
	d.nwins = n;
	LOCK();
	free_display(&winList);
	winList = d;
	haveWinList = 1;
	UNLOCK();
	return n;
}

static Win *listed_window(JNIEnv *env, jint pos)
{
	if (!haveWinList || pos < 0 || pos >= winList.nwins) {
		fail(env, "no window %d in the window list", pos);
		return NULL;
	}
	return &winList.wins[pos];
}

JNIEXPORT jint JNICALL JN(NativeSelectionService, nativeGetWindowHandle)(JNIEnv *env, jclass c, jint pos)
{
	LOCK();
	Win *w = listed_window(env, pos);
	jint r = w == NULL ? 0 : w->handle;
	UNLOCK();
	return r;
}

JNIEXPORT jstring JNICALL JN(NativeSelectionService, nativeGetWindowTitle)(JNIEnv *env, jclass c, jint pos)
{
	LOCK();
	Win *w = listed_window(env, pos);
	jstring r = w == NULL || w->title == NULL ? NULL : (*env)->NewStringUTF(env, w->title);
	UNLOCK();
	return r;
}

JNIEXPORT jbyteArray JNICALL JN(NativeSelectionService, nativeGetWindowIcon)(JNIEnv *env, jclass c, jint pos)
{
	LOCK();
	Win *w = listed_window(env, pos);
	jbyteArray r = w == NULL || w->icon == NULL ? NULL : bytes(env, w->icon, w->iconLen);
	UNLOCK();
	return r;
}

JNIEXPORT void JNICALL JN(NativeSelectionService, nativeBringWindowToFront)(JNIEnv *env, jclass c, jint handle)
{
	record(env, "nativeBringWindowToFront", "i", handle);
}

/* A new frame handle each time; the frame stays until deleted. */
JNIEXPORT jint JNICALL JN(NativeSelectionService, nativeCreateSharedFrame)(JNIEnv *env, jclass c, jstring title,
		jstring subtitle, jstring context, jboolean windowList)
{
	record(env, "nativeCreateSharedFrame", "sssz", title, subtitle, context, windowList);
	LOCK();
	frameHandle = nextFrame++;
	jint r = frameHandle;
	UNLOCK();
	return r;
}

/* 0 when handle is the live frame (which is then gone), else -1. */
JNIEXPORT jint JNICALL JN(NativeSelectionService, nativeDeleteSharedFrame)(JNIEnv *env, jclass c, jint handle)
{
	record(env, "nativeDeleteSharedFrame", "i", handle);
	LOCK();
	jint r = handle != 0 && handle == frameHandle ? 0 : -1;
	if (r == 0)
		frameHandle = 0;
	UNLOCK();
	return r;
}

JNIEXPORT void JNICALL JN(NativeSelectionService, nativeHighlightWindow)(JNIEnv *env, jclass c, jint handle)
{
	record(env, "nativeHighlightWindow", "i", handle);
}

JNIEXPORT void JNICALL JN(NativeSelectionService, nativeUnhighlightWindow)(JNIEnv *env, jclass c)
{
	record(env, "nativeUnhighlightWindow", "");
}

JNIEXPORT void JNICALL JN(NativeSelectionService, nativeHighlightMonitor)(JNIEnv *env, jclass c, jint index,
		jboolean full)
{
	record(env, "nativeHighlightMonitor", "iz", index, full);
}

JNIEXPORT void JNICALL JN(NativeSelectionService, nativeUnhighlightMonitor)(JNIEnv *env, jclass c)
{
	record(env, "nativeUnhighlightMonitor", "");
}

JNIEXPORT jint JNICALL JN(NativeSelectionService, nativeCreateMonitorList)(JNIEnv *env, jclass c)
{
	Display d;
	if (!load_display(env, &d))
		return 0;
	record(env, "nativeCreateMonitorList", "");
	LOCK();
	free_display(&monList);
	monList = d;
	haveMonList = 1;
	UNLOCK();
	return d.nmons;
}

/* Fills handle (the index), left, top, right, bottom and isPrimaryMonitor; returns the name. */
JNIEXPORT jstring JNICALL JN(NativeSelectionService, nativeGetMonitorInfo)(JNIEnv *env, jclass c, jint i,
		jobject info)
{
	jstring r = NULL;
	LOCK();
	if (!haveMonList || i < 0 || i >= monList.nmons) {
		fail(env, "no monitor %d in the monitor list", i);
	} else if (monList.mons[i].fail) {
		fail(env, "monitor %s cannot be queried", monList.mons[i].name);
	} else {
		Mon *m = &monList.mons[i];
		const char *names[] = { "handle", "left", "top", "right", "bottom", "isPrimaryMonitor" };
		long long values[] = { i, m->x, m->y, (long long) m->x + m->w, (long long) m->y + m->h, m->primary };
		for (int k = 0; k < 6 && !(*env)->ExceptionCheck(env); k++)
			set_field(env, info, names[k], values[k]);
		if (!(*env)->ExceptionCheck(env))
			r = (*env)->NewStringUTF(env, m->name);
	}
	UNLOCK();
	return r;
}

JNIEXPORT void JNICALL JN(NativeSelectionService, nativeDeleteMonitorList)(JNIEnv *env, jclass c)
{
	record(env, "nativeDeleteMonitorList", "");
	LOCK();
	free_display(&monList);
	haveMonList = 0;
	UNLOCK();
}
