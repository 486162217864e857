package com.ralrazo.aurora.view;

/**
 * Declares no members; it serves only as a common base type.
 */
public abstract class ViewBase {
}
