// Stands for Koin's root scope qualifier, the string qualifier "_root_".
package qualifier

import org.koin.core.qualifier.Qualifier

class RootQualifier : Qualifier {
    override val value: String = "_root_"
}
