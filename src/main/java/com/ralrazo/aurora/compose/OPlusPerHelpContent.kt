package com.ralrazo.aurora.compose

import android.graphics.Color as AndroidColor
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.model.QAModel
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Draws a rounded tinted card with a back icon and a one-line title, then the caller's content
 * below. With the default empty content, only the header row is shown.
 */
@Composable
fun PermissionPage(
	@StringRes titleRes: Int,
	content: @Composable () -> Unit = {}
) {
	Box(
		modifier = Modifier
			.fillMaxWidth()
			.background(
				color = Color(AndroidColor.parseColor("#EEF1F8")),
				shape = RoundedCornerShape(12.dp)
			)
			.padding(horizontal = 14.dp, vertical = 16.dp)
	) {
		Column {
			Row(
				verticalAlignment = Alignment.CenterVertically
			) {
				Image(
					painter = painterResource(id = R.drawable.icon_back_24dp_round),
					contentDescription = null,
					modifier = Modifier.size(24.dp)
				)
				Spacer(modifier = Modifier.width(10.dp))
				// A long title is cut to one line with an ellipsis so the header row never grows
				// taller than the 24dp icon row.
				Text(
					text = stringResource(id = titleRes),
					style = AppTypography.titleMedium.copy(fontSize = 15.sp),
					color = Color.Black,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis
				)
			}
			Spacer(modifier = Modifier.height(15.dp))
			content()
		}
	}
}

@Composable
private fun OppoItem(
	@StringRes resId: Int,
	isChecked: Boolean = false
) {
	// The minimum height of 64dp lets two-line labels grow the row while short labels keep a
	// uniform height.
	Row(
		modifier = Modifier
			.fillMaxWidth()
			.defaultMinSize(minHeight = 64.dp)
			.then(
				if (isChecked) Modifier.border(
					width = 1.dp,
					color = Color(0xFFFF6060),
					shape = RoundedCornerShape(10.dp)
				) else Modifier
			)
			.padding(horizontal = 14.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		Text(
			text = stringResource(id = resId),
			style = AppTypography.bodyMedium.copy(
				fontSize = 14.sp,
				lineHeight = 20.sp
			),
			color = Color.Black,
			maxLines = 2,
			modifier = Modifier.weight(1f)
		)

		Spacer(modifier = Modifier.size(12.dp))
		
		// The check or uncheck icon mirrors isChecked, so the red border and the icon always
		// agree.
		Image(
			painter = painterResource(id = if (isChecked) R.drawable.oppo_ic_check else R.drawable.oppo_ic_uncheck),
			contentDescription = "",
			modifier = Modifier.size(20.dp)
		)
	}
}

@Composable
fun GetSimpleImage(@DrawableRes resId: Int) {
	Image(
		painter = painterResource(id = resId),
		contentDescription = null,
		modifier = Modifier.fillMaxWidth(),
		contentScale = ContentScale.FillWidth
	)
}

/**
 * Shows one preview image, a "set by app / allow" caption row, and a second preview image. isLock
 * only chooses the first image.
 */
@Composable
fun GetLockOrBannerContent2(isLock: Boolean) {
	Column(
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		val resId = if (isLock) R.drawable.img_lock_screen
		else R.drawable.img_banner_notification
		Image(
			painter = painterResource(id = resId),
			contentDescription = null,
			modifier = Modifier.fillMaxWidth(),
			contentScale = ContentScale.FillWidth
		)
		Spacer(modifier = Modifier.height(10.dp))
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 5.dp),
			horizontalArrangement = Arrangement.SpaceBetween
		) {
			Text(
				text = stringResource(R.string.phrase_set_by_app),
				style = AppTypography.labelMedium.copy(
					color = colorResource(R.color.black_60alpha),
					fontSize = 9.sp
				)
			)
			Text(
				text = stringResource(R.string.general_allow),
				style = AppTypography.labelMedium.copy(
					color = LocalAppColors.current.primary,
					fontSize = 9.sp
				)
			)
		}
		Spacer(modifier = Modifier.height(10.dp))
		Image(
			painter = painterResource(R.drawable.img_good_calendar),
			contentDescription = null,
			modifier = Modifier.fillMaxWidth(),
			contentScale = ContentScale.FillWidth
		)
	}
}

