/*
 * Keeps live-status check parameters in the CommonSp store named "live_status_check_params". There
 * is a general group with an open flag and integers C1, C1a, C2, C3, C3a, C4, T, T1, T2 and T3,
 * and a teacher group with its own open flag and integers R, C1, C2, T1 and T2. Each setter writes
 * one key through setValue, and the matching getter reads the same key through getValue, passing
 * on the caller's argument as the second parameter. All access goes through one shared instance,
 * created lazily.
 */
package com.zalmeren.eClass.sp;

import android.content.Context;

public class LiveStatusCheckParamsSp extends CommonSp{

    private static final String SP_NAME = "live_status_check_params";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object, not a half-initialised one.
     */
    private static volatile LiveStatusCheckParamsSp instance;

    /**
     * These strings are the stored keys; renaming one leaves values written under the old string
     * unreachable through these methods.
     */
    private static final String KEY_IS_OPEN = "key_is_open";
    private static final String KEY_C1 = "key_c1";
    private static final String KEY_C1a = "key_c1a";
    private static final String KEY_C2 = "key_c2";
    private static final String KEY_C3 = "key_c3";
    private static final String KEY_C3a = "key_c3a";
    private static final String KEY_C4 = "key_c4";
    private static final String KEY_T = "key_t";
    private static final String KEY_T1 = "key_t1";
    private static final String KEY_T2 = "key_t2";
    private static final String KEY_T3 = "key_t3";

    /**
     * The teacher keys carry a "key_teacher_" prefix, so teacher C1, C2, T1 and T2 never share an
     * entry with the general C1, C2, T1 and T2.
     */
    private static final String KEY_TEACHER_IS_OPEN = "key_teacher_is_open";
    private static final String KEY_TEACHER_R = "key_teacher_r";
    private static final String KEY_TEACHER_C1 = "key_teacher_c1";
    private static final String KEY_TEACHER_C2 = "key_teacher_c2";
    private static final String KEY_TEACHER_T1 = "key_teacher_t1";
    private static final String KEY_TEACHER_T2 = "key_teacher_t2";

    private LiveStatusCheckParamsSp(Context context) {
        super(context, SP_NAME);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops a thread that waited on the lock from building a second one; the Context
     * is used only by the first call that creates the instance, and later Contexts are ignored.
     */
    public static final LiveStatusCheckParamsSp getInstance(Context context) {
        if(instance == null) {
            synchronized (SettingSp.class) {
                if(instance == null) {
                    instance = new LiveStatusCheckParamsSp(context);
                }
            }
        }
        return instance;
    }

    public void setOpen(boolean open) {
        setValue(KEY_IS_OPEN, open);
    }
    public boolean getOpen(boolean c){
        return getValue(KEY_IS_OPEN,c);
    }

    public void setT(int t) {
        setValue(KEY_T, t);
    }
    public int getT(int t){
        return getValue(KEY_T,t);
    }

    public void setT1(int t1) {
        setValue(KEY_T1, t1);
    }
    public int getT1(int t){
        return getValue(KEY_T1,t);
    }

    public void setT2(int t2) {
        setValue(KEY_T2, t2);
    }
    public int getT2(int t){
        return getValue(KEY_T2,t);
    }

    public void setT3(int t3) {
        setValue(KEY_T3, t3);
    }
    public int getT3(int t){
        return getValue(KEY_T3,t);
    }

    public void setC1(int c1) {
        setValue(KEY_C1, c1);
    }
    public int getC1(int c){
        return getValue(KEY_C1,c);
    }

    public void setC1a(int c1a) {
        setValue(KEY_C1a, c1a);
    }
    public int getC1a(int c){
        return getValue(KEY_C1a,c);
    }

    public void setC2(int c2) {
        setValue(KEY_C2, c2);
    }
    public int getC2(int c){
        return getValue(KEY_C2,c);
    }

    public void setC3(int c3) {
        setValue(KEY_C3, c3);
    }
    public int getC3(int c){
        return getValue(KEY_C3,c);
    }

    public void setC3a(int c3a) {
        setValue(KEY_C3a, c3a);
    }
    public int getC3a(int c){
        return getValue(KEY_C3a,c);
    }

    public void setC4(int c4) {
        setValue(KEY_C4, c4);
    }
    public int getC4(int c){
        return getValue(KEY_C4,c);
    }



    public void setTeacherOpen(boolean open) {
        setValue(KEY_TEACHER_IS_OPEN, open);
    }
    public boolean getTeacherOpen(boolean c){
        return getValue(KEY_TEACHER_IS_OPEN,c);
    }

    public void setTeacherR(int teacherR) {
        setValue(KEY_TEACHER_R, teacherR);
    }
    public int getTeacherR(int r){
        return getValue(KEY_TEACHER_R,r);
    }

    public void setTeacherC1(int teacherC1) {
        setValue(KEY_TEACHER_C1, teacherC1);
    }
    public int getTeacherC1(int c){
        return getValue(KEY_TEACHER_C1,c);
    }

    public void setTeacherC2(int teacherC2) {
        setValue(KEY_TEACHER_C2, teacherC2);
    }
    public int getTeacherC2(int c){
        return getValue(KEY_TEACHER_C2,c);
    }

    public void setTeacherT1(int teacherT1) {
        setValue(KEY_TEACHER_T1, teacherT1);
    }
    public int getTeacherT1(int t){
        return getValue(KEY_TEACHER_T1,t);
    }

    public void setTeacherT2(int teacherT2) {
        setValue(KEY_TEACHER_T2, teacherT2);
    }
    public int getTeacherT2(int t){
        return getValue(KEY_TEACHER_T2,t);
    }

}
