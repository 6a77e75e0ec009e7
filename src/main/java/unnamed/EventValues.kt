package unnamed

import java.util.Locale

/** Shapes the values that the analytics events send. */
object EventValues {
    /** Analytics drops a parameter value longer than this many characters. */
    private const val MAX_VALUE_LENGTH = 100

    /** A parameter value, cut to the length analytics keeps. */
    fun paramValue(value: String): String = value.take(MAX_VALUE_LENGTH)

    /** A screen or popup name as one lower-case token: "Mail Detail" gives "mail_detail". */
    fun nameToken(name: String): String =
        paramValue(name.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_'))
}

/** The value an event sends for an ad unit id. */
fun String.attachEventValue(): String = EventValues.paramValue(this)
