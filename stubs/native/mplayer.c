/*
 * Stand-in for the native playback engine (libmplayer.so), written from its Java callers in
 * MPlayer and FileBrowser. It plays 16-bit PCM RIFF/WAVE files (samples handed to the app's
 * audio writer) and YUV4MPEG2 files (one update() a frame, pixels not decoded), and .m3u/.pls
 * lists of them; anything else, URLs included, fails to open. It reports back through the
 * callbacks that the real engine calls: stop, update_status, aoinit/aouninit,
 * jnativeConfig/update/jnativeDeconfig.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#define BLOCK 1024
#define MAXCMD 64
#define MAXENTRIES 256

typedef struct {
	int kind; /* 0 none, 1 wav, 2 y4m */
	long size;
	int rate, channels, byterate;
	long data_off, data_len;
	int w, h;
	double fps;
	long frames;
	double length; /* seconds */
} media_t;

static pthread_mutex_t m = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static char *queue[MAXCMD];
static int queued;
static char data_path[1024];
static int eq_id;

/* Playback state: written by the engine thread under m, read by getdata under m. */
static media_t cur;
static FILE *cur_file;
static int playing, paused, ao_open;
static double speed = 1.0, base_pos, base_time;
static long next_off;
static unsigned char *audio_buf;

static JNIEnv *env;
static jclass player;

