package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.model.ProFeature
import com.youth.banner.adapter.BannerAdapter
import skin.SkinViewHolder

/**
 * Shows the pro features of a pro page in its banner, one picture and title per page.
 */
class ProBannerAdapter(list: List<ProFeature>) : BannerAdapter<ProFeature, SkinViewHolder>(list) {

    override fun onBindView(holder: SkinViewHolder, data: ProFeature, position: Int, size: Int) {
        holder.setImageResourceAt(R.id.feature_banner_pic, data.image)
        holder.setTextResAt(R.id.feature_banner_title, data.title)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): SkinViewHolder {
        return SkinViewHolder.createViewHolder(LayoutInflater.from(parent.context), R.layout.pro_feature_banner_item, parent)
    }
}
