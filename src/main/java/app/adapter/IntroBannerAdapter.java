package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.GlideApp;
import com.youth.banner.adapter.BannerAdapter;

import app.calendar.model.FunctionIntro;

import skin.SkinViewHolder;

import java.util.List;

/*
 * 功能介绍广告栏
 * */

public class IntroBannerAdapter extends BannerAdapter<FunctionIntro, SkinViewHolder> {
    public IntroBannerAdapter(List<FunctionIntro> datas) {
        super(datas);
    }

    @Override
    public SkinViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_banner_function_intro, parent, false);
        return new SkinViewHolder(view);
    }

    @Override
    public void onBindView(SkinViewHolder holder, FunctionIntro data, int position, int size) {
        this.bindItem(holder, data, position, size);
    }

    public void bindItem(SkinViewHolder holder, FunctionIntro item, int position, int size) {
        // Reads the entry by position rather than the passed item; the two are expected to match.
        FunctionIntro introggg = getData(position);
        // The "honor" entry shows its own group and hides the picture, which is set to GONE-free
        // shown state false.
        if (introggg.getAlias().equals("honor")) {
            holder.setVisibleAt(R.id.group_honor, true);
            holder.setShownAt(R.id.adapter_function_pic, false);
        } else {
            holder.setVisibleAt(R.id.group_honor, false);
            ImageView imageView = (ImageView) holder.findView(R.id.adapter_function_pic);
            // Other entries load their icon resource into the picture view and make it visible
            // again, undoing a recycled honor row.
            GlideApp.with(holder.getContext()).load(item.getIconResId()).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
        holder.setTextResAt(R.id.adapter_function_title, item.getTitleResId());
        holder.setTextResAt(R.id.adapter_function_desc, item.getDescResId());
    }

}
