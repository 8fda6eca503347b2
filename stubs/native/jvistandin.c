/*
 * Stand-in for the native library of the database client (jvi80fe, jvi80, jvivbackup80fe,
 * jvivbackup80): the real library and its database server can't be had, so this one binds
 * every native method of the com.bralevo classes to one Java dispatcher,
 * com.bralevo.standin.Dispatcher, whose stand-in classes do the work in Java.
 *
 * When it loads, and then for each class as it is prepared (a JVMTI event, which comes before
 * any code of the class runs), it lists the class's native methods and registers for each a
 * libffi closure with the method's own argument types. The closure boxes the arguments into an
 * Object[] (the receiver, or null for a static method, first), calls
 *     static Object Dispatcher.dispatch(Class owner, String name, String signature, Object[] args)
 * and unboxes its result. A Java exception thrown there stays pending and reaches the caller.
 */
#include <jni.h>
#include <jvmti.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jclass owner;
    jstring name, sig;
    int is_static, nargs;
    char types[256];            /* one descriptor letter per argument */
    char ret;
    ffi_cif cif;
    ffi_type *atypes[258];
} Binding;

static jvmtiEnv *jvmti;
static jclass dispatcher;
static jmethodID dispatch;
static jclass box_class[128];
static jmethodID box_of[128], unbox[128];

static ffi_type *ffi_of(char t) {
    switch (t) {
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'F': return &ffi_type_float;
    case 'D': return &ffi_type_double;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

/* Reads the argument letters of a method descriptor; returns their count. */
static int parse_sig(const char *s, char *types, char *ret) {
    int n = 0;
    s++;
    while (*s != ')') {
        char t = *s;
        if (t == '[') {
            while (*s == '[') s++;
            if (*s == 'L') s = strchr(s, ';');
            t = 'L';
        } else if (t == 'L') {
            s = strchr(s, ';');
        }
        types[n++] = t;
        s++;
    }
    *ret = s[1] == '[' ? 'L' : s[1];
    return n;
}

static jobject box(JNIEnv *env, char t, void *p) {
    jvalue v;
    switch (t) {
    case 'Z': v.z = *(jboolean *) p; break;
    case 'B': v.b = *(jbyte *) p; break;
    case 'C': v.c = *(jchar *) p; break;
    case 'S': v.s = *(jshort *) p; break;
    case 'I': v.i = *(jint *) p; break;
    case 'J': v.j = *(jlong *) p; break;
    case 'F': v.f = *(jfloat *) p; break;
    case 'D': v.d = *(jdouble *) p; break;
    default: return *(jobject *) p;
    }
    return (*env)->CallStaticObjectMethodA(env, box_class[(int) t], box_of[(int) t], &v);
}

static void handler(ffi_cif *cif, void *result, void **args, void *data) {
    Binding *b = (Binding *) data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jobjectArray arr;
    jobject r;
    int i;
    (void) cif;
    if (b->ret != 'V') memset(result, 0, sizeof(ffi_arg) > 8 ? sizeof(ffi_arg) : 8);
    if ((*env)->PushLocalFrame(env, b->nargs + 8) != 0) return;
    arr = (*env)->NewObjectArray(env, b->nargs + 1, (*env)->FindClass(env, "java/lang/Object"), NULL);
    if (!b->is_static) (*env)->SetObjectArrayElement(env, arr, 0, *(jobject *) args[1]);
    for (i = 0; i < b->nargs; i++)
        (*env)->SetObjectArrayElement(env, arr, i + 1, box(env, b->types[i], args[i + 2]));
    r = (*env)->CallStaticObjectMethod(env, dispatcher, dispatch, b->owner, b->name, b->sig, arr);
    if ((*env)->ExceptionCheck(env) || b->ret == 'V') {
        (*env)->PopLocalFrame(env, NULL);
        return;
    }
    switch (b->ret) {
    case 'Z': *(ffi_arg *) result = (*env)->CallBooleanMethod(env, r, unbox['Z']); break;
    case 'C': *(ffi_arg *) result = (*env)->CallCharMethod(env, r, unbox['C']); break;
    case 'B': *(ffi_sarg *) result = (jbyte) (*env)->CallIntMethod(env, r, unbox['I']); break;
    case 'S': *(ffi_sarg *) result = (jshort) (*env)->CallIntMethod(env, r, unbox['I']); break;
    case 'I': *(ffi_sarg *) result = (*env)->CallIntMethod(env, r, unbox['I']); break;
    case 'J': *(jlong *) result = (*env)->CallLongMethod(env, r, unbox['J']); break;
    case 'F': *(jfloat *) result = (*env)->CallFloatMethod(env, r, unbox['F']); break;
    case 'D': *(jdouble *) result = (*env)->CallDoubleMethod(env, r, unbox['D']); break;
    default:
        *(jobject *) result = (*env)->PopLocalFrame(env, r);
        return;
    }
    (*env)->PopLocalFrame(env, NULL);
}

static void bind_class(JNIEnv *env, jclass klass) {
    char *csig = NULL;
    jint count = 0, i, n = 0;
    jmethodID *methods = NULL;
    JNINativeMethod *natives;
    if ((*jvmti)->GetClassSignature(jvmti, klass, &csig, NULL) != JVMTI_ERROR_NONE) return;
    if (strncmp(csig, "Lcom/bralevo/", 13) != 0
        || (*jvmti)->GetClassMethods(jvmti, klass, &count, &methods) != JVMTI_ERROR_NONE) {
        (*jvmti)->Deallocate(jvmti, (unsigned char *) csig);
        return;
    }
    natives = calloc(count ? count : 1, sizeof(JNINativeMethod));
    for (i = 0; i < count; i++) {
        jint mods;
        char *name, *sig;
        Binding *b;
        void *code;
        ffi_closure *closure;
        int k;
        (*jvmti)->GetMethodModifiers(jvmti, methods[i], &mods);
        if (!(mods & 0x100)) continue;
        (*jvmti)->GetMethodName(jvmti, methods[i], &name, &sig, NULL);
        b = calloc(1, sizeof(Binding));
        b->owner = (*env)->NewGlobalRef(env, klass);
        b->name = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, name));
        b->sig = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, sig));
        b->is_static = (mods & 0x8) != 0;
        b->nargs = parse_sig(sig, b->types, &b->ret);
        b->atypes[0] = &ffi_type_pointer;
        b->atypes[1] = &ffi_type_pointer;
        for (k = 0; k < b->nargs; k++) b->atypes[k + 2] = ffi_of(b->types[k]);
        closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        if (ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->nargs + 2, ffi_of(b->ret), b->atypes) != FFI_OK
            || ffi_prep_closure_loc(closure, &b->cif, handler, b, code) != FFI_OK) {
            (*env)->FatalError(env, "jvistandin: libffi refused a closure");
        }
        natives[n].name = name;
        natives[n].signature = sig;
        natives[n].fnPtr = code;
        n++;
    }
    if (n > 0 && (*env)->RegisterNatives(env, klass, natives, n) != 0)
        (*env)->FatalError(env, "jvistandin: RegisterNatives failed");
    for (i = 0; i < n; i++) {
        (*jvmti)->Deallocate(jvmti, (unsigned char *) natives[i].name);
        (*jvmti)->Deallocate(jvmti, (unsigned char *) natives[i].signature);
    }
    free(natives);
    (*jvmti)->Deallocate(jvmti, (unsigned char *) methods);
    (*jvmti)->Deallocate(jvmti, (unsigned char *) csig);
}

