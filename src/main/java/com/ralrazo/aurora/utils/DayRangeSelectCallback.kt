package com.ralrazo.aurora.utils

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import app.dialog.DialogHelper
import kotlin.jvm.internal.Ref
import app.recycler.ViewHelperHolder

// selection.element: 0 = one day, 1 = three days
class DayRangeSelectCallback(
    private val selection: Ref.IntRef,
    private val onResult: (String) -> Unit,
    private val activity: BaseActivity
) : DialogHelper.DialogListener() {

    companion object {

        private fun selectStandard(
            selection: Ref.IntRef,
            holder: ViewHelperHolder,
            standardTextColor: Int,
            galleryTextColor: Int?,
            container: View?
        ) {
            selection.element = 0
            updateCheckState(selection, holder, standardTextColor, galleryTextColor)
        }

        private fun selectGallery(
            selection: Ref.IntRef,
            holder: ViewHelperHolder,
            standardTextColor: Int,
            galleryTextColor: Int?,
            container: View?
        ) {
            selection.element = 1
            updateCheckState(selection, holder, standardTextColor, galleryTextColor)
        }

        /**
         * standardChecked is true when element is 1, the three-day option. Callers also pass the
         * two colors swapped. Together this gives the checked option's icon the primary color and
         * the other icon the shade-30 text color.
         */
        private fun updateCheckState(
            selection: Ref.IntRef,
            holder: ViewHelperHolder,
            standardTextColor: Int,
            galleryTextColor: Int?
        ) {
            val standardChecked = selection.element == 1
            holder.setImageResourceAt(
                R.id.iv_standard_check,
                if (standardChecked) R.drawable.checkbox_round_uncheck else R.drawable.checkbox_round_check
            )
            holder.setImageResourceAt(
                R.id.iv_gallery_check,
                if (standardChecked) R.drawable.checkbox_round_check else R.drawable.checkbox_round_uncheck
            )
            val standardTextShadeColor =
                if (standardChecked) standardTextColor else galleryTextColor
            holder.setImageTintColorAt(R.id.iv_standard_check, standardTextShadeColor!!)
            val galleryTextShadeColor =
                if (standardChecked) galleryTextColor else standardTextColor
            holder.setImageTintColorAt(R.id.iv_gallery_check, galleryTextShadeColor!!)
        }
    }

    override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
        val standardTextColor =
            SkinHelper.getPrimaryColor100FromContext(activity)
        val galleryTextColor: Int =
            SkinHelper.getTextColorShade(activity, 30)

        baseViewHolder.setVisibleAt(R.id.cl_grid, false)
        baseViewHolder.setVisibleAt(R.id.iv_gallery_pro, false)
        baseViewHolder.setTextResAt(R.id.tv_standard_check, R.string.general_1_day)
        baseViewHolder.setTextResAt(R.id.tv_gallery_check, R.string.general_3_days)
        baseViewHolder.setImageResourceAt(R.id.iv_standard, R.drawable.img_setting_one_day)
        baseViewHolder.setImageResourceAt(R.id.iv_gallery, R.drawable.img_setting_three_days)
        // Colors are passed swapped here and in both click handlers. updateCheckState relies on
        // this order, so change all three together.
        updateCheckState(selection, baseViewHolder, galleryTextColor, standardTextColor)
        baseViewHolder.setClickListenerAt(R.id.cl_standard) {
            selectStandard(
                selection,
                baseViewHolder,
                galleryTextColor,
                standardTextColor,
                it
            )
        }
        baseViewHolder.setClickListenerAt(R.id.cl_gallery) {
            selectGallery(
                selection,
                baseViewHolder,
                galleryTextColor,
                standardTextColor,
                it
            )
        }
    }

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        when (which) {
            0 -> {
                // Only button 0 persists the choice. Other buttons leave the preference unchanged,
                // though clicks have already changed selection.element.
                SharedPrefUtils.setDayRangeType(selection.element)
                val value =
                    activity.getString(if (selection.element == 1) R.string.general_3_days else R.string.general_1_day)
                onResult(value)
            }
            else -> {

            }
        }
    }

}
