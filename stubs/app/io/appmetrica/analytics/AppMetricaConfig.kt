// Stand-in for the AppMetrica SDK's AppMetricaConfig (the SDK and its servers can't be had here):
// only the members that the app calls.
package io.appmetrica.analytics

class AppMetricaConfig private constructor(val apiKey: String) {

    class Builder internal constructor(private val apiKey: String) {
        fun build(): AppMetricaConfig = AppMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String): Builder = Builder(apiKey)
    }
}
