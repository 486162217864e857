package com.ralrazo.aurora.helper.eventedit;

/**
 * Base type with no members.
 */
public abstract class EventEditBase {
}
