// Stand-in for the web sites, the config server, the IP-country services and the news service that
// the app reads (none is reachable here): one local web server, plain HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 (JDK com.sun.net.httpserver). The test JVM resolves the sites' host names to 127.0.0.1
// through -Djdk.net.hosts.file and trusts the stand-in certificate through -Djavax.net.ssl.trustStore
// (surefire argLine; files made by src/build/standin-net.sh). Pages are rendered by StandInSites from
// the catalogue in stubs/server/data.
package xyz.bralenix.animetv.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.Security
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInWeb {
    /** one answer: status, body and content type */
    class Reply(val status: Int = 200, val body: ByteArray = ByteArray(0), val contentType: String = "text/html; charset=utf-8")

    /**
     * Starts the server once per JVM. Robolectric may load this class again in another sandbox: the
     * running server is marked in the system properties and keeps serving.
     */
    @Synchronized
    fun start() {
        if (System.getProperty("standin.running") != null) return
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-web").apply { isDaemon = true } }
        val loopback = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        val http = HttpServer.create(InetSocketAddress(loopback, 80), 50)
        val https = HttpsServer.create(InetSocketAddress(loopback, 443), 50)
        primeSunJsse()
        val password = System.getProperty("standin.password", "changeit").toCharArray()
        val ks = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("standin.keystore", "target/standin/standin.p12")).use { load(it, password) }
        }
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(ks, password) }
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) })
        http.createContext("/") { handle(it) }
        https.createContext("/") { handle(it) }
        http.executor = pool
        https.executor = pool
        http.start()
        https.start()
        System.setProperty("standin.running", "true")
    }

    /**
     * Robolectric puts Conscrypt first among the security providers; SunJSSE, which serves the TLS
     * side here, must be initialised once without it: if its named groups are first set up while
     * Conscrypt leads, their static initialiser fails on Conscrypt's EC parameters and SunJSSE
     * stays broken for the rest of the JVM.
     */
    private fun primeSunJsse() {
        val providers = Security.getProviders()
        val index = providers.indexOfFirst { it.name == "Conscrypt" }
        if (index >= 0) Security.removeProvider("Conscrypt")
        try {
            SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.createSSLEngine()
        } finally {
            if (index >= 0) Security.insertProviderAt(providers[index], index + 1)
        }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val host = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = try {
                StandInSites.answer(host, exchange.requestMethod, exchange.requestURI, body, exchange.remoteAddress.address.hostAddress)
            } catch (e: Exception) {
                Reply(500, e.toString().toByteArray(), "text/plain")
            }
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            if (exchange.requestMethod == "HEAD") {
                exchange.responseHeaders.set("Content-Length", reply.body.size.toString())
                exchange.sendResponseHeaders(reply.status, -1)
            } else {
                exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                exchange.responseBody.write(reply.body)
            }
        } finally {
            exchange.close()
        }
    }
}
