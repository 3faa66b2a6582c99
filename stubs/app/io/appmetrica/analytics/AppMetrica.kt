// Stand-in for the AppMetrica SDK's AppMetrica entry point (the SDK and its servers can't be had
// here): it keeps the activated config and the reported events in memory instead of sending them.
package io.appmetrica.analytics

import android.content.Context

object AppMetrica {

    var activatedConfig: AppMetricaConfig? = null
        private set

    val reportedEvents = mutableListOf<Pair<String, Any?>>()

    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        activatedConfig = config
    }

    @JvmStatic
    fun reportEvent(eventName: String, eventValue: String?) {
        reportedEvents.add(eventName to eventValue)
    }

    @JvmStatic
    fun reportEvent(eventName: String, attributes: Map<String, Any?>?) {
        reportedEvents.add(eventName to attributes)
    }
}