static double now(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Position in seconds; call with m held. */
static double position(void) {
	if (!playing || paused)
		return base_pos;
	return base_pos + (now() - base_time) * speed;
}

static void set_position(double p) {
	if (p < 0)
		p = 0;
	if (p > cur.length)
		p = cur.length;
	base_pos = p;
	base_time = now();
	next_off = ((long) (p * cur.byterate)) / BLOCK * BLOCK;
}

static void enqueue(const char *cmd) {
	pthread_mutex_lock(&m);
	if (queued < MAXCMD)
		queue[queued++] = strdup(cmd);
	pthread_cond_signal(&cond);
	pthread_mutex_unlock(&m);
}

static unsigned le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long le32(const unsigned char *p) { return le16(p) | (unsigned long) le16(p + 2) << 16; }

/* Reads what the file's header says; returns 0 when it is no media the engine can play. */
static int probe(FILE *f, media_t *md) {
	unsigned char h[12];
	memset(md, 0, sizeof *md);
	fseek(f, 0, SEEK_END);
	md->size = ftell(f);
	rewind(f);
	if (fread(h, 1, 12, f) != 12)
		return 0;
	if (!memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
		int fmt = 0, bits = 0;
		unsigned char c[8], b[16];
		while (fread(c, 1, 8, f) == 8) {
			unsigned long len = le32(c + 4);
			if (!memcmp(c, "fmt ", 4) && len >= 16 && fread(b, 1, 16, f) == 16) {
				fmt = le16(b);
				md->channels = le16(b + 2);
				md->rate = le32(b + 4);
				md->byterate = le32(b + 8);
				bits = le16(b + 14);
				fseek(f, len - 16 + (len & 1), SEEK_CUR);
			} else if (!memcmp(c, "data", 4)) {
				md->data_off = ftell(f);
				md->data_len = md->size - md->data_off;
				if ((long) len < md->data_len)
					md->data_len = len;
				break;
			} else {
				fseek(f, len + (len & 1), SEEK_CUR);
			}
		}
		if (fmt != 1 || bits != 16 || md->byterate <= 0 || md->rate <= 0 || md->channels < 1
				|| md->channels > 2 || !md->data_off)
			return 0;
		md->kind = 1;
		md->length = (double) md->data_len / md->byterate;
		return 1;
	}
	if (!memcmp(h, "YUV4MPEG2 ", 10)) {
		char line[256], *t;
		long frame;
		int num = 25, den = 1;
		rewind(f);
		if (!fgets(line, sizeof line, f) || !strchr(line, '\n'))
			return 0;
		md->data_off = ftell(f);
		frame = 0;
		for (t = strtok(line + 10, " \n"); t; t = strtok(NULL, " \n")) {
			if (*t == 'W')
				md->w = atoi(t + 1);
			else if (*t == 'H')
				md->h = atoi(t + 1);
			else if (*t == 'F')
				sscanf(t + 1, "%d:%d", &num, &den);
			else if (*t == 'C')
				frame = !strncmp(t + 1, "444", 3) ? 3 : !strncmp(t + 1, "422", 3) ? 2 : !strncmp(t + 1, "mono", 4) ? -1 : 0;
		}
		if (md->w <= 0 || md->h <= 0 || num <= 0 || den <= 0)
			return 0;
		frame = frame == 3 ? 3L * md->w * md->h : frame == 2 ? 2L * md->w * md->h
				: frame == -1 ? (long) md->w * md->h : 3L * md->w * md->h / 2;
		md->fps = (double) num / den;
		md->frames = (md->size - md->data_off) / (6 + frame);
		md->kind = 2;
		md->length = md->frames / md->fps;
		return 1;
	}
	return 0;
}

/* Calls back into MPlayer; a Java exception is printed and cleared. */
static void call(const char *name, const char *sig, ...) {
	va_list ap;
	jmethodID id = (*env)->GetStaticMethodID(env, player, name, sig);
	if (id) {
		va_start(ap, sig);
		if (sig[strlen(sig) - 1] == 'I')
			(*env)->CallStaticIntMethodV(env, player, id, ap);
		else if (sig[strlen(sig) - 1] == 'V')
			(*env)->CallStaticVoidMethodV(env, player, id, ap);
		else
			(*env)->DeleteLocalRef(env, (*env)->CallStaticObjectMethodV(env, player, id, ap));
		va_end(ap);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static double next_report;

/* Reports the position at once; the next report is due a second later. */
static void report(void) {
	double p, len;
	int pause;
	pthread_mutex_lock(&m);
	p = position();
	len = cur.length;
	pause = paused;
	pthread_mutex_unlock(&m);
	call("update_status", "(IIIII)V", (int) p, (int) (len + 0.5), len > 0 ? (int) (p * 100 / len) : 0, pause, 0);
	next_report = now() + 1;
}

/* The list being played. */
static char *entries[MAXENTRIES];
static int entry_count, entry, played;
static long last_frame;

static void close_media(void) {
	int kind = cur.kind;
	if (!playing)
		return;
	pthread_mutex_lock(&m);
	playing = 0;
	ao_open = 0;
	cur.kind = 0;
	pthread_mutex_unlock(&m);
	fclose(cur_file);
	cur_file = NULL;
	if (kind == 1) {
		call("aouninit", "()V");
	} else {
		call("jnativeDeconfig", "()V");
	}
}

static void clear_list(void) {
	while (entry_count > 0)
		free(entries[--entry_count]);
}

/* Opens entry i of the list, or the next one that opens; past the end the list is over. */
static void open_entry(int i) {
	close_media();
	for (entry = i < 0 ? 0 : i; entry < entry_count; entry++) {
		media_t md;
		FILE *f = fopen(entries[entry], "rb");
		if (!f)
			continue;
		if (!probe(f, &md)) {
			fclose(f);
			continue;
		}
		pthread_mutex_lock(&m);
		cur = md;
		cur_file = f;
		paused = 0;
		set_position(0);
		playing = 1;
		pthread_mutex_unlock(&m);
		if (md.kind == 1) {
			call("aoinit", "(II)I", md.rate, md.channels);
			pthread_mutex_lock(&m);
			ao_open = 1;
			set_position(0);
			pthread_mutex_unlock(&m);
		} else {
			call("jnativeConfig", "(II)Landroid/graphics/Bitmap;", md.w, md.h);
		}
		last_frame = -1;
		played = 1;
		call("stop", "(I)V", 2);
		report();
		return;
	}
	clear_list();
	call("stop", "(I)V", played ? 0 : 3);
}

static char *trim(char *s) {
	char *e;
	while (*s == ' ' || *s == '\t')
		s++;
	for (e = s + strlen(s); e > s && (e[-1] == '\n' || e[-1] == '\r' || e[-1] == ' '); e--)
		;
	*e = 0;
	return s;
}

/* Reads an .m3u (a line an entry, # lines skipped) or .pls (FileN= entries) list. */
static int read_list(const char *name) {
	char line[2048], dir[1024] = "", *s;
	int pls = 0;
	FILE *f = fopen(name, "r");
	if (!f)
		return 0;
	if ((s = strrchr(name, '/')) && s - name < (long) sizeof dir)
		snprintf(dir, sizeof dir, "%.*s", (int) (s - name + 1), name);
	while (fgets(line, sizeof line, f) && entry_count < MAXENTRIES) {
		s = trim(line);
		if (!strcasecmp(s, "[playlist]"))
			pls = 1;
		if (pls) {
			if (strncasecmp(s, "File", 4) || !strchr(s, '='))
				continue;
			s = trim(strchr(s, '=') + 1);
		}
		if (!*s || *s == '#' || *s == '[')
			continue;
		if (*s == '/' || strstr(s, "://"))
			entries[entry_count++] = strdup(s);
		else {
			entries[entry_count] = malloc(strlen(dir) + strlen(s) + 1);
			sprintf(entries[entry_count++], "%s%s", dir, s);
		}
	}
	fclose(f);
	return 1;
}

static void command(char *cmd) {
	char *q1 = strchr(cmd, '"'), *q2 = strrchr(cmd, '"');
	double v;
	if (!strncmp(cmd, "loadfile ", 9) || !strncmp(cmd, "loadlist ", 9)) {
		if (!q1 || q2 == q1)
			return;
		*q2 = 0;
		close_media();
		clear_list();
		played = 0;
		if (cmd[4] == 'f')
			entries[entry_count++] = strdup(q1 + 1);
		else
			read_list(q1 + 1);
		open_entry(0);
		return;
	}
	if (!strcmp(cmd, "exit")) {
		if (playing) {
			close_media();
			clear_list();
			call("stop", "(I)V", 1);
		}
		return;
	}
	pthread_mutex_lock(&m);
	if (sscanf(cmd, "speed_set %lf", &v) == 1 || sscanf(cmd, "key_down_event %lf", &v) == 1) {
		base_pos = position();
		base_time = now();
		speed = cmd[1] == 'p' ? v : v == 91 ? speed * 0.9 : v == 93 ? speed * 1.1 : v == 123 ? speed / 2 : v == 125 ? speed * 2 : speed;
		pthread_mutex_unlock(&m);
		return;
	}
	if (!playing) {
		pthread_mutex_unlock(&m);
		return;
	}
	if (!strcmp(cmd, "pause")) {
		base_pos = position();
		base_time = now();
		paused = !paused;
	} else if (sscanf(cmd, "seek %lf 1", &v) == 1) {
		set_position(v * cur.length / 100);
	} else if (sscanf(cmd, "touch %lf", &v) == 1) {
		set_position(position() + v);
	} else if (sscanf(cmd, "pt_step %lf", &v) == 1) {
		pthread_mutex_unlock(&m);
		open_entry(entry + (int) v);
		return;
	} /* switch_audio, sub_select: one track each, nothing changes */
	pthread_mutex_unlock(&m);
	report();
}

/* What the clock has reached: frames, the once-a-second report, the end. */
static void advance(void) {
	double p;
	long frame;
	pthread_mutex_lock(&m);
	p = position();
	pthread_mutex_unlock(&m);
	if (p >= cur.length) {
		open_entry(entry + 1);
		return;
	}
	if (cur.kind == 2 && (frame = (long) (p * cur.fps)) != last_frame && !paused) {
		last_frame = frame;
		call("update", "()V");
	}
	if (now() >= next_report) {
		report();
	}
}

JNIEXPORT void JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_main(JNIEnv *e, jclass clazz, jobject video, jobject audio) {
	env = e;
	player = (*e)->NewGlobalRef(e, clazz);
	audio_buf = (*e)->GetDirectBufferAddress(e, audio);
	for (;;) {
		char *cmds[MAXCMD];
		int n, i;
		pthread_mutex_lock(&m);
		if (!queued) {
			if (playing) {
				struct timespec ts;
				clock_gettime(CLOCK_REALTIME, &ts);
				ts.tv_nsec += 10000000;
				if (ts.tv_nsec >= 1000000000) {
					ts.tv_sec++;
					ts.tv_nsec -= 1000000000;
				}
				pthread_cond_timedwait(&cond, &m, &ts);
			} else {
				pthread_cond_wait(&cond, &m);
			}
		}
		n = queued;
		memcpy(cmds, queue, n * sizeof *cmds);
		queued = 0;
		pthread_mutex_unlock(&m);
		for (i = 0; i < n; i++) {
			command(cmds[i]);
			free(cmds[i]);
		}
		if (playing)
			advance();
	}
}

static void enqueue_string(JNIEnv *e, jstring s) {
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	enqueue(c);
	(*e)->ReleaseStringUTFChars(e, s, c);
}

JNIEXPORT void JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_play(JNIEnv *e, jclass c, jstring cmd, jint eq) {
	eq_id = eq;
	enqueue_string(e, cmd);
}

JNIEXPORT void JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_nativeCommand(JNIEnv *e, jobject o, jstring cmd) {
	enqueue_string(e, cmd);
}

JNIEXPORT void JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_nativeExit(JNIEnv *e, jobject o) {
	enqueue("exit");
}

JNIEXPORT jint JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_nativeTouch(JNIEnv *e, jclass c, jint x, jint y) {
	char cmd[32];
	snprintf(cmd, sizeof cmd, "touch %d", x);
	enqueue(cmd);
	return 0;
}

JNIEXPORT void JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_setEq(JNIEnv *e, jobject o, jint eq) {
	eq_id = eq;
}

JNIEXPORT void JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_setPath(JNIEnv *e, jobject o, jstring path, jint first) {
	const char *c = (*e)->GetStringUTFChars(e, path, NULL);
	pthread_mutex_lock(&m);
	snprintf(data_path, sizeof data_path, "%s", c);
	pthread_mutex_unlock(&m);
	(*e)->ReleaseStringUTFChars(e, path, c);
}

/* 1 when the next 1024-byte block of PCM that the clock has reached waits in audioBuffer. */
JNIEXPORT jint JNICALL Java_com_belmelia_mplayer_neon_noad_MPlayer_getdata(JNIEnv *e, jclass c) {
	int ready = 0;
	pthread_mutex_lock(&m);
	if (ao_open && !paused && next_off < cur.data_len && next_off <= position() * cur.byterate) {
		size_t n = cur.data_len - next_off < BLOCK ? cur.data_len - next_off : BLOCK;
		fseek(cur_file, cur.data_off + next_off, SEEK_SET);
		n = fread(audio_buf, 1, n, cur_file);
		memset(audio_buf + n, 0, BLOCK - n);
		next_off += BLOCK;
		ready = 1;
	}
	pthread_mutex_unlock(&m);
	if (!ready)
		usleep(2000);
	return ready;
}

/* Writes info.txt into the data folder: the file's name, size and what its header says. */
JNIEXPORT jint JNICALL Java_com_belmelia_mplayer_neon_noad_FileBrowser_info(JNIEnv *e, jobject o, jstring name, jint cmd) {
	char out[1100];
	const char *c = (*e)->GetStringUTFChars(e, name, NULL), *base = strrchr(c, '/');
	FILE *f = fopen(c, "rb"), *w;
	media_t md;
	int ok = f && probe(f, &md);
	if (f)
		fclose(f);
	pthread_mutex_lock(&m);
	snprintf(out, sizeof out, "%sinfo.txt", data_path);
	pthread_mutex_unlock(&m);
	w = fopen(out, "w");
	if (w) {
		fprintf(w, "Name: %s\n", base ? base + 1 : c);
		if (f)
			fprintf(w, "Size: %ld bytes\n", md.size);
		if (ok && md.kind == 1)
			fprintf(w, "Audio: PCM 16 bit, %d Hz, %d channels\n", md.rate, md.channels);
		else if (ok)
			fprintf(w, "Video: YUV4MPEG2, %dx%d, %.2f fps\n", md.w, md.h, md.fps);
		else
			fprintf(w, "Format: unknown\n");
		if (ok)
			fprintf(w, "Length: %d s\n", (int) (md.length + 0.5));
		fclose(w);
	}
	(*e)->ReleaseStringUTFChars(e, name, c);
	return ok;
}
