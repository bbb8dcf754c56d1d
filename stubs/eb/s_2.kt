// Stands for OkHttp's client (okhttp3.OkHttpClient): a() is newBuilder(); its constructor that takes
// a builder is internal to OkHttp and reached as such.
package eb

import okhttp3.OkHttpClient

typealias s_2 = OkHttpClient

fun OkHttpClient.a(): OkHttpClient.Builder = newBuilder()
