/*
 * Tells loadPage whether its page string is a URL or HTML markup.
 */
package it.evroza.wallet.utils.view

internal enum class WebProcessType {
    URL,
    HTML,
}
