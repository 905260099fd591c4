/*
 * Maps a country code, matched case-insensitively, to a fixed terminal id and salt pair.
 */
package com.jalsalin.tv.reporting

enum class ReportConfig(val terminalId: String, val salt: String) {
    US("<TERMINAL_ID_US>","<SALT_US>"),
    CA("<TERMINAL_ID_CA>","<SALT_CA>"),
    AU("<TERMINAL_ID_AU>","<SALT_AU>"),
    NZ("<TERMINAL_ID_NZ>","<SALT_NZ>"),
    MX("<TERMINAL_ID_MX>","<SALT_MX>")
    ;

    companion object {
        fun getConfigByCountryCode(countryCode: String): ReportConfig {
            // Any other code falls back to US, so "GB" yields US, while "Ca" lowercases to "ca"
            // and picks CA.
            return when (countryCode.lowercase()) {
                "au" -> ReportConfig.AU
                "ca" -> ReportConfig.CA
                "mx" -> ReportConfig.MX
                "nz" -> ReportConfig.NZ
                "us" -> ReportConfig.US
                else -> ReportConfig.US
            }
        }
    }
}
