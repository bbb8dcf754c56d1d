// Stands for Ktor's multipart form builder and its part (io.ktor.client.request.forms).
package app.http.forms

typealias FormDataBuilder = io.ktor.client.request.forms.FormBuilder
typealias PartData<T> = io.ktor.client.request.forms.FormPart<T>
