package app.banner

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import app.calendar.model.PageLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter
import skin.SkinViewHolder

class FeatureBannerAdapter(list: List<PageLayout>) : BannerAdapter<PageLayout, SkinViewHolder>(list) {
    override fun onBindView(
        holder: SkinViewHolder,
        data: PageLayout,
        position: Int,
        size: Int
    ) {
        // The image is loaded through Glide rather than set directly, with columns passed as the
        // load model.
        val iv = holder.itemView.findViewById<ImageView>(R.id.feature_banner_pic)!!
        Glide.with(iv)
            .load(data.columns)
            .centerCrop()
            .dontAnimate()
            .into(iv)
        // gapX and padding are bound as string resource ids, the same mapping as in
        // ProFeatureBannerAdapter.
        holder.setTextResAt(R.id.feature_banner_title, data.gapX)
        holder.setTextResAt(R.id.feature_banner_desc, data.padding)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): SkinViewHolder {
        val context = parent.context
        // Always inflates the normal item layout; unlike ProFeatureBannerAdapter, the layout
        // cannot be chosen by the caller.
        return SkinViewHolder.createViewHolder(
            LayoutInflater.from(context),
            R.layout.pro_feature_banner_item_normal,
            parent
        )
    }
}
