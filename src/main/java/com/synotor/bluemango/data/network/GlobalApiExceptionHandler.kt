package com.synotor.bluemango.data.network

import app.logging.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * 全局协程异常处理器（CoroutineExceptionHandler）。
 *
 * - 继承 AbstractCoroutineContextElement 并实现 CoroutineExceptionHandler，通过 Key 注册到协程上下文中。
 * - handleException 回调被协程框架在异常未被捕获时调用（非 SupervisorJob 场景下的顶层未处理异常）。
 * - 本实现记录未捕获的异常后将其重新抛出。
 *
 * 注意事项：
 * - 该 Handler 不用于替代结构化并发和常规的 try/catch，仅作全局兜底。
 */
class GlobalApiExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * 未被捕获的协程异常处理回调。
     *
     * 触发场景：
     * - launch 或 async 的根协程异常且未被捕获，并且父作用域使用 Job（非 SupervisorJob）时。
     *
     * 处理策略：
     * - 使用 Logger.debug 记录异常详情，随后重新抛出该异常。
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {

        // The string template uses toString(), so only the class name and message are logged, not
        // the stack trace.
        Logger.debug("GlobalApiExceptionHandler handleException = $exception")

        // Rethrowing keeps this handler from swallowing the failure; it only adds a log line.
        throw  exception;
    }
}
