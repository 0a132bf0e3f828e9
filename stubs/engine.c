/*
 * Stand-in for the game engine's native library (libzivera), which is not rebuilt here. It is a
 * plain replacement that lets the app's code run: a JNI function for every native method of
 * pl.calbevel.zivera.StartupActivity and pl.calbevel.motc.StartupActivity, keeping the chat's
 * state as the engine would and answering in the formats that ChatActivity parses.
 *
 * Its world comes from a text file: the one that the system property zivera.world names, else
 * stubs/world.txt under the working directory; that file describes its own format. When the
 * property names another file, the stand-in starts over in that world. Everything it answers
 * comes from the world file and from the calls made since it was read.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    char *date, *colour, *level, *reborn, *author, *text;
    long long timestamp;
} Message;

typedef struct {
    char *name, *type;
    Message *messages;
    int count;
} Tab;

typedef struct {
    char *id, *status, *name, *description;
} Vip;

typedef struct {
    char *id, *name; /* id is empty for a channel without one */
} Channel;

typedef struct {
    char *data;
    size_t length, capacity;
} Buffer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *worldPath;
static char *playerName, *playerLevel, *playerReborn, *playerColour;
static Vip *vips;
static int vipCount;
static Channel *channels;
static int channelCount;
static Tab *tabs;
static int tabCount;
static long long lastSent; /* timestamps of sent messages only grow, one ms at least */
static int fpsLimit;
static char *typedText;

static void *grow(void *array, int count, size_t size) {
    return realloc(array, (size_t) (count + 1) * size);
}

static char *copy(const char *text) {
    return strdup(text != NULL ? text : "");
}

static Tab *findTab(const char *name) {
    for (int i = 0; i < tabCount; i++) {
        if (strcmp(tabs[i].name, name) == 0) {
            return &tabs[i];
        }
    }
    return NULL;
}

static Tab *openTab(const char *name, const char *type) {
    Tab *tab = findTab(name);
    if (tab == NULL) {
        tabs = grow(tabs, tabCount, sizeof(Tab));
        tab = &tabs[tabCount++];
        tab->name = copy(name);
        tab->type = copy(type);
        tab->messages = NULL;
        tab->count = 0;
    }
    return tab;
}

static void addMessage(Tab *tab, Message message) {
    tab->messages = grow(tab->messages, tab->count, sizeof(Message));
    tab->messages[tab->count++] = message;
}

/* Splits line at '|' into at most max fields, the last one taking the rest of the line. */
static int split(char *line, char **fields, int max) {
    int count = 0;
    fields[count++] = line;
    while (count < max) {
        char *bar = strchr(fields[count - 1], '|');
        if (bar == NULL) {
            break;
        }
        *bar = '\0';
        fields[count++] = bar + 1;
    }
    return count;
}

static void clearWorld(void) {
    for (int i = 0; i < tabCount; i++) {
        for (int m = 0; m < tabs[i].count; m++) {
            Message *message = &tabs[i].messages[m];
            char *fields[] = {message->date, message->colour, message->level, message->reborn, message->author, message->text};
            for (int f = 0; f < 6; f++) {
                free(fields[f]);
            }
        }
        free(tabs[i].messages);
        free(tabs[i].name);
        free(tabs[i].type);
    }
    for (int i = 0; i < vipCount; i++) {
        free(vips[i].id);
        free(vips[i].status);
        free(vips[i].name);
        free(vips[i].description);
    }
    for (int i = 0; i < channelCount; i++) {
        free(channels[i].id);
        free(channels[i].name);
    }
    free(tabs);
    free(vips);
    free(channels);
    tabs = NULL;
    vips = NULL;
    channels = NULL;
    tabCount = vipCount = channelCount = 0;
    free(playerName);
    free(playerLevel);
    free(playerReborn);
    free(playerColour);
    playerName = playerLevel = playerReborn = playerColour = NULL;
}

static void loadWorld(const char *path) {
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        fprintf(stderr, "engine stand-in: cannot read the world file %s\n", path);
        return;
    }
    char line[4096];
    while (fgets(line, sizeof line, file) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (line[0] == '\0' || line[0] == '#') {
            continue;
        }
        char *f[10];
        int n = split(line, f, 10);
        if (strcmp(f[0], "player") == 0 && n == 5) {
            playerName = copy(f[1]);
            playerLevel = copy(f[2]);
            playerReborn = copy(f[3]);
            playerColour = copy(f[4]);
        } else if (strcmp(f[0], "vip") == 0 && n == 5) {
            vips = grow(vips, vipCount, sizeof(Vip));
            vips[vipCount++] = (Vip) {copy(f[1]), copy(f[2]), copy(f[3]), copy(f[4])};
        } else if (strcmp(f[0], "channel") == 0 && n == 3) {
            channels = grow(channels, channelCount, sizeof(Channel));
            channels[channelCount++] = (Channel) {copy(f[1]), copy(f[2])};
        } else if (strcmp(f[0], "tab") == 0 && n == 3) {
            openTab(f[1], f[2]);
        } else if (strcmp(f[0], "message") == 0 && n == 9) {
            addMessage(openTab(f[1], "channel"), (Message) {copy(f[3]), copy(f[4]), copy(f[5]),
                    copy(f[6]), copy(f[7]), copy(f[8]), atoll(f[2])});
        } else {
            fprintf(stderr, "engine stand-in: skipped the world line %s\n", f[0]);
        }
    }
    fclose(file);
}


