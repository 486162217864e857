package app.banner

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.calendar.model.PageLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.youth.banner.adapter.BannerAdapter
import skin.SkinViewHolder

class ProFeatureBannerAdapter(
    list: List<PageLayout>,
    @LayoutRes val layoutRes: Int = R.layout.pro_feature_banner_item
) : BannerAdapter<PageLayout, SkinViewHolder>(list) {

    override fun onBindView(
        holder: SkinViewHolder,
        data: PageLayout,
        position: Int,
        size: Int
    ) {
        // PageLayout fields are reused as resource ids: columns holds the image, gapX the title
        // string and padding the description string.
        holder.setImageResourceAt(R.id.feature_banner_pic, data.columns)
        holder.setTextResAt(R.id.feature_banner_title, data.gapX)
        holder.setTextResAt(R.id.feature_banner_desc, data.padding)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): SkinViewHolder {
        return SkinViewHolder.createViewHolder(LayoutInflater.from(parent.context), layoutRes, parent)
    }
}
