package com.ralrazo.aurora

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The first Compose root in a window's view tree. */
fun composeRoot(view: View): RootForTest? {
    if (view is RootForTest) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) composeRoot(view.getChildAt(i))?.let { return it }
    return null
}

/** Every semantics node of the Compose roots in a window's view tree, each root laid out first. */
@OptIn(ExperimentalComposeUiApi::class)
fun nodes(root: View, out: MutableList<SemanticsNode> = mutableListOf()): List<SemanticsNode> {
    fun walk(node: SemanticsNode) {
        out += node
        node.children.forEach(::walk)
    }
    if (root is RootForTest) {
        // Robolectric draws no frames, so a changed composition is laid out here.
        root.measureAndLayoutForTest()
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
    }
    if (root is ViewGroup) for (i in 0 until root.childCount) nodes(root.getChildAt(i), out)
    return out
}

/** Whether the node or one of its children shows exactly [text]. */
fun hasText(node: SemanticsNode, text: String): Boolean =
    node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
        node.children.any { hasText(it, text) }

/** The innermost clickable node that holds [text]. */
fun clickableWith(node: SemanticsNode, text: String): SemanticsNode? {
    node.children.forEach { child -> clickableWith(child, text)?.let { return it } }
    return if (node.config.getOrNull(SemanticsActions.OnClick) != null && hasText(node, text)) node else null
}
