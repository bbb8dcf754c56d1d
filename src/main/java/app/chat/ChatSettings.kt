package app.chat

import eb.a

data class ChatSettings(
    val authToken: String,
    val baseHost: String,
    val wsHost: String,
    val storageHost: String
) {
    var logLevel: k8.e_2 = k8.e_2.INFO
    val secure: Boolean = true
    val retryCount: Int = 10
    val timeoutMs: Long = 1000L
    val httpClient: eb.s_2 = eb.s_2(eb.s_2().a())

    /**
     * Only the four constructor fields are printed; logLevel, retry, timeout and client are left
     * out.
     */
    override fun toString(): String {
        return "Settings(authToken=" + authToken + ", baseHost=" + baseHost + ", wsHost=" + wsHost + ", storageHost=" + storageHost + ")"
    }
}
