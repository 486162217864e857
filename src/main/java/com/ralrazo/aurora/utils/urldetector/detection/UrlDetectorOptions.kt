package com.ralrazo.aurora.utils.urldetector.detection

/** How a [UrlDetector] reads its text; Default finds addresses with or without a scheme. */
enum class UrlDetectorOptions {
    Default
}
