package com.ralrazo.aurora.utils;

/**
 * Empty abstract class with no members.
 */
public abstract class MarkerClassT3 {
}
