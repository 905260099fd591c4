/*
 * Resolves the privacy policy and terms of use links for the current country and language at call
 * time. Each enum constant's url() reads countryCode and app.locale.language on every call and
 * passes them to getLocalPrivacyTerms. It then takes one field of the returned LocalePrivacyTerms
 * pair. The companion object holds the fixed pairs and the codes they are keyed on, so the result
 * follows those two values when url() runs, not when the enum loads.
 */
package com.jalsalin.tv.utils

import com.jalsalin.tv.app
import com.jalsalin.tv.countryCode

/**
 * Callers get a link by calling url() on a constant. Each constant overrides the abstract url()
 * declared at the bottom, so any new constant needs its own override.
 */
enum class SettingsUrls {
    /**
     * Takes the first field of the selected pair; for country "ca" with language "fr" this is
     * FR_CA.privacy.
     */
    PRIVACY_POLICY {
        override fun url(): String = getLocalPrivacyTerms(countryCode, app.locale.language).privacy
    },

    /**
     * Same lookup as PRIVACY_POLICY but reads the terms field, so both links for a given country
     * and language always come from the same pair.
     */
    TERMS_OF_USE {
        override fun url(): String = getLocalPrivacyTerms(countryCode, app.locale.language).terms
    };

    companion object {
        /**
         * Language codes are public so other code can compare against them. They are matched
         * against app.locale.language by exact, case-sensitive string equality, so "EN" would not
         * match EN_LANG.
         */
        const val EN_LANG = "en"
        const val FR_LANG = "fr"
        const val ES_LANG = "es"
        /**
         * Country codes are lowercase and compared to countryCode with exact equality. Any other
         * spelling, such as "US" or "CA", falls through to the outer else and gets the US pair.
         */
        private const val USA = "us"
        private const val CANADA = "ca"
        private const val MEXICO = "mx"
        private const val AUSTRALIA = "au"
        private const val NEW_ZEALAND = "nz"

        /**
         * Fallback pair for unlisted countries and for a US country whose language is neither
         * English nor Spanish. Its strings are equal to EN_US, but the two are separate values, so
         * editing one leaves the other unchanged.
         */
        private val US = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-and-cookie-notice%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-of-use%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        /**
         * Constructor arguments are positional: the first URL becomes privacy and the second
         * becomes terms. Swapping them swaps what PRIVACY_POLICY and TERMS_OF_USE return.
         */
        private val EN_US = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-and-cookie-notice%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-of-use%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        private val EN_CA = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-en-ca%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-en-ca%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        private val FR_CA = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-fr-ca%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-fr-ca%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        /**
         * Canadian fallback when the language is neither English nor French; its strings equal
         * EN_CA.
         */
        private val CA = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-en-ca%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-en-ca%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        /**
         * Australia and New Zealand have one pair each, chosen whatever the language is.
         */
        private val EN_AU = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-and-cookie-notice-au%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-of-use-au%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        private val EN_NZ = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-and-cookie-notice-nz%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-of-use-nz%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        private val ES_US = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22poltica-de-privacidad-y-cookies%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terminos-de-uso-de-la-radio%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        /**
         * Mexican fallback for languages other than English and Spanish; its strings equal ES_MX.
         */
        private val MX = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22poltica-de-privacidad-mexico%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22trminos-de-uso-mexico%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        private val EN_MX = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22privacy-policy-mexico%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22terms-of-use-mexico%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )
        private val ES_MX = LocalePrivacyTerms(
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22poltica-de-privacidad-mexico%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A",
            "https://webapi.content.example/graphql?query=%7B%0Acontent%7B%0Aitem%28select%3A%7Bslug%3A%22trminos-de-uso-mexico%22%7D%29%7B%0Aref_id%0Aslug%0Asummary%7B%0Aimage%0Adescription%0A%7D%2C%0Apayload%20%7B%0Aamp_enabled%0Aseo_title%0Asocial_title%0Aexternal_url%0Asimplereach_enabled%0Apermalink%0Afeed_permalink%0Afeed_vendor%0Ablocks%0A%7D%0Apub_start%0Apub_until%0A%7D%0A%7D%0A%7D%0A"
        )

        /**
         * Selects by country first, then by language for the US, Canada and Mexico. For example,
         * ("mx", "en") gives EN_MX and ("mx", "de") gives MX. ("nz", "es") gives EN_NZ because New
         * Zealand ignores language, and ("de", "en") gives US because the outer else covers every
         * unlisted country. Every branch ends in a pair, so the function always returns one of the
         * fixed values.
         */
        private fun getLocalPrivacyTerms(country: String, language: String) = when (country) {
            USA -> when (language) {
                EN_LANG -> EN_US
                ES_LANG -> ES_US
                else -> US
            }
            // Canada's second language here is French, not Spanish, so ("ca", "es") gets CA.
            CANADA -> when (language) {
                EN_LANG -> EN_CA
                FR_LANG -> FR_CA
                else -> CA
            }
            MEXICO -> when (language) {
                EN_LANG -> EN_MX
                ES_LANG -> ES_MX
                else -> MX
            }
            AUSTRALIA -> EN_AU
            NEW_ZEALAND -> EN_NZ
            else -> US
        }
    }

    /**
     * Private and nested, so only this enum builds or reads these pairs; callers see only the
     * String from url().
     */
    private data class LocalePrivacyTerms(val privacy: String, val terms: String)

    /**
     * The result is a fresh lookup on each call, so a caller that stores the returned string will
     * not see a later country or language change.
     */
    abstract fun url(): String
}
