package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.ui.view.MyScrollView
import com.lorberio.resimpl.skin.SkinHelper
import intent.ActivityIntents as UITools
import skin.SkinViewHolder as ProPageHolder

class GetPasswordTipActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun updatePasswordTipGroups(
            holder: ProPageHolder,
            group: RadioGroup,
            checkedId: Int,
        ) {
            // Any checked id other than the Mac option, including -1 when the group is cleared,
            // shows the iPhone group.
            val isMac = checkedId == R.id.password_tip_mac
            holder.setVisible(R.id.group_iphone, !isMac)
            holder.setVisible(R.id.group_mac, isMac)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_password_tip)

        viewHolder?.apply {
            val checkDetail = getString(R.string.icloud_get_password_step1_check_detail)
            val appleSupport = getString(R.string.icloud_get_password_apple_support)
            // The single space here is what the start offset below accounts for; changing the
            // separator means changing that offset too.
            val detailStrAppleSupport = "$checkDetail $appleSupport"

            val step1SupportUrl = "https://support.apple.com/en-us/HT204915"
            val step2SupportUrl = "https://support.apple.com/en-us/HT204397"

            // The link covers the part after the detail text and the separating space
            val start = checkDetail.length + 1

            val linkColor = SkinHelper.getPrimaryColorFromContext(this@GetPasswordTipActivity, 60)

            SpannableString(detailStrAppleSupport).apply {
                setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            UITools.openUrl(this@GetPasswordTipActivity, step1SupportUrl)
                        }

                        // Calling super first keeps the default link styling, then the color is
                        // overridden so the link follows the skin color instead of the theme link
                        // color.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = linkColor
                        }
                    },
                    start, start + appleSupport.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                )

                // A separate UnderlineSpan keeps the underline even if the skin-colored draw state
                // changes, and it uses exactly the same range as the clickable part.
                setSpan(
                    UnderlineSpan(),
                    start,
                    start + appleSupport.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                )
            }.let { spannableString ->
                findViewById<TextView>(R.id.password_tip_step1_check_detail).apply {
                    text = spannableString
                    // LinkMovementMethod is what routes taps to the ClickableSpan; without it the
                    // text renders colored and underlined but clicks do nothing.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }


            // A fresh SpannableString is needed because each TextView gets its own click target;
            // sharing one instance would share its spans.
            SpannableString(detailStrAppleSupport).apply {
                setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            UITools.openUrl(this@GetPasswordTipActivity, step2SupportUrl)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = linkColor
                        }
                    },
                    start, start + appleSupport.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                )

                setSpan(
                    UnderlineSpan(),
                    start,
                    start + appleSupport.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                )
            }.let { spannableString ->
                findViewById<TextView>(R.id.password_tip_step2_check_detail).apply {
                    text = spannableString
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }

            findViewById<RadioGroup>(R.id.password_tip_type)?.setOnCheckedChangeListener { group, checkedId ->
                updatePasswordTipGroups(this, group, checkedId)
            }

            // Skin is applied after all views are set up so the scroll view and its children pick
            // up the current skin colors.
            findViewById<MyScrollView>(R.id.password_tip_scrollview)?.let { skinNotifier.applySkin(skinEntry) }
        }
    }
}
