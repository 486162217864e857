package mediation.ad.adapter

/**
 * Outcomes compare by value so they can be deduplicated or matched in collections.
 */
sealed class AdOutcome {
    class FailedOutcome(private val reason: String) : AdOutcome() {
        fun getReason(): String = reason

        override fun equals(other: Any?): Boolean = this === other || (other is FailedOutcome && reason == other.reason)

        override fun hashCode(): Int = reason.hashCode()

        /**
         * FailedOutcome prints as "Exception(...)", not under its class name.
         */
        override fun toString(): String = "Exception(reason=$reason)"
    }

    class ExposureIssueOutcome(private val reason: String) : AdOutcome() {
        fun getReason(): String = reason

        override fun equals(other: Any?): Boolean = this === other || (other is ExposureIssueOutcome && reason == other.reason)

        override fun hashCode(): Int = reason.hashCode()

        override fun toString(): String = "ExposureIssue(reason=$reason)"
    }

    class SuccessOutcome(private val ratio: Float) : AdOutcome() {
        fun getRatio(): Float = ratio

        /**
         * Float.compareTo makes NaN equal to NaN and 0.0 unequal to -0.0, consistent with
         * Float.hashCode.
         */
        override fun equals(other: Any?): Boolean = this === other || (other is SuccessOutcome && ratio.compareTo(other.ratio) == 0)

        override fun hashCode(): Int = ratio.hashCode()

        override fun toString(): String = "Success(ratio=$ratio)"
    }
}
