package com.ralrazo.aurora.utils

/**
 * Uses the default message when no message is given.
 */
class InnerException(message:String="inner value error") : Exception(message) {
}