@Composable
fun GetLockOrBannerContent(isLock: Boolean) {
	// Both modifiers use the same 12dp vertical padding, and the border adds no layout size, so
	// highlighted and plain tiles measure the same.
	val normalModifier = Modifier
		.background(
			color = Color.White,
			shape = RoundedCornerShape(8.dp)
		)
		.padding(vertical = 12.dp)
	val highlightModifier = Modifier
		.border(
			width = 1.dp,
			color = Color(AndroidColor.parseColor("#FF6060")),
			shape = RoundedCornerShape(8.dp)
		)
		.background(
			color = Color.White,
			shape = RoundedCornerShape(8.dp)
		)
		.padding(vertical = 12.dp)

	Row(
		verticalAlignment = Alignment.CenterVertically
	) {
		// A lock request highlights this first tile, and a banner request highlights the second
		// tile. The third tile always uses normalModifier.
		Column(
			modifier = (if (isLock) highlightModifier else normalModifier).weight(1f),
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			Image(
				painter = painterResource(R.drawable.ic_lock_screen),
				contentDescription = null,
			)

			Spacer(Modifier.height(8.dp))

			Text(
				text = stringResource(R.string.noti_lock_scrren),
				style = AppTypography.labelMedium.copy(
					color = Color.Black,
					fontSize = 9.sp
				),
				maxLines = 1,
				overflow = TextOverflow.Ellipsis
			)
		}

		Spacer(Modifier.width(20.dp))

		Column(
			modifier = (if (isLock) normalModifier else highlightModifier).weight(1f),
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			Image(
				painter = painterResource(R.drawable.ic_noti_banner),
				contentDescription = null,
			)

			Spacer(Modifier.height(8.dp))

			Text(
				text = stringResource(R.string.noti_banner),
				style = AppTypography.labelMedium.copy(
					color = Color.Black,
					fontSize = 9.sp
				),
				maxLines = 1,
				overflow = TextOverflow.Ellipsis
			)
		}

		Spacer(Modifier.width(20.dp))

		Column(
			modifier = normalModifier.weight(1f),
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			Image(
				painter = painterResource(R.drawable.ic_app_icon_badge),
				contentDescription = null,
			)

			Spacer(Modifier.height(8.dp))

			Text(
				modifier = Modifier.padding(horizontal = 10.dp),
				text = stringResource(R.string.noti_app_icon_badge),
				style = AppTypography.labelMedium.copy(
					color = Color.Black,
					fontSize = 9.sp
				),
				maxLines = 1,
				overflow = TextOverflow.Ellipsis
			)
		}
	}
}

