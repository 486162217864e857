package com.ralrazo.aurora.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import kotlin.math.pow
import app.calendar.model.SkinItem
import app.theme.AppTypography.bodyTextStyle as BodyTextStyle
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.titleTextStyle as TitleTextStyle
import app.ui.topbar.CommonTopBar

/**
 * Shows a settings screen built from a list of SkinItem rows. The bottom content sits under the
 * list and does not scroll with it.
 */
@Composable
public fun SettingsHost(
    resId: Int,
    items: List<SkinItem>,
    selectedId: Int = 0,
    onItemClick: (SkinItem) -> Unit,
    onItemCheckChanged: (SkinItem, Boolean) -> Boolean,
    onBack: () -> Unit,
    bottomContent: @Composable () -> Unit = {}
) {
  // The list starts at selectedId, kept inside the list's bounds
  val listState =
      rememberLazyListState(selectedId.coerceIn(0, items.lastIndex.coerceAtLeast(0)))
  // derivedStateOf recomposes the top bar only when the boolean flips, not on every scroll offset
  // change.
  val isScrolled by remember { derivedStateOf { hasScrolled(listState) } }
  Scaffold(
      topBar = { CommonTopBar(elevated = isScrolled, titleRes = resId, onNavClick = onBack) },
      containerColor = LocalAppColors.current.bg) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
          LazyColumn(
              modifier = Modifier.weight(1f).fillMaxWidth(),
              state = listState,
              contentPadding = PaddingValues(bottom = 16.dp)) {
                // The key adds the index, so items that share a key still get distinct list keys.
                // A duplicate key would make LazyColumn throw. Moving an item changes its key, so
                // its remembered state resets. The remember calls keep the same action objects
                // across recompositions while the callback and item stay equal.
                itemsIndexed(items, key = { index, item -> item.key + ":" + index }) { _, item ->
                  SettingsHostItem(
                      item,
                      remember(onItemClick, item) { ItemClickAction(onItemClick, item) },
                      remember(onItemCheckChanged, item) {
                        ItemCheckAction(onItemCheckChanged, item)
                      },
                      Modifier)
                }
              }
          // The list takes all remaining height through weight(1f), so this content stays pinned
          // at the bottom.
          bottomContent()
        }
      }
}

/**
 * True as soon as the list has moved off its very top, even by a partial item.
 */
private fun hasScrolled(listState: LazyListState): Boolean =
    listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0

/**
 * Draws one row by type: 1 is a section header, 6 is a description card, and every other type is a
 * row. Rows of type 2 end in a switch, 4 in an arrow, 5 in a checkbox and 7 in a radio button.
 */
