package car.pace.pwakit.pwa.webview

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WebViewKoinProvider(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> WebViewService {

    // Resolves the service from Koin's root scope each time it is invoked
    override fun invoke(): WebViewService =
        koinComponent.getKoin().get<WebViewService>(qualifier, parameters)
}
