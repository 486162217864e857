/*
 * Collects the visible text of a view hierarchy, from TextViews and from the Compose semantics
 * trees hosted in it, and can also render an activity's window to a PNG file. texts walks the
 * views depth first and switches to the semantics walk whenever a view is a Compose root. Both
 * walks append to the one list that texts returns. With log on, each view and each text is
 * printed, indented two spaces per level.
 */
package com.ralrazo.aurora

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.io.FileOutputStream

/** Walks a view tree; collects visible TextView texts and Compose semantics texts. */
object ViewDump {
    fun texts(root: View, out: MutableList<String> = mutableListOf(), log: Boolean = false, depth: Int = 0): List<String> {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so texts
        // under a hidden parent are never collected.
        if (root.visibility != View.VISIBLE) return out
        val pad = "  ".repeat(depth)
        if (log) println("$pad${root.javaClass.simpleName} id=${idName(root)} ${root.width}x${root.height}@${root.left},${root.top}")
        if (root is TextView && !root.text.isNullOrEmpty()) {
            out += root.text.toString()
            if (log) println("$pad  text=\"${root.text}\"")
        }
        if (root is RootForTest) {
            // The unmerged tree is used so that each Text node adds its own entry instead of being
            // merged into an ancestor's.
            semantics(root.semanticsOwner.unmergedRootSemanticsNode, out, log, depth + 1)
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) texts(root.getChildAt(i), out, log, depth + 1)
        return out
    }

    private fun semantics(node: SemanticsNode, out: MutableList<String>, log: Boolean, depth: Int) {
        val t = node.config.getOrNull(SemanticsProperties.Text)
        if (t != null) {
            // A node may carry several text segments; they are joined with spaces, so the segments
            // "Team" and "plans" give "Team plans".
            val s = t.joinToString(" ") { it.text }
            out += s
            if (log) println("${"  ".repeat(depth)}[compose] text=\"$s\" bounds=${node.boundsInRoot}")
        }
        for (c in node.children) semantics(c, out, log, depth + 1)
    }

    private fun idName(v: View): String =
        if (v.id == View.NO_ID) "-" else try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "0x" + Integer.toHexString(v.id) }

    fun screenshot(activity: Activity, file: File): Bitmap {
        val decor = activity.window.decorView
        // The bitmap takes the decor view's current size, so the window must already be laid out;
        // createBitmap rejects a zero width or height.
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        // Missing parent directories are created before the stream opens the file.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bmp
    }
}
