// Stand-in for the statistics server (GET <apiServerUrl>/ble.php), which can't be had here: it serves
// /ble.php on this machine (loopback), answers 200 and keeps each record it receives, its query fields parsed.
// Tests: `val server = StatisticsServer.start()` (points AppInfoService.apiServerUrl at it), then
// `server.records("C0:00:00:00:00:01", count = 1)`, and `server.close()` at the end.
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.AppInfoService
import java.io.Closeable
import java.net.InetAddress
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest

class StatisticsServer private constructor() : Closeable {
    private val server = MockWebServer()
    private val received = mutableListOf<Map<String, String>>()
    private val lock = Object()

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.url
            if (url.encodedPath != "/ble.php") return MockResponse(code = 404)
            synchronized(lock) {
                received.add(url.queryParameterNames.associateWith { url.queryParameter(it).orEmpty() })
                lock.notifyAll()
            }
            return MockResponse(code = 200)
        }
    }

    /** The records of one sensor (MAC with or without colons), waiting up to timeoutMillis until there are count of them. */
    fun records(mac: String, count: Int = 0, timeoutMillis: Long = 5_000): List<Map<String, String>> {
        val key = mac.replace(":", "")
        val end = System.currentTimeMillis() + timeoutMillis
        synchronized(lock) {
            while (true) {
                val list = received.filter { it["mac"] == key }
                val left = end - System.currentTimeMillis()
                if (list.size >= count || left <= 0) return list
                lock.wait(left)
            }
        }
    }

    override fun close() = server.close()

    companion object {
        /** Starts a server on loopback and points the app's statistics at it. */
        fun start(): StatisticsServer = StatisticsServer().apply {
            server.dispatcher = dispatcher
            server.start(InetAddress.getLoopbackAddress(), 0)
            AppInfoService.apiServerUrl = server.url("/").toString()
        }
    }
}
