/*
 * Stands in for the system media session service under Robolectric. createSession returns two
 * reflective proxies that share one Binder. The controller proxy turns each controller command
 * into the matching session callback. The session proxy answers asBinder, getController and
 * setMetadata. Controllers add themselves to a companion list when built, and setMetadata sends
 * the new metadata to those whose token points at this session's controller.
 */
package com.melvelio.aravali.services.player

import android.content.Context
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSessionManager
import java.lang.reflect.Proxy

/**
 * The phone's media session service, which Robolectric leaves out: a controller's transport controls and
 * commands reach the session's callback (e.g. sendCustomAction its onCustomAction), and the metadata that the
 * session sets reaches its controllers, as the system passes them on a phone.
 */
@Implements(MediaSessionManager::class)
class SessionService : ShadowMediaSessionManager() {

    @Implementation
    protected fun createSession(callback: MediaSession.CallbackStub, tag: String, info: Bundle?): ISession {
        // One binder identifies both the session and its controller, so asBinder on either returns
        // the same object.
        val binder = Binder()
        val controller = proxy(ISessionController::class.java) { self, name, args ->
            if (name == "asBinder") return@proxy binder
            // Builds the callback name from the controller call, e.g. sendCustomAction becomes
            // onCustomAction and play becomes onPlay.
            val on = "on" + name.removePrefix("send").replaceFirstChar { it.uppercase() }
            // The callback takes two more parameters than the controller call (pid and uid), so
            // the count picks the overload; with no match the call returns a default.
            val method = ISessionCallback::class.java.methods.firstOrNull { it.name == on && it.parameterCount == args.size + 2 }
                ?: return@proxy null
            // Inserts this process's pid and uid after the first argument and passes the rest in
            // order.
            method.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.copyOfRange(1, args.size))
        }
        return proxy(ISession::class.java) { _, name, args ->
            when (name) {
                "asBinder" -> binder
                "getController" -> controller
                "setMetadata" -> controllers.filter { it.token.binder === controller }.forEach {
                    // Posting delays delivery until the main looper runs, after setMetadata has
                    // returned; each matching controller stores the metadata, then runs its change
                    // callbacks.
                    Handler(Looper.getMainLooper()).post { it.setMetadata(args[0] as MediaMetadata?); it.executeOnMetadataChanged(args[0] as MediaMetadata?) }
                }
                else -> null
            }
        }
    }

    /** A controller of a session, known to the service so that the session's metadata reaches it. */
    @Implements(MediaController::class)
    class Controller : ShadowMediaController() {
        lateinit var token: MediaSession.Token

        @Implementation
        override fun __constructor__(context: Context, token: MediaSession.Token) {
            super.__constructor__(context, token)
            this.token = token
            controllers.add(this)
        }
    }

    companion object {
        /**
         * Every session shares this list, so setMetadata compares token binders by identity to
         * pick its own controllers.
         */
        private val controllers = mutableListOf<Controller>()

        /**
         * hashCode, equals and toString go by identity, so proxies work in collections; every
         * other call goes to call with a non-null argument array.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> proxy(type: Class<T>, call: (Any, String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
                val result = when (method.name) {
                    "hashCode" -> System.identityHashCode(self)
                    "equals" -> self === args!![0]
                    "toString" -> type.simpleName + "@" + System.identityHashCode(self)
                    else -> call(self, method.name, args ?: arrayOf())
                }
                // A proxy handler returning null for a primitive return type throws
                // NullPointerException, so null becomes 0L, 0, false or 0f; e.g. an unhandled int
                // call yields 0.
                result ?: when (method.returnType) {
                    java.lang.Long.TYPE -> 0L
                    Integer.TYPE -> 0
                    java.lang.Boolean.TYPE -> false
                    java.lang.Float.TYPE -> 0f
                    else -> null
                }
            } as T
    }
}