@Composable
private fun SettingsHostItem(
    item: SkinItem,
    onClick: () -> Unit,
    onCheckedChange: (Boolean) -> Boolean,
    modifier: Modifier = Modifier
) {
  val context = LocalContext.current
  val colors = LocalAppColors.current
  val enabled = item.visible
  // An explicit string wins over its resource id. An id of 0 means there is no text, so the value
  // is null.
  val title = item.content ?: item.titleRes.takeIf { it != 0 }?.let { context.getString(it) }
  val desc = item.text ?: item.textRes.takeIf { it != 0 }?.let { context.getString(it) }
  // Types 5 and 7 never truncate the title, and types not listed get 3 lines.
  val titleMaxLines =
      when (item.iconRes) {
        1 -> 2
        4 -> 5
        5 -> Int.MAX_VALUE
        6 -> 5
        7 -> Int.MAX_VALUE
        else -> 3
      }
  val descMaxLines =
      when (item.iconRes) {
        0 -> 3
        2 -> 4
        4,
        6 -> 5
        else -> Int.MAX_VALUE
      }
  // Only types 0 and 2 show an ellipsis. Every other type is clipped at its line limit.
  val overflow =
      if (item.iconRes == 0 || item.iconRes == 2) TextOverflow.Ellipsis else TextOverflow.Clip
  // The local value resets whenever the caller passes a different key or checked value. Otherwise
  // it keeps what the last callback returned.
  var checked by remember(item.key, item.selected) { mutableStateOf(item.selected) }
  when (item.iconRes) {
    // Section header
    1 -> {
      Text(
          text = title ?: "",
          modifier = modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
          color = colors.accent,
          overflow = overflow,
          maxLines = titleMaxLines,
          style = BodyTextStyle.copy(fontSize = 14.sp))
    }
    // Description shown on a rounded card
    6 -> {
      Surface(
          modifier = modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 10.dp),
          shape = RoundedCornerShape(12.dp),
          color = colors.card) {
            Text(
                text = desc ?: "",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = colors.text.copy(alpha = 0.87f),
                overflow = overflow,
                maxLines = descMaxLines,
                style = TitleTextStyle.copy(fontSize = 14.sp))
          }
    }
    else -> {
      // Type 4 rows sit on a rounded card, type 5 rows are indented checkbox rows
      val isCard = item.iconRes == 4
      val shape = RoundedCornerShape(12.dp)
      Column(
          modifier =
              modifier
                  .fillMaxWidth()
                  .then(
                      if (isCard) Modifier.padding(start = 16.dp, end = 16.dp, bottom = 10.dp)
                      else Modifier)
                  .alpha(if (enabled) 1.0f else 0.5f)
                  .then(
                      if (isCard) Modifier.clip(shape).background(colors.card) else Modifier)
                  .clickable(enabled = enabled, onClick = onClick)) {
            val isCheckbox = item.iconRes == 5
            Row(
                modifier =
                    Modifier.fillMaxWidth()
                        .heightIn(min = if (isCheckbox) 32.dp else 48.dp)
                        .padding(
                            start = if (isCard) 12.dp else 16.dp,
                            end = if (item.iconRes != 2 && !isCheckbox) 16.dp else 12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                  val subColor = colors.text.copy(alpha = if (enabled) 0.6f else 0.3f)
                  val dotColor = colors.text.copy(alpha = 0.3f)
                  if (isCheckbox) {
                    Spacer(Modifier.width(4.dp))
                    Box(Modifier.size(6.dp).background(dotColor, CircleShape))
                    Spacer(Modifier.width(16.dp))
                  }
                  val iconRes = item.resolveColor(context)
                  // A resource id of 0 means no icon, so the trailing spacer is skipped as well.
                  if (iconRes != 0) {
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter =
                            ColorFilter.tint(colors.text.copy(alpha = if (isCard) 0.6f else 0.8f)))
                    if (isCard) {
                      Spacer(Modifier.width(8.dp))
                    } else {
                      Spacer(Modifier.width(16.dp))
                    }
                  }
                  // The weight lets the texts fill the leftover width and keeps the trailing
                  // control at the end.
                  Column(
                      modifier =
                          Modifier.weight(1.0f)
                              .padding(vertical = if (isCheckbox) 0.dp else 16.dp)) {
                        // A null title draws nothing, but an empty title still draws a row.
                        if (title != null) {
                          Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = title,
                                color =
                                    if (!isCheckbox) colors.text.copy(alpha = 0.87f)
                                    else subColor,
                                overflow = overflow,
                                maxLines = titleMaxLines,
                                style = TitleTextStyle.copy(fontSize = 14.sp))
                            if (item.position != 0) {
                              Image(
                                  painter = painterResource(item.position),
                                  contentDescription = null,
                                  modifier = Modifier.padding(start = 16.dp).size(24.dp),
                                  colorFilter =
                                      ColorFilter.tint(colors.text.copy(alpha = 0.87f)))
                            }
                            if (SkinHelper.applyRemoteFlagLimit(item.clickable)) {
                              Image(
                                  painter = painterResource(R.drawable.pro_new),
                                  contentDescription = null,
                                  modifier = Modifier.padding(start = 2.dp),
                                  colorFilter = ColorFilter.tint(colors.text.copy(alpha = 0.3f)))
                            }
                          }
                        }
                        // Null and empty descriptions are both skipped.
                        if (!desc.isNullOrEmpty()) {
                          Text(
                              text = desc,
                              modifier = Modifier.padding(top = 4.dp),
                              color = colors.text.copy(alpha = 0.6f),
                              overflow = overflow,
                              maxLines = descMaxLines,
                              style = BodyTextStyle.copy(fontSize = 12.sp))
                        }
                        // Extra text has no line limit or overflow rule.
                        if (item.tooltip.length > 0) {
                          Text(
                              text = item.tooltip,
                              modifier = Modifier.padding(top = 4.dp),
                              color = colors.text.copy(alpha = 0.6f),
                              style = BodyTextStyle.copy(fontSize = 12.sp))
                        }
                      }
                  // Trailing control depends on the row type
                  when (item.iconRes) {
                    // The switch stores the callback's return value, so the callback can refuse a
                    // change by returning the old state.
                    2 -> SkinSwitch(checked, enabled) { checked = onCheckedChange(it) }
                    // The radio button reads item.selected directly rather than the local state,
                    // and it runs the same action as a row tap.
                    7 -> RadioButton(selected = item.selected, onClick = onClick)
                    4 ->
                        Image(
                            painter = painterResource(R.drawable.setting_ic_arrow_end_24),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            colorFilter = ColorFilter.tint(colors.text.copy(alpha = 0.6f)))
                    // The new value is the opposite of the current one. As with the switch, the
                    // callback's result becomes the shown state.
                    5 -> SkinCheckbox(checked, enabled) { checked = onCheckedChange(!checked) }
                    else -> Unit
                  }
                }
            if (item.enabled) {
              HorizontalDivider(
                  modifier = Modifier.padding(horizontal = 16.dp),
                  color = colors.text.copy(alpha = 0.08f))
            }
          }
    }
  }
}

@Composable
fun SkinCheckbox(checked: Boolean, enabled: Boolean, onClick: () -> Unit) {
  val colors = LocalAppColors.current
  // Unchecked boxes are a little stronger on dark backgrounds
  val uncheckedAlpha = if (luminance(colors.bg) > 0.5f) 0.6f else 0.7f
  // Disabled wins over checked, so a disabled checked box is grey, not accent.
  val tint =
      if (!enabled) colors.text.copy(alpha = 0.3f)
      else if (checked) colors.accent else colors.text.copy(alpha = uncheckedAlpha)
  Box(
      modifier = Modifier.size(32.dp).clickable(enabled = enabled, onClick = onClick),
      contentAlignment = Alignment.Center) {
        Image(
            painter =
                painterResource(
                    if (checked) R.drawable.checkbox_select_style
                    else R.drawable.checkbox_normal_style),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(tint))
      }
}

// Relative luminance of a color
fun luminance(color: Color): Float =
    linearize(color.red) * 0.2126f +
        linearize(color.green) * 0.7152f +
        linearize(color.blue) * 0.0722f

// Converts an sRGB channel to linear light
fun linearize(channel: Float): Float {
  // Low channels scale linearly. For example, 0.02 becomes about 0.0015.
  if (channel <= 0.03928f) {
    return channel / 12.92f
  }
  // Higher channels follow a 2.4 power curve. For example, 1.0 stays 1.0 and 0.5 becomes about
  // 0.21.
  return ((channel + 0.055f) / 1.055f).pow(2.4f)
}
