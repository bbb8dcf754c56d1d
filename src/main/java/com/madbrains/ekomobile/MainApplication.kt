/*
 * Creates the app's own Koin container in onCreate rather than a global one, so other classes
 * reach it through the koin property.
 */
package com.madbrains.ekomobile

import android.app.Application
import app.chat.SwitchLambda
import org.koin.core.Koin
import org.koin.dsl.koinApplication

/** The host application: declares itself as the Context, then the chat SDK's parts. */
class MainApplication : Application() {
    /**
     * Set once in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var koin: Koin
        private set

    override fun onCreate() {
        super.onCreate()
        koin = koinApplication {
            SwitchLambda(10, this@MainApplication).invoke(this)
            modules(chatModule())
        }.koin
    }
}
