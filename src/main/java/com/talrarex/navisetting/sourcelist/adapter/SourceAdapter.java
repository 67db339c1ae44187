/*
 * Binds each entry of a list of source maps, each holding an int "id" and a String "name", to a
 * list row with an icon and a label. For every row it asks the presenter whether that id is
 * currently available, and picks the text colour and either the plain or the "not avail" icon to
 * match. The media source is the exception: its icon is matched against the presenter's current
 * source id instead. While binding, the adapter also records the position of the first available
 * row, which callers read through getFirstAvaliableInput.
 */
package com.talrarex.navisetting.sourcelist.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.sourcelist.model.enums.PlatformInputSource;
import com.talrarex.navisetting.sourcelist.presenter.NBSourceListPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SourceAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mSourceList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * -1 means no available row has been bound yet. getView sets it the first time it binds an
     * available row, so its value depends on which rows the list has actually drawn.
     */
    private int mFirstAvaliableInput = -1;

    /**
     * Answers the availability and current-source queries made for every bound row.
     */
    private NBSourceListPresenter mNBSLPresenter;

    public SourceAdapter(Context mContext, NBSourceListPresenter presenter) {
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
        mNBSLPresenter = presenter;
    }

    /**
     * Clamps the unset value -1 to 0, so before any available row is bound callers get position 0,
     * the same answer as when the first row is the available one.
     */
    public int getFirstAvaliableInput(){
        return Math.max(mFirstAvaliableInput, 0);
    }

    /**
     * Keeps the given list object itself and asks the list view to rebind. A null list is
     * tolerated by getCount, which then reports 0 rows.
     */
    public void setSourceList(List<Map<String, Object>> list) {
        mSourceList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSourceList == null ? 0 : mSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        // No null or range check, so the position must be below getCount and the list must be
        // non-null.
        return mSourceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids follow list order and change when the list is
        // replaced.
        return i;
    }

    // 设置item显示
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its children looked up once. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.source_list_item_layout, null);
            holder.sourceImage = convertView.findViewById(R.id.source_image);
            holder.name = convertView.findViewById(R.id.source_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With an empty list the row is returned unbound.
        if (mSourceList.size() > 0) {
            // The "id" value must be an Integer, and a missing id makes the unboxing cast throw.
            int sourceId = (int) mSourceList.get(position).get("id");
            String sourceName = (String) mSourceList.get(position).get("name");
            // Available rows get the pressed text colour and unavailable ones white. Both share
            // the same background selector.
            if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                // Written for the first available row only, and never reset by this class.
                if(mFirstAvaliableInput == -1){
                    mFirstAvaliableInput = position;
                }
                convertView.setBackgroundResource(R.drawable.nb_source_list_item_bg_selector);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.nb_text_press));
            } else {
                convertView.setBackgroundResource(R.drawable.nb_source_list_item_bg_selector);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }

            // A null name skips the icon and label updates, so a recycled row keeps what it showed
            // before.
            if (sourceName != null) {
                // Each branch compares against a PlatformInputSource ordinal (e.g. HDMI1 is 10).
                // It picks the plain icon when the presenter lists that id as available, and the
                // _not_avail icon otherwise. An id no branch matches, such as 1 for SOURCE_DVBC,
                // leaves the icon unchanged.
                if (sourceId == PlatformInputSource.SOURCE_OPS.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_ops));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_ops_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_HDMI1.ordinal() || sourceId == PlatformInputSource.SOURCE_HDMI2.ordinal() ||
                        sourceId == PlatformInputSource.SOURCE_HDMI3.ordinal() || sourceId == PlatformInputSource.SOURCE_FRONT_HDMI.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_hdmi));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_hdmi_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_VGA1.ordinal() || sourceId == PlatformInputSource.SOURCE_VGA2.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_vga));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_vga_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_ATV.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_atv));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_atv_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_DTMB.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_dtv));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_dtv_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_CVBS1.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_av));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_av_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_YPBPR1.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_ypbpr));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_ypbpr_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_DP.ordinal()) {
                    if (mNBSLPresenter.sourceIdIsAvail(sourceId)) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_dtv));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_dtv_not_avail));
                    }
                } else if (sourceId == PlatformInputSource.SOURCE_MEDIA.ordinal()) {
                    if (mNBSLPresenter.getCurSourceId() == sourceId) {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_atv));
                    } else {
                        holder.sourceImage.setBackground(mContext.getDrawable(R.mipmap.icon_source_item_atv_not_avail));
                    }
                }
                holder.sourceIndex = sourceId;
                holder.name.setText(sourceName);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so rebinding avoids repeated findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView sourceImage;
        TextView name;
        int sourceIndex;
    }

}
