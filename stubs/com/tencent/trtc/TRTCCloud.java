package com.tencent.trtc;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for Tencent TRTC's TRTCCloud (real-time audio and video; native, not served). There is
 * no camera, codec or network here: clients in the same process meet in rooms by room id, so
 * entering and leaving, remote users, their video and custom messages answer through the listeners
 * and the app's own logic runs. Local media calls only record their state, but while local audio
 * runs the "microphone" hears a quiet 440 Hz tone: every 20 ms (a daemon timer stands for the audio
 * device) the audio-frame listener gets the captured frame and, as played, the mix of the tones of
 * the others in the room whose local audio runs unmuted, each at the format set for it.
 */
public class TRTCCloud {
    private static final Map<String, Set<TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud shared;
    private static final Timer AUDIO_DEVICE = new Timer("TRTC audio", true);

    private TRTCCloudListener listener = new TRTCCloudListener() { };
    private String roomId;
    private String userId;
    private boolean videoPublished;
    private volatile TRTCCloudListener.TRTCAudioFrameListener audioFrameListener;
    private volatile TRTCCloudDef.TRTCAudioFrameCallbackFormat capturedFormat = new TRTCCloudDef.TRTCAudioFrameCallbackFormat();
    private volatile TRTCCloudDef.TRTCAudioFrameCallbackFormat playFormat = new TRTCCloudDef.TRTCAudioFrameCallbackFormat();
    private volatile TimerTask localAudio;
    private volatile boolean audioMuted;

    /**
     * Ignored here; in the SDK this sets how much it logs.
     */
    public static void setLogLevel(int level) {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) shared = new TRTCCloud();
        return shared;
    }

    /** A further client in this process (another participant). */
    public static TRTCCloud createInstance() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        Set<TRTCCloud> others;
        synchronized (ROOMS) {
            if (roomId != null) exitRoom();
            roomId = params.strRoomId != null && !params.strRoomId.isEmpty() ? params.strRoomId : String.valueOf(params.roomId);
            userId = params.userId;
            Set<TRTCCloud> room = ROOMS.get(roomId);
            if (room == null) ROOMS.put(roomId, room = new LinkedHashSet<>());
            others = new LinkedHashSet<>(room);
            room.add(this);
        }
        // Always reports 1, and sdkAppId and userSig go unchecked; the SDK passes the milliseconds
        // entering took, or a negative error code when entry fails.
        listener.onEnterRoom(1);
        for (TRTCCloud other : others) {
            other.listener.onRemoteUserEnterRoom(userId);
            listener.onRemoteUserEnterRoom(other.userId);
            if (other.videoPublished) listener.onUserVideoAvailable(other.userId, true);
            if (videoPublished) other.listener.onUserVideoAvailable(userId, true);
        }
    }

    public void exitRoom() {
        if (roomId == null) return;
        stopLocalAudio();
        for (TRTCCloud other : leave()) other.listener.onRemoteUserLeaveRoom(userId, 0);
        listener.onExitRoom(0);
    }

    private Set<TRTCCloud> leave() {
        synchronized (ROOMS) {
            Set<TRTCCloud> room = ROOMS.get(roomId);
            roomId = null;
            if (room == null) return new LinkedHashSet<>();
            room.remove(this);
            if (room.isEmpty()) ROOMS.values().remove(room);
            return new LinkedHashSet<>(room);
        }
    }

    private Set<TRTCCloud> others() {
        synchronized (ROOMS) {
            Set<TRTCCloud> room = ROOMS.get(roomId);
            Set<TRTCCloud> others = room == null ? new LinkedHashSet<>() : new LinkedHashSet<>(room);
            others.remove(this);
            return others;
        }
    }

    /**
     * No camera runs and the view stays empty, where the SDK renders the camera into it; other
     * clients only hear that this video is available.
     */
    public void startLocalPreview(boolean frontCamera, View view) {
        publishVideo(true);
    }

    public void stopLocalPreview() {
        publishVideo(false);
    }

    public void muteLocalVideo(boolean mute) {
        publishVideo(!mute);
    }

    private void publishVideo(boolean published) {
        if (videoPublished == published) return;
        videoPublished = published;
        for (TRTCCloud other : others()) other.listener.onUserVideoAvailable(userId, published);
    }

    public void startScreenCapture() {
        publishVideo(true);
    }

    /**
     * Does nothing, so video stays published; the SDK ends the screen share.
     */
    public void stopScreenCapture() {
    }

    public void startRemoteView(String userId, View view) {
        for (TRTCCloud other : others()) {
            // Reports a 0 by 0 frame; the SDK gives the frame's real size.
            if (other.userId.equals(userId) && other.videoPublished) listener.onFirstVideoFrame(userId, 0, 0, 0);
        }
    }

    public void stopRemoteView(String userId) {
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        audioFrameListener = listener;
    }

    public int setCapturedAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
        capturedFormat = format;
        return 0;
    }

    public int setMixedPlayAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
        playFormat = format;
        return 0;
    }

    public synchronized void startLocalAudio(int quality) {
        if (localAudio != null) return;
        localAudio = new TimerTask() {
            @Override
            public void run() {
                TRTCCloudListener.TRTCAudioFrameListener frames = audioFrameListener;
                if (frames == null) return;
                int voices = 0;
                for (TRTCCloud other : others()) if (other.localAudio != null && !other.audioMuted) voices++;
                frames.onCapturedAudioFrame(tone(capturedFormat, 1));
                frames.onMixedPlayAudioFrame(tone(playFormat, voices));
            }
        };
        AUDIO_DEVICE.scheduleAtFixedRate(localAudio, 0, 20);
    }

    public synchronized void stopLocalAudio() {
        if (localAudio != null) localAudio.cancel();
        localAudio = null;
    }

    /** One 20 ms frame of the tone, [voices] times as loud. */
    private static TRTCCloudDef.TRTCAudioFrame tone(TRTCCloudDef.TRTCAudioFrameCallbackFormat format, int voices) {
        int samples = format.sampleRate / 50 * format.channel;
        TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
        frame.sampleRate = format.sampleRate;
        frame.channel = format.channel;
        frame.data = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short sample = (short) (voices * 1000 * Math.sin(2 * Math.PI * 440 * (i / format.channel) / format.sampleRate));
            frame.data[2 * i] = (byte) sample;
            frame.data[2 * i + 1] = (byte) (sample >> 8);
        }
        return frame;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
    }

    /**
     * Ignored: mixed play frames still carry every unmuted voice in the room, where the SDK would
     * silence remote audio.
     */
    public void muteAllRemoteAudio(boolean mute) {
    }

    public void switchRole(int role) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setAudioRoute(int route) {
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // The sequence is always 0 and neither size nor rate is capped; the SDK numbers each
        // message and limits its size and rate.
        if (roomId == null) return false;
        for (TRTCCloud other : others()) other.listener.onRecvCustomCmdMsg(userId, cmdID, 0, data);
        return true;
    }

    public void callExperimentalAPI(String jsonStr) {
    }

    /** Nothing lies between clients in one process: the test reports the best quality (1). */
    public void startSpeedTest(TRTCCloudDef.TRTCSpeedTestParams params) {
        TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
        result.success = true;
        result.quality = 1;
        listener.onSpeedTestResult(result);
    }
}
