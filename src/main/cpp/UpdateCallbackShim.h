// The engine's update callback for the Java QCAR.UpdateCallbackShim (QCAR.java): allocate()
// creates one, doRegisterCallback() gives it the Java shim and registers it with the engine, and
// on each engine update it calls the shim's Java callback.QCAR_onUpdate(State) with that update's
// state. The Java State only wraps the engine's state, so it is valid during that call alone.
#ifndef UPDATE_CALLBACK_SHIM_H
#define UPDATE_CALLBACK_SHIM_H

#include <jni.h>
#include <stdint.h>

#include "QCAR.h"
#include "State.h"

namespace QCAR {

class UpdateCallbackShim : public UpdateCallback {
public:
    UpdateCallbackShim() : mVm(NULL), mShim(NULL), mStateClass(NULL) {}

    // Called from Java with the shim itself; the global reference keeps the Java shim, which owns
    // this object, alive for as long as the engine may call back.
    void doRegisterCallback(JNIEnv* env, jobject shim) {
        env->GetJavaVM(&mVm);
        mShim = env->NewGlobalRef(shim);
        mCallbackField = env->GetFieldID(env->GetObjectClass(shim), "callback",
                "Lcom/qualcomm/qcar2/QCAR$UpdateCallback;");
        mOnUpdate = env->GetMethodID(env->FindClass("com/qualcomm/qcar2/QCAR$UpdateCallback"),
                "QCAR_onUpdate", "(Lcom/qualcomm/qcar2/QCAR$State;)V");
        mStateClass = (jclass) env->NewGlobalRef(env->FindClass("com/qualcomm/qcar2/QCAR$State"));
        mAddressField = env->GetFieldID(env->FindClass("com/googlecode/javacpp/Pointer"), "address", "J");
        registerCallback(this);
    }

    virtual void QCAR_onUpdate(State& state) {
        JNIEnv* env;
        if (mVm->GetEnv((void**) &env, JNI_VERSION_1_4) != JNI_OK) {
            return;
        }
        jobject callback = env->GetObjectField(mShim, mCallbackField);
        if (callback == NULL) {
            return;
        }
        jobject javaState = env->AllocObject(mStateClass);
        env->SetLongField(javaState, mAddressField, (jlong) (uintptr_t) &state);
        env->CallVoidMethod(callback, mOnUpdate, javaState);
        if (env->ExceptionCheck()) {
            // The engine goes on with its frame; the Java side's failure is reported here.
            env->ExceptionDescribe();
            env->ExceptionClear();
        }
        env->DeleteLocalRef(javaState);
        env->DeleteLocalRef(callback);
    }

private:
    JavaVM* mVm;
    jobject mShim;
    jfieldID mCallbackField;
    jmethodID mOnUpdate;
    jclass mStateClass;
    jfieldID mAddressField;
};

} // namespace QCAR

#endif
