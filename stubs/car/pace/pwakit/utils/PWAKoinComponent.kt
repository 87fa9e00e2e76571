/*
 * Stand-in for PACE's PWA kit (not served): the kit's own Koin instance (PWAKoin, started by the kit
 * set-up g.a.b.PaceKit on the application context, anew on each call), the component that reads from it,
 * and the module binding the kit's parts.
 */
package car.pace.pwakit.utils

import android.content.Context
import car.pace.pwakit.network.PWACloudApi
import car.pace.pwakit.pwa.PwaRepository
import car.pace.pwakit.pwa.PwaRepositoryImpl
import car.pace.pwakit.pwa.util.FloatingButtonViewModel
import car.pace.pwakit.pwa.util.FloatingButtonViewModelImpl
import car.pace.pwakit.pwa.util.PwaService
import car.pace.pwakit.pwa.webview.PWAWebViewModel
import car.pace.pwakit.pwa.webview.WebViewKoinProvider
import car.pace.pwakit.pwa.webview.WebViewService
import g.a.b.caching.CacheModel
import g.a.b.caching.CacheModelImpl
import g.a.b.model.ResourceStringResolver
import g.a.b.model.SharedPreferencesImpl
import g.a.b.model.SharedPreferencesModel
import g.a.b.model.StringResolver
import g.a.b.state.StateStore
import g.a.b.state.StateStoreImpl
import lib.core.pwa.state.PWAEventManager
import lib.core.pwa.utils.SystemManager
import lib.core.pwa.utils.UriUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.dsl.koinApplication
import org.koin.dsl.module

interface PWAKoinComponent : KoinComponent {
    override fun getKoin(): Koin = PWAKoin.getKoin()
}

object PWAKoin : PWAKoinComponent {
    private var instance: Koin? = null

    override fun getKoin(): Koin = instance ?: throw IllegalStateException("The kit is not set up")

    @JvmStatic
    fun start(context: Context) {
        instance = koinApplication {
            androidContext(context)
            modules(module {
                single<SharedPreferencesModel> {
                    SharedPreferencesImpl(androidContext().getSharedPreferences("pwakit", Context.MODE_PRIVATE))
                }
                single<StringResolver> { ResourceStringResolver(androidContext().resources) }
                single<CacheModel> { CacheModelImpl() }
                single { PWACloudApi() }
                single { UriUtils() }
                single { SystemManager(androidContext()) }
                single<PwaRepository> { PwaRepositoryImpl(get(), get(), get(), get()) }
                single<StateStore> { StateStoreImpl() }
                single { PWAEventManager() }
                single { PwaService(get()) }
                single { WebViewService(get(), get()) }
                factory<FloatingButtonViewModel> { FloatingButtonViewModelImpl(get()) }
                factory { PWAWebViewModel(WebViewKoinProvider(PWAKoin, null, null)) }
            })
        }.koin
    }
}
