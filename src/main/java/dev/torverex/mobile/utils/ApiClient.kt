package dev.torverex.mobile.utils

import dev.torverex.mobile.Torverex
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * A file sent as one multipart part: [key] is the part's name, [fileName] its file name.
 */
class FilePart(val key: String, val fileName: String, val bytes: ByteArray)

/**
 * Sends reports to the Torverex API at [dev.torverex.mobile.TorverexOptions.baseUrl] with the
 * SDK's key in the x-api-key header. The caller checks the response's status.
 */
class ApiClient {
    companion object {
        private val client by lazy { HttpClient(OkHttp) }
    }

    private val baseUrl: String
        get() = Torverex.getInstance().options.baseUrl

    suspend fun post(path: String, data: String): HttpResponse =
        client.post(baseUrl + path) {
            header("x-api-key", Torverex.apiKey)
            contentType(ContentType.Application.Json)
            setBody(data)
        }

    /**
     * The report's JSON travels as the part named "data", and each file as a part of its own.
     */
    suspend fun postMultipart(path: String, data: String, files: List<FilePart>): HttpResponse =
        client.submitFormWithBinaryData(baseUrl + path, formData {
            append("data", data, Headers.build {
                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            })
            files.forEach { file ->
                append(file.key, file.bytes, Headers.build {
                    append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                })
            }
        }) {
            header("x-api-key", Torverex.apiKey)
        }
}
