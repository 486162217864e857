package com.ralrazo.aurora.activity;

/**
 * Declares no members, so subclasses inherit no state or behaviour.
 */
public abstract class AbstractMarkerXe {
}