@Composable
fun OPlusPerScreen(
	innerPadding: PaddingValues,
	question: QAModel?,
	scrollState: ScrollState,
	onClick: () -> Unit = {}
) {
	// When question is null, nothing is composed, not even the button.
	question?.let {
		// The bottom padding adds 30dp to the inset. For example, a 24dp inset leaves the button
		// 54dp above the Box's outer bottom.
		Box(
			modifier = Modifier
				.padding(
					start = 16.dp,
					end = 16.dp,
					bottom = innerPadding.calculateBottomPadding() + 30.dp
				)
				.fillMaxWidth()
				.fillMaxHeight()
		) {
			Column(
				modifier = Modifier
					.padding(innerPadding)
					.verticalScroll(scrollState),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start
			) {
				Text(
					text = stringResource(id = it.question),
					style = AppTypography.titleMedium.copy(fontSize = 24.sp),
					lineHeight = 36.sp,
					color = LocalAppColors.current.onSurface.copy(alpha = 0.87f),
					modifier = Modifier.padding(bottom = 12.dp)
				)

				Column(
					verticalArrangement = Arrangement.Top,
					horizontalAlignment = Alignment.Start
				) {
					// A null stepList renders no steps. Each step gets its zero-based index, the
					// model's sortNum and the same click handler as the button.
					it.stepList?.forEachIndexed { index, step ->
						stepRow(index, step, it.sortNum, onClick)
					}
				}

				Spacer(modifier = Modifier.height(10.dp))

				// The card title depends on the permission type being explained
				PermissionPage(
					titleRes = when (it.type) {
						"wakeScreen" -> {
							R.string.phrase_noti_quick_settings
						}
						"bannerNotification" -> {
							R.string.phrase_noti_quick_settings
						}
						"autoLaunch" -> {
							R.string.phrase_auto_launch
						}
						"backgroundRunOppo" -> {
							R.string.app_name
						}
						"lockScreen" -> {
							R.string.phrase_noti_quick_settings
						}
						"backgroundRunOnePlus" -> {
							R.string.app_name
						}
						else -> {
							R.string.phrase_auto_launch
						}
					}
				) {
					// The branches here must cover the same type strings as the title mapping
					// above. An unrecognised type falls back to the auto-launch title and image.
					when (it.type) {
						"wakeScreen" -> {
							GetSimpleImage(R.drawable.img_wake_screen)
						}
						"bannerNotification" -> {
							GetLockOrBannerContent(false)
						}
						"autoLaunch" -> {
							GetSimpleImage(R.drawable.img_auto_launch)
						}
						"backgroundRunOppo" -> {
							// This type has no image. It shows a description and a mock settings
							// list instead.
							Column(
								modifier = Modifier.fillMaxWidth(),
								verticalArrangement = Arrangement.Top,
								horizontalAlignment = Alignment.Start
							) {
								Text(
									modifier = Modifier.padding(
										start = 8.dp,
										top = 4.dp,
										bottom = 6.dp
									),
									text = stringResource(R.string.oppo_background_activity_desc),
									style = AppTypography.titleMedium.copy(
										fontSize = 11.sp
									),
									color = Color(0xFF6E706D)
								)
								Column(
									modifier = Modifier
										.fillMaxWidth()
										.background(
											color = Color.White,
											shape = RoundedCornerShape(12.dp)
										),
									verticalArrangement = Arrangement.Top,
									horizontalAlignment = Alignment.Start
								) {
									// Only the first entry is shown checked. The divider separates
									// the first two entries from the third.
									OppoItem(R.string.oppo_background_activity_step1, true)
									OppoItem(R.string.oppo_background_activity_step2, false)
									HorizontalDivider(
										thickness = 1.dp,
										color = Color.Black.copy(alpha = 0.05f)
									)
									OppoItem(R.string.oppo_background_activity_step3, false)
								}
							}
						}
						"lockScreen" -> {
							GetLockOrBannerContent(true)
						}
						"backgroundRunOnePlus" -> {
							GetSimpleImage(R.drawable.img_background_run)
						}
						else -> {
							GetSimpleImage(R.drawable.img_auto_launch)
						}
					}
				}

				// Only the lock-screen and banner types get a second card, whose title and preview
				// image follow the same type check.
				when (it.type) {
					"lockScreen", "bannerNotification" -> {
						Spacer(modifier = Modifier.height(10.dp))
						PermissionPage(
							titleRes = if (it.type == "lockScreen") {
								R.string.phrase_lock_screen_notification
							} else {
								R.string.noti_banner
							}
						) {
							GetLockOrBannerContent2(isLock = it.type == "lockScreen")
						}
					}
					else -> { }
				}

				// This trailing space lets the end of the scrolled content rise above the 48dp
				// button, which overlays the bottom of the Box.
				Spacer(modifier = Modifier.height(70.dp))
			}

			// The button is a sibling of the scrolling Column inside the Box. Aligned to
			// BottomCenter, it stays fixed while the content scrolls beneath it.
			Button(
				modifier = Modifier
					.height(48.dp)
					.fillMaxWidth()
					.align(Alignment.BottomCenter),
				onClick = onClick,
				colors = ButtonDefaults.buttonColors(
					containerColor = LocalAppColors.current.primary
				)
			) {

			}
		}
	}
}
