package car.pace.pwakit.pwa.util

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class KoinInjectProvider(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> PwaService {

    // Resolves the service from Koin's root scope each time it is invoked
    override fun invoke(): PwaService =
        koinComponent.getKoin().get<PwaService>(qualifier, parameters)
}
