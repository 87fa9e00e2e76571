@file:JvmName("Results")

package g.a.b.caching

// kotlin.Result for the kit's Java files, which can't call its members (their JVM names hold a '-').
// Every value here is a boxed Result, as a Function1<Result<T>, Unit> receives it.

fun success(value: Any?): Any = Result.success(value)

fun failure(exception: Throwable): Any = Result.failure<Any?>(exception)

fun isSuccess(result: Any): Boolean = (result as Result<*>).isSuccess

fun getOrNull(result: Any): Any? = (result as Result<*>).getOrNull()

fun exceptionOrNull(result: Any): Throwable? = (result as Result<*>).exceptionOrNull()
