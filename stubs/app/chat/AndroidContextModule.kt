// The module the app's context declaration fills: the application as its Context and Application.
package app.chat

import android.app.Application
import android.content.Context
import org.koin.core.module.Module
import org.koin.dsl.binds

class AndroidContextModule(private val application: Application) : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Only Koin's Application branch; Koin registers a Context that is not an Application
        // alone, without these binds.
        module.single<Application> { application } binds arrayOf(Context::class, Application::class)
    }
}
