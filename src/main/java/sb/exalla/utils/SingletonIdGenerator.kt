package sb.exalla.utils

import sb.core.foundation.support.IncrementalIdGenerator
import sb.core.foundation.support.IntegerIdGenerator

// One incremental id sequence shared by the whole app
object SingletonIdGenerator : IntegerIdGenerator() {
    private val generator = IncrementalIdGenerator()

    @Synchronized
    override fun generate(): Int = generator.generate()

    override fun getCurrentId(): Int = generator.currentId
}
