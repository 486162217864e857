package com.ralrazo.aurora.utils;

import kotlinx.coroutines.CoroutineScope;

/**
 * Base class binding this package to the coroutine interface CoroutineScope.
 */
public abstract class CoroutineBase implements CoroutineScope {
}
