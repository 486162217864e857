package com.ralrazo.aurora.compose;

/**
 * Marker interface with no members.
 */
public interface ComposeMarker {
}
