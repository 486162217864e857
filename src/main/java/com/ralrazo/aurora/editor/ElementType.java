package com.ralrazo.aurora.editor;

/**
 * The kinds of element the editor lays out: scroll parent, parent, text, pictures and audio.
 */
public enum ElementType {
    PARENT_SCROll,
    PARENT,
    TEXT,
    PICS,
    AUDIO
}
