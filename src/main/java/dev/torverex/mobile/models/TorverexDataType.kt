package dev.torverex.mobile.models

enum class TorverexDataType {
    LOG,
    FEEDBACK,
    STACK_TRACE,
    UNKNOWN
}
