package com.ralrazo.aurora.compose

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.LocalSkinColors as LocalAppColors
import com.ralrazo.aurora.database.memo.MemoGroup

/**
 * Horizontally scrolling row of category chips; the chip at [selectedIndex] is drawn at full
 * color, the others dimmed.
 */
@Composable
fun <T> MemoCategoryContent(
    items: List<T>,
    selectedIndex: Int,
    onItemClick: (T, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val appColors = LocalAppColors.current
    // The column scrolls horizontally, so the row inside gets unbounded width and chips never
    // wrap; fillMaxWidth only matters when chips fit.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 7.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // If selectedIndex is out of range, no chip is selected and all are drawn dimmed.
            items.forEachIndexed { index, item ->
                val selected = index == selectedIndex
                // The surface stays transparent; selection shows only through content color and
                // text style, not a filled background.
                val bgColor = Color.Transparent
                val contentColor = if (selected) {
                    appColors.primary
                } else {
                    // Unselected chips use the same primary color at 30% alpha.
                    appColors.primary.copy(alpha = 0.3F)
                }
                val shape = RoundedCornerShape(4.dp)
                // Clipping to the same 4dp shape keeps the click ripple inside the rounded
                // corners; widthIn keeps short labels at least 48dp wide as a touch target.
                Surface(
                    onClick = { onItemClick(item, index) },
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .widthIn(min = 48.dp),
                    shape = shape,
                    color = bgColor,
                    contentColor = contentColor
                ) {
                    Box(
                        modifier = Modifier.padding(PaddingValues(12.dp, 12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // MemoGroup items show their title; any other type falls back to toString,
                        // so callers should pass types with readable toString.
                        val groupName = if (item is MemoGroup) item.title else item.toString()
                        // Selected chips switch to labelLarge, so chip width can change when
                        // selection moves.
                        val textStyle = if (selected) {
                            MaterialTheme.typography.labelLarge
                        } else {
                            MaterialTheme.typography.labelMedium
                        }
                        Text(
                            text = groupName,
                            maxLines = 1,
                            style = textStyle
                        )
                    }
                }
            }
        }
    }
}
