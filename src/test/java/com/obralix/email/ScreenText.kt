/*
 * Walks the view tree depth-first from the decor view, so texts come out in tree order. At each
 * Compose root it also walks the semantics tree, listing a node's own texts before those of its
 * children.
 */
package com.obralix.email

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts that an activity's window shows, in order, read from its text views and the Compose semantics of its views. */
fun screenText(activity: Activity): List<String> {
    val texts = mutableListOf<String>()
    fun collect(node: SemanticsNode) {
        // A node can carry several texts, and each one is added.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach(::collect)
    }
    fun visit(view: View) {
        // The unmerged tree keeps each child's text on its own node, instead of merging it into a
        // parent.
        if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
        // `isShown` leaves out views that are hidden, whether on their own or through an ancestor,
        // and empty texts are skipped.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
    }
    visit(activity.window.decorView)
    return texts
}
