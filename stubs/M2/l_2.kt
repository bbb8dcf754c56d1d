// Stands for OkHttp's ResponseBody, closed when its call ends.
package M2

typealias l_2 = okhttp3.ResponseBody
