package com.ralrazo.aurora.compose

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.memo.MemoGroup
import app.theme.LocalSkinColors as LocalAppColors

@Composable
fun MemoGroupsContent(
    rows: List<MemoGroupRow>,
    onCreateClick: () -> Unit,
    onMoreClick: (MemoGroup?, ImageView) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
    ) {
        // A row flagged create renders the create entry instead of a group, whatever its other
        // fields hold.
        rows.forEach { row ->
            if (row.isCreate) {
                CreateMemoGroupRow(onCreateClick)
            } else {
                MemoGroupRowView(row, onMoreClick)
            }
        }
        // This bottom spacer lets the last row scroll clear of anything overlaid on the lower edge
        // of the screen.
        Spacer(modifier = Modifier.height(100.dp))
    }
}

@Composable
fun MemoGroupRowView(
    row: MemoGroupRow,
    onMoreClick: (MemoGroup?, ImageView) -> Unit,
) {
    val colors = LocalAppColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = row.title,
            color = colors.title,
            fontSize = 14.sp,
            modifier = Modifier.padding(start = 16.dp)
        )
        Text(
            text = "(${row.count})",
            color = colors.title.copy(alpha = 0.3f),
            fontSize = 14.sp,
            modifier = Modifier
                .padding(start = 5.dp)
                .weight(1f)
        )
        // Rows without a group get no menu button, and the 46dp spacer keeps their count text
        // aligned with rows that have one, matching the 40dp button plus its 6dp end padding.
        row.group?.let { group ->
            AndroidView(
                factory = { context ->
                    ImageView(context).apply {
                        setImageResource(R.drawable.svg_icon_more_ver)
                        setBackground(context.getDrawable(R.drawable.ripple_oval))
                        scaleType = ImageView.ScaleType.CENTER
                        // The 10px-per-dp padding leaves the icon centred in the 40dp box, for
                        // example 10dp at density 2.5 gives 25px on each side.
                        val padding = dpToPx(context, 10)
                        setPadding(padding, padding, padding, padding)
                        setOnClickListener {
                            // The ImageView itself is passed so the caller can anchor a popup to
                            // the tapped view. The update block sets this listener again, so it
                            // uses the group currently shown in the row.
                            onMoreClick(group, this)
                        }
                    }
                },
                modifier = Modifier
                    .size(40.dp)
                    .padding(end = 6.dp),
                update = { imageView ->
                    imageView.setOnClickListener { onMoreClick(group, imageView) }
                    imageView.imageTintList = ColorStateList.valueOf(
                        colors.title.copy(alpha = 0.6f).toArgb().toInt()
                    )
                },
            )
        } ?: run {
            Spacer(modifier = Modifier.width(46.dp))
        }
    }
}

@Composable
fun CreateMemoGroupRow(
    onCreateClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clickable(onClick = onCreateClick)
            .background(colors.bg),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AndroidView(
            factory = { ctx ->
                ImageView(ctx).apply {
                    setImageResource(R.drawable.svg_icon_add_small)
                }
            },
            modifier = Modifier
                .padding(start = 16.dp)
                .size(24.dp),
            update = { imageView ->
                imageView.imageTintList = ColorStateList.valueOf(
                    colors.title.copy(alpha = 0.6f).toArgb().toInt()
                )
            },
        )
        Text(
            text = context.getString(R.string.general_create_new),
            color = colors.title.copy(alpha = 0.6f),
            fontSize = 14.sp,
            modifier = Modifier
                .padding(start = 10.dp, end = 12.dp)
        )
    }
}

// Converts a dp value to pixels using the display density.
fun dpToPx(context: Context, value: Int): Int =
    (value * context.resources.displayMetrics.density).toInt()