static void append(Buffer *buffer, const char *text, size_t length) {
    if (buffer->length + length + 1 > buffer->capacity) {
        buffer->capacity = (buffer->length + length + 1) * 2;
        buffer->data = realloc(buffer->data, buffer->capacity);
    }
    memcpy(buffer->data + buffer->length, text, length);
    buffer->length += length;
    buffer->data[buffer->length] = '\0';
}

static void appendText(Buffer *buffer, const char *text) {
    append(buffer, text, strlen(text));
}

static void appendString(Buffer *buffer, const char *text) {
    appendText(buffer, "\"");
    for (const unsigned char *c = (const unsigned char *) text; *c != '\0'; c++) {
        char escaped[8];
        if (*c == '"' || *c == '\\') {
            snprintf(escaped, sizeof escaped, "\\%c", *c);
        } else if (*c < 0x20) {
            snprintf(escaped, sizeof escaped, "\\u%04x", *c);
        } else {
            append(buffer, (const char *) c, 1);
            continue;
        }
        appendText(buffer, escaped);
    }
    appendText(buffer, "\"");
}

/* Hands the buffer to Java as a string and frees it. */
static jstring finish(JNIEnv *env, Buffer *buffer) {
    jstring result = (*env)->NewStringUTF(env, buffer->data);
    free(buffer->data);
    return result;
}

