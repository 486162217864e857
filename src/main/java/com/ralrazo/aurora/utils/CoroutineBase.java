package com.ralrazo.aurora.utils;

import kotlinx.coroutines.n0_2;

/**
 * Base class binding this package to the coroutine interface n0_2.
 */
public abstract class CoroutineBase implements n0_2 {
}
