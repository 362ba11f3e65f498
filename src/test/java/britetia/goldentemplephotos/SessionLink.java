/*
 * Joins each MediaController to its MediaSession inside the test process. LinkedSession records
 * its callback and handler when setCallback runs, and pushes playback state and metadata to every
 * linked controller. LinkedController, when built for a token, finds the session holding that
 * token and swaps the controller's binder for a proxy that posts each transport call to that
 * session's handler. A controller links only to sessions whose setCallback has already run, so one
 * built before that links to none.
 */
package britetia.goldentemplephotos;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part, not app code: Robolectric has no media session service, so a MediaController's
 * transport controls would reach no session and its callbacks would hear none. These shadows join
 * each controller to the session of its token, in this process, as the service does on a device.
 */
final class SessionLink {

    /**
     * Every session that has set a callback, searched by controller constructors. Nothing here
     * removes entries.
     */
    private static final List<LinkedSession> sessions = new ArrayList<>();

    private SessionLink() {
    }

    /**
     * Direct calls reach the real MediaSession methods, so each override keeps the framework's own
     * behaviour and adds the linking on top.
     */
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }

    @Implements(MediaSession.class)
    public static class LinkedSession extends ShadowMediaSession {
        @RealObject
        MediaSession session;
        private MediaSession.Callback callback;
        private Handler handler;
        private final List<ShadowMediaController> controllers = new ArrayList<>();

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            this.callback = callback;
            // With no handler given, the main looper is used, since transport calls are always
            // posted to this handler.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
            // Registered here rather than at construction, so only sessions with a callback get
            // linked. A session that sets its callback twice is listed twice.
            sessions.add(this);
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            reflector(SessionReflector.class, session).setPlaybackState(state);
            // Each linked controller stores the state and then fires its callbacks, so both
            // getPlaybackState and registered callbacks see the change.
            for (ShadowMediaController controller : controllers) {
                controller.setPlaybackState(state);
                controller.executeOnPlaybackStateChanged(state);
            }
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, session).setMetadata(metadata);
            for (ShadowMediaController controller : controllers) {
                controller.setMetadata(metadata);
                controller.executeOnMetadataChanged(metadata);
            }
        }

        /** What a controller's transport call does to this session's callback. */
        private void transport(String call, Object[] args) {
            switch (call) {
                case "playFromMediaId":
                    callback.onPlayFromMediaId((String) args[1], (Bundle) args[2]);
                    break;
                case "play":
                    callback.onPlay();
                    break;
                case "pause":
                    callback.onPause();
                    break;
                case "next":
                    callback.onSkipToNext();
                    break;
                case "previous":
                    callback.onSkipToPrevious();
                    break;
                case "stop":
                    callback.onStop();
                    break;
                default:
            }
        }
    }

    @Implements(MediaController.class)
    public static class LinkedController extends ShadowMediaController {
        @RealObject
        MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            for (LinkedSession session : sessions) {
                // Tokens are compared by identity, so the controller must be built from the very
                // token the session handed out.
                if (session.session.getSessionToken() == token) {
                    session.controllers.add(this);
                    // The proxy replaces the controller's binder. Each call is posted to the
                    // session's handler, so the callback runs later, when that looper is idled,
                    // and the call returns false for boolean methods and null otherwise.
                    ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(
                            ISessionController.class.getClassLoader(), new Class<?>[]{ISessionController.class},
                            (proxy, method, args) -> {
                                session.handler.post(() -> session.transport(method.getName(), args));
                                return method.getReturnType() == boolean.class ? false : null;
                            }));
                }
            }
        }
    }
}
