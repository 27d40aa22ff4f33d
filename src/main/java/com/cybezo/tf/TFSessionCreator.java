/*
 * Loads up to three inference sessions from one graph asset and lends each one to a single caller
 * at a time. acquireSession marks a free session in use and releaseSession frees it again, so
 * every caller must release what it acquired. These two methods, hasSession and closeSessions all
 * synchronize on the instance. closeSessions closes every session, after which none can be
 * acquired.
 */
package com.cybezo.tf;

import android.content.Context;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * Tensorflow session创建的类
 */
public class TFSessionCreator {
    /**
     * A null slot was never loaded, failed to load, or has been closed.
     */
    private TensorFlowInferenceInterface session1 = null;
    private TensorFlowInferenceInterface session2 = null;
    private TensorFlowInferenceInterface session3 = null;
    /**
     * Each flag is true while its session is lent out, and only the synchronized methods below
     * touch the flags.
     */
    private boolean session1InUse = false;
    private boolean session2InUse = false;
    private boolean session3InUse = false;

    /**
     * 根据传入的session数，创建出TF的session对象以备后用
     */
    public TFSessionCreator(Context context, boolean useVggModel, int sessionCount) {
        // Loading stops at the first failure and the exception is only printed, so fewer sessions
        // than requested may exist; if the second load fails, only session1 is ever lent out.
        // Counts above 3 load three.
        try {
            if (sessionCount >= 1) {
                session1 = createSession(context, useVggModel);
            }
            if (sessionCount >= 2) {
                session2 = createSession(context, useVggModel);
            }
            if (sessionCount >= 3) {
                session3 = createSession(context, useVggModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建TF的session对象
     */
    private TensorFlowInferenceInterface createSession(Context context, boolean useVggModel) {
        TensorFlowInferenceInterface session;
        // Each call builds a new interface from the chosen graph file in the app assets.
        if (useVggModel) {
            session = new TensorFlowInferenceInterface(context.getAssets(), "hed_graph_vgg.pb");
        } else {
            session = new TensorFlowInferenceInterface(context.getAssets(), "hed_graph.pb");
        }
        return session;
    }

    /**
     * 获取一个可用的session
     */
    public synchronized TensorFlowInferenceInterface acquireSession() {
        // Hands out the first loaded, free session in slot order; null means all are busy or none
        // exist, which hasSession tells apart.
        if (session1 != null && !session1InUse) {
            session1InUse = true;
            return session1;
        }
        if (session2 != null && !session2InUse) {
            session2InUse = true;
            return session2;
        }
        if (session3 != null && !session3InUse) {
            session3InUse = true;
            return session3;
        }
        return null;
    }

    /**
     * Whether any session was made and is not closed; acquireSession can only give one then.
     */
    public synchronized boolean hasSession() {
        return session1 != null || session2 != null || session3 != null;
    }

    /**
     * 释放一个使用中的session，使其重新可用
     */
    public synchronized void releaseSession(TensorFlowInferenceInterface session) {
        // Matches by identity, so only the exact object that was acquired frees its slot; any
        // other object changes nothing.
        if (session == session1) {
            session1InUse = false;
        }
        if (session == session2) {
            session2InUse = false;
        }
        if (session == session3) {
            session3InUse = false;
        }
    }

    /**
     * 关闭所有的session
     */
    public synchronized void closeSessions() {
        // Each loaded slot is closed and set to null, so hasSession turns false and acquireSession
        // returns null afterwards.
        if (session1 != null) {
            session1.close();
            session1 = null;
        }
        if (session2 != null) {
            session2.close();
            session2 = null;
        }
        if (session3 != null) {
            session3.close();
            session3 = null;
        }
    }
}
