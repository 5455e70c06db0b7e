/*
 * Contract for a video render target that works with NELivePlayer. An implementation gives its
 * View, takes the video size, sample aspect ratio and an aspect-ratio mode, and keeps a set of
 * IRenderCallback listeners. Listeners hear of surface creation, change and destruction through an
 * ISurfaceHolder. That holder can attach the surface to a player and exposes it as a
 * SurfaceHolder, a SurfaceTexture or an opened Surface, any of which may be null.
 */
package com.zalmeren.eClass.view.media;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

public interface NERenderView {
    View getView();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull IRenderCallback callback);

    void removeRenderCallback(@NonNull IRenderCallback callback);

    /**
     * Wraps one render surface. The nullable getters let an implementation back it with either a
     * SurfaceHolder or a SurfaceTexture.
     */
    public interface ISurfaceHolder {
        void bindToMediaPlayer(NELivePlayer mediaPlayer);

        @NonNull
        NERenderView getRenderView();

        @Nullable
        SurfaceHolder getSurfaceHolder();

        @Nullable
        SurfaceTexture getSurfaceTexture();

        @Nullable
        Surface openSurface();
    }

    /**
     * Callbacks that pass the holder along with the surface size, and also the format on change.
     */
    public interface IRenderCallback {
        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);
    }
}
