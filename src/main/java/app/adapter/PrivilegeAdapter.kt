package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import app.calendar.model.BenefitItem
import app.recycler.HeaderFooterAdapter
import app.recycler.ViewHelperHolder
import androidx.appcompat.content.res.AppCompatResources as ResourceDrawables

class PrivilegeAdapter(activity: BaseActivity, private val layoutId: Int = R.layout. adapter_benefits) : HeaderFooterAdapter() {

    /**
     * The skin is read once at construction, so a later theme change is not reflected until the
     * adapter is recreated.
     */
    private val isLightTheme = SkinHelper.getCurrentSkinEntry(activity).light
    private val badgeNoPro = ResourceDrawables.getDrawable(activity, R.drawable.pro_basic_no)
    private val badgeHasPro = ResourceDrawables.getDrawable(
        activity,
        if (isLightTheme) R.drawable.pro_basic_has else R.drawable.pro_basic_has_dark
    )

    init {
        // In dark themes the "not included" badge is tinted white; the "included" badge uses its
        // own dark variant instead.
        if (!isLightTheme) {
            badgeNoPro?.setTint(Color.WHITE)
        }
    }

    override fun getLayoutRes(viewType: Int): Int {
        return layoutId
    }

    override fun bindContent(holder: ViewHelperHolder, position: Int) {
        val item = getItem(position) as BenefitItem
        // Odd rows get the background band, giving alternating row shading.
        holder.setVisibleAt(R.id.view_bg, position % 2 != 0)
        holder.setTextResAt(R.id.tv_privileges, item.titleRes)
        holder.setImageDrawableAt(R.id.iv_basic, if (item.isUnlocked) badgeHasPro else badgeNoPro)
    }

    override fun getContentViewType(position: Int): Int {
        return 1
    }

    override fun createHeaderView(context: Context, group: ViewGroup): View? {
        return null
    }

    override fun createFooterView(context: Context, group: ViewGroup): View? {
        return null
    }

}