static void JNICALL on_prepare(jvmtiEnv *jv, JNIEnv *env, jthread thread, jclass klass) {
    (void) jv;
    (void) thread;
    bind_class(env, klass);
}

static void boxing(JNIEnv *env, char t, const char *cls, const char *sig, const char *unname, const char *unsig) {
    jclass c = (*env)->FindClass(env, cls);
    box_class[(int) t] = (*env)->NewGlobalRef(env, c);
    box_of[(int) t] = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    if (unname) unbox[(int) t] = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), unname, unsig);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jvmtiEventCallbacks callbacks;
    jclass *classes;
    jint count, i;
    (void) reserved;
    if (jvmti != NULL) return JNI_VERSION_1_8;    /* loaded under a second name */
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK
        || (*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK)
        return JNI_ERR;
    dispatcher = (*env)->FindClass(env, "com/bralevo/standin/Dispatcher");
    if (dispatcher == NULL) return JNI_ERR;
    dispatcher = (*env)->NewGlobalRef(env, dispatcher);
    dispatch = (*env)->GetStaticMethodID(env, dispatcher, "dispatch",
        "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    boxing(env, 'Z', "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", NULL, NULL);
    boxing(env, 'B', "java/lang/Byte", "(B)Ljava/lang/Byte;", NULL, NULL);
    boxing(env, 'C', "java/lang/Character", "(C)Ljava/lang/Character;", NULL, NULL);
    boxing(env, 'S', "java/lang/Short", "(S)Ljava/lang/Short;", NULL, NULL);
    boxing(env, 'I', "java/lang/Integer", "(I)Ljava/lang/Integer;", "intValue", "()I");
    boxing(env, 'J', "java/lang/Long", "(J)Ljava/lang/Long;", "longValue", "()J");
    boxing(env, 'F', "java/lang/Float", "(F)Ljava/lang/Float;", "floatValue", "()F");
    boxing(env, 'D', "java/lang/Double", "(D)Ljava/lang/Double;", "doubleValue", "()D");
    unbox['Z'] = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Boolean"), "booleanValue", "()Z");
    unbox['C'] = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Character"), "charValue", "()C");

    memset(&callbacks, 0, sizeof(callbacks));
    callbacks.ClassPrepare = on_prepare;
    (*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof(callbacks));
    (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_CLASS_PREPARE, NULL);
    if ((*jvmti)->GetLoadedClasses(jvmti, &count, &classes) == JVMTI_ERROR_NONE) {
        for (i = 0; i < count; i++) {
            jint status = 0;
            (*jvmti)->GetClassStatus(jvmti, classes[i], &status);
            if (status & JVMTI_CLASS_STATUS_PREPARED) bind_class(env, classes[i]);
        }
        (*jvmti)->Deallocate(jvmti, (unsigned char *) classes);
    }
    return JNI_VERSION_1_8;
}
