/*
 * Coroutine exception handler registered under the key given to its constructor. Its
 * handleException body is empty, so exceptions routed to it are neither logged nor rethrown.
 */
package sb.exalla.utils

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ManageCreditCardSalvarCartaoMaxipagoInlinedCoroutineExceptionHandlerClosure(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable): Unit {
    }
}
