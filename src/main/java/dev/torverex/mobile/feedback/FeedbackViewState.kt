/*
 * Lists the feedback screen's states: initial, loading and success.
 */
package dev.torverex.mobile.feedback

public enum class FeedbackViewState {
    INITIAL,
    SUCCESS,
    LOADING
}
