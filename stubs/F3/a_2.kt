// Makes the attributes of a client's installed plugins: concurrent Ktor Attributes.
package F3

import io.ktor.util.Attributes

class a_2(private val kind: Int) : () -> Attributes {
    override fun invoke(): Attributes = Attributes(concurrent = true)
}
