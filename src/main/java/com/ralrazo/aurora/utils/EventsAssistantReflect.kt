package com.ralrazo.aurora.utils

import com.lorberio.libbase.activity.ResultCallbackActivity
import intent.AppLogger
import java.lang.reflect.Field

object EventsAssistantReflect {

    /**
     * A failed lookup leaves this false, so every call retries the reflection.
     */
    private var initialized: Boolean = false
    private var eventsAssistantManagerClass: Class<*>? = null
    private var eventsAssistantManagerInstance: Any? = null

    private fun initReflection() {
        if (initialized) return

        // The manager is resolved only at runtime, so builds without that class still compile and
        // run.
        try {
            // 尝试获取 EventsAssistantManager 类
            eventsAssistantManagerClass = Class.forName("com.lorberio.eventsassistant.core.EventsAssistantManager")

            // 获取 INSTANCE 字段
            val instanceField: Field = eventsAssistantManagerClass!!.getDeclaredField("INSTANCE")
            instanceField.isAccessible = true
            // A static INSTANCE field is read from a null receiver, which yields the singleton
            // object.
            eventsAssistantManagerInstance = instanceField.get(null)

            initialized = true
            AppLogger.log("EventsAssistantReflect", "EventsAssistantManager 反射初始化成功")
        } catch (e: ClassNotFoundException) {
            // A missing class is an expected case, and it only leads isAvailable to return false.
            AppLogger.log("EventsAssistantReflect", "EventsAssistantManager 类未找到，可能是 release 版本")
        } catch (e: Exception) {
            AppLogger.log("EventsAssistantReflect", "EventsAssistantManager 反射初始化失败: ${e.message}")
        }
    }

    fun isAvailable(): Boolean {
        initReflection()
        // Both values must be present. The class alone, without its instance, cannot be invoked.
        return eventsAssistantManagerClass != null && eventsAssistantManagerInstance != null
    }

    fun invokeUpdateSettingsItem(
        baseActivity: ResultCallbackActivity,
        id: Int,
        enable: Boolean,
        grantResult: (Boolean) -> Unit
    ): Boolean {
        if (!isAvailable()) return false

        try {
            // The parameter types must match exactly, with primitive int and boolean and the
            // Function1 interface. Otherwise the lookup fails and false is returned.
            val method = eventsAssistantManagerClass!!.getMethod(
                "setAndApplyOverlayPermission",
                ResultCallbackActivity::class.java,
                Int::class.java,
                Boolean::class.java,
                Function1::class.java
            )
            // A failure or a non-Boolean result both end up as false through the catch.
            return method.invoke(eventsAssistantManagerInstance, baseActivity, id, enable, grantResult) as Boolean
        } catch (e: Exception) {
            AppLogger.log("EventsAssistantReflect", "setAndApplyOverlayPermission 调用失败: ${e.message}")
            return false
        }
    }

    /**
     * Hands one analytics event (its parameters as JSON) to the assistant, which lists it while it
     * is on; false when the assistant is not in the build or the call fails.
     */
    fun invokeAddEvent(eventName: String, paramsJson: String, hasError: Boolean): Boolean {
        if (!isAvailable()) return false
        return try {
            eventsAssistantManagerClass!!.getMethod(
                "addEvent", String::class.java, String::class.java, Boolean::class.java
            ).invoke(eventsAssistantManagerInstance, eventName, paramsJson, hasError)
            true
        } catch (e: Exception) {
            AppLogger.log("EventsAssistantReflect", "addEvent 调用失败: ${e.message}")
            false
        }
    }
}