static char *fromJava(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *result = copy(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

/* Takes the lock, first reading the world that the setting names when it is not the one read;
 * every caller unlocks. */
static void enter(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    char *path = fromJava(env, (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "zivera.world"), (*env)->NewStringUTF(env, "stubs/world.txt")));
    pthread_mutex_lock(&lock);
    if (worldPath != NULL && strcmp(path, worldPath) == 0) {
        free(path);
        return;
    }
    clearWorld();
    free(worldPath);
    worldPath = path;
    loadWorld(path);
}

static jstring messagesSince(JNIEnv *env, jstring tabName, long long since) {
    char *name = fromJava(env, tabName);
    Buffer buffer = {0};
    appendText(&buffer, "[");
    enter(env);
    Tab *tab = name != NULL ? findTab(name) : NULL;
    int written = 0;
    for (int i = 0; tab != NULL && i < tab->count; i++) {
        Message *m = &tab->messages[i];
        if (m->timestamp <= since) {
            continue;
        }
        char timestamp[32];
        snprintf(timestamp, sizeof timestamp, ",%lld]", m->timestamp);
        appendText(&buffer, written++ ? ",[" : "[");
        const char *fields[] = {m->date, m->colour, m->level, m->reborn, m->author, m->text};
        for (int f = 0; f < 6; f++) {
            if (f > 0) {
                appendText(&buffer, ",");
            }
            appendString(&buffer, fields[f]);
        }
        appendText(&buffer, timestamp);
    }
    pthread_mutex_unlock(&lock);
    free(name);
    appendText(&buffer, "]");
    return finish(env, &buffer);
}

JNIEXPORT jstring JNICALL Java_pl_calbevel_zivera_StartupActivity_getVipList(JNIEnv *env, jclass type) {
    Buffer buffer = {0};
    appendText(&buffer, "[");
    enter(env);
    for (int i = 0; i < vipCount; i++) {
        appendText(&buffer, i ? ",{\"id\":" : "{\"id\":");
        appendText(&buffer, vips[i].id);
        appendText(&buffer, ",\"status\":");
        appendText(&buffer, vips[i].status);
        appendText(&buffer, ",\"name\":");
        appendString(&buffer, vips[i].name);
        appendText(&buffer, ",\"description\":");
        appendString(&buffer, vips[i].description);
        appendText(&buffer, "}");
    }
    pthread_mutex_unlock(&lock);
    appendText(&buffer, "]");
    return finish(env, &buffer);
}

JNIEXPORT jstring JNICALL Java_pl_calbevel_zivera_StartupActivity_getTabs(JNIEnv *env, jclass type) {
    Buffer buffer = {0};
    appendText(&buffer, "[");
    enter(env);
    for (int i = 0; i < tabCount; i++) {
        appendText(&buffer, i ? ",[" : "[");
        appendString(&buffer, tabs[i].name);
        appendText(&buffer, ",");
        appendString(&buffer, tabs[i].type);
        appendText(&buffer, "]");
    }
    pthread_mutex_unlock(&lock);
    appendText(&buffer, "]");
    return finish(env, &buffer);
}

JNIEXPORT jstring JNICALL Java_pl_calbevel_zivera_StartupActivity_getChannels(JNIEnv *env, jclass type) {
    Buffer buffer = {0};
    appendText(&buffer, "[");
    enter(env);
    for (int i = 0; i < channelCount; i++) {
        if (i > 0) {
            appendText(&buffer, ",");
        }
        if (channels[i].id[0] == '\0') {
            appendString(&buffer, channels[i].name);
            continue;
        }
        appendText(&buffer, "[");
        appendText(&buffer, channels[i].id);
        appendText(&buffer, ",");
        appendString(&buffer, channels[i].name);
        appendText(&buffer, "]");
    }
    pthread_mutex_unlock(&lock);
    appendText(&buffer, "]");
    return finish(env, &buffer);
}

JNIEXPORT jstring JNICALL Java_pl_calbevel_zivera_StartupActivity_getMessages(JNIEnv *env, jclass type, jstring tabName) {
    return messagesSince(env, tabName, -1);
}

JNIEXPORT jstring JNICALL Java_pl_calbevel_zivera_StartupActivity_getMessagesSince(JNIEnv *env, jclass type, jstring tabName, jlong sinceTimestamp) {
    return messagesSince(env, tabName, sinceTimestamp);
}

JNIEXPORT void JNICALL Java_pl_calbevel_zivera_StartupActivity_openPrivateChannelStatic(JNIEnv *env, jclass type, jstring playerName) {
    char *name = fromJava(env, playerName);
    if (name == NULL) {
        return;
    }
    enter(env);
    openTab(name, "player");
    pthread_mutex_unlock(&lock);
    free(name);
}

JNIEXPORT void JNICALL Java_pl_calbevel_zivera_StartupActivity_joinChannelStatic(JNIEnv *env, jclass type, jint channelId) {
    enter(env);
    for (int i = 0; i < channelCount; i++) {
        if (channels[i].id[0] != '\0' && atoi(channels[i].id) == channelId) {
            openTab(channels[i].name, "channel");
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* Appends the local player's message to the tab, then refreshes the open chat as the engine
 * does when a message comes in. */
JNIEXPORT void JNICALL Java_pl_calbevel_zivera_StartupActivity_sendChatMessage(JNIEnv *env, jclass type, jstring message, jstring tabName) {
    char *name = fromJava(env, tabName);
    char *text = fromJava(env, message);
    int sent = 0;
    enter(env);
    Tab *tab = name != NULL && text != NULL ? findTab(name) : NULL;
    if (tab != NULL) {
        struct timespec now;
        clock_gettime(CLOCK_REALTIME, &now);
        time_t seconds = now.tv_sec;
        struct tm local;
        localtime_r(&seconds, &local);
        char date[16];
        strftime(date, sizeof date, "%H:%M", &local);
        long long timestamp = (long long) now.tv_sec * 1000 + now.tv_nsec / 1000000;
        lastSent = timestamp > lastSent ? timestamp : lastSent + 1;
        addMessage(tab, (Message) {copy(date), copy(playerColour), copy(playerLevel), copy(playerReborn),
                copy(playerName), text, lastSent});
        sent = 1;
    }
    pthread_mutex_unlock(&lock);
    free(name);
    if (!sent) {
        free(text);
        return;
    }
    jclass chat = (*env)->FindClass(env, "pl/calbevel/zivera/ChatActivity");
    jmethodID refresh = chat != NULL ? (*env)->GetStaticMethodID(env, chat, "refreshCurrentChat", "()V") : NULL;
    if (refresh != NULL) {
        (*env)->CallStaticVoidMethod(env, chat, refresh);
    }
}

JNIEXPORT void JNICALL Java_pl_calbevel_motc_StartupActivity_setFPSLimit(JNIEnv *env, jclass type, jobject limit) {
    if (limit == NULL) {
        return;
    }
    jclass integer = (*env)->GetObjectClass(env, limit);
    jint value = (*env)->CallIntMethod(env, limit, (*env)->GetMethodID(env, integer, "intValue", "()I"));
    enter(env);
    fpsLimit = value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_pl_calbevel_motc_StartupActivity_commitText(JNIEnv *env, jclass type, jstring text) {
    char *committed = fromJava(env, text);
    enter(env);
    free(typedText);
    typedText = committed;
    pthread_mutex_unlock(&lock);
}
