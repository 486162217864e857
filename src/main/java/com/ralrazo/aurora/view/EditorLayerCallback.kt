package com.ralrazo.aurora.view

import db.EditorCallback

/**
 * Passed to EditTextHandler as its listener; it overrides no members.
 */
class EditorLayerCallback : EditorCallback {}
