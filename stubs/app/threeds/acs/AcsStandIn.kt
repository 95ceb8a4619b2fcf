// Stand-in for a card issuer's ACS: an HTTP server on this machine that asks for [code].
package app.threeds.acs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class AcsStandIn(port: Int, private val code: String) {
    val received = CopyOnWriteArrayList<JSONObject>()
    private val transactions = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val reply = answer(exchange.requestBody.reader().readText()).toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }

    val url get() = "http://127.0.0.1:${server.address.port}/"

    private fun answer(body: String): String {
        // Reads plain JSON over HTTP, unlike an EMV 3-D Secure ACS, whose CReq and CRes are
        // encrypted; a body that does not parse becomes an empty object.
        val message = runCatching { JSONObject(body).also { received += it } }.getOrDefault(JSONObject())
        val reply = JSONObject(message, arrayOf("messageVersion", "sdkTransID", "acsTransID", "threeDSServerTransID"))
            .put("messageType", "CRes")
        val id = message.optString("acsTransID")
        val entry = message.optString("challengeHTMLDataEntry", null)?.substringAfter("otp=")
            ?: message.optString("oobContinue", null)
            ?: if (message.has("challengeNoEntry")) "" else null
        when {
            message.optString("messageType") == "Erro" -> return ""
            entry == null && !message.has("challengeCancel") -> transactions.add(id).also {
                reply.put("challengeCompletionInd", "N").put("acsHTML", page("Enter the code."))
                    .put("acsHTMLRefresh", page("Welcome back."))
            }
            !transactions.remove(id) -> reply.put("messageType", "Erro").put("errorCode", "301")
            else -> reply.put("challengeCompletionInd", "Y").put("transStatus", if (entry == code) "Y" else "N")
        }
        return reply.toString()
    }

    private fun page(text: String) = Base64.getUrlEncoder().encodeToString(
        "<p>$text</p><form action=\"https://emv3ds/challenge\"><input name=\"otp\"><button>Submit</button></form>".toByteArray()
    )
}
