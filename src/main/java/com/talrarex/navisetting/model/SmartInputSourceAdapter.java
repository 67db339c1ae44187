/*
 * Adapts a list of input-source maps to rows that show a name, a source-type icon and a
 * radio-style marker. Each map must hold an Integer under "id", a String under "name" and a
 * Boolean under "hasSource". getView copies the id into the row's ViewHolder and asks the content
 * provider for the current source. setItemImageResource then picks the icon from the id and
 * hasSource, and the marker from whether the id matches the current source. The current source is
 * read again for every row bound.
 */
package com.talrarex.navisetting.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.utils.Utils;

import java.util.List;
import java.util.Map;

public class SmartInputSourceAdapter extends BaseAdapter {
    private static final String TAG = "SmartInputSourceAdapter";
    /**
     * Rows to show; may be null, in which case getCount reports zero rows.
     */
    private List<Map<String, Object>> mData;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private Resources res;

    public SmartInputSourceAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        this.mData = data;
        this.layoutInflater = LayoutInflater.from(context);
        res = context.getResources();
    }

    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // First bind of this row: inflate the layout with no parent, find its four child views
        // once, and keep them in a ViewHolder tag so that later binds of the recycled view skip
        // the lookups.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.smart_inputsource_adapter, null);
            holder.sourceListItem = (LinearLayout) convertView.findViewById(R.id.sourcelist_item);
            holder.info = (TextView) convertView.findViewById(R.id.source_info);
            holder.ivSourceIcon = (ImageView) convertView.findViewById(R.id.iv_source_icon);
            holder.ivSourceBt = (ImageView) convertView.findViewById(R.id.iv_source_bt);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unboxing the Integer here means a map without "id" fails before any image is set; the
        // stored index drives both the current-source check and the icon choice.
        holder.source_index = (Integer) mData.get(position).get("id");
        holder.info.setText((String) mData.get(position).get("name"));
        Log.d(TAG, "holder.hasSource: " + mData.get(position).get("hasSource"));

        // If the provider lookup throws, the exception is printed and this bind sets no images,
        // though the row's text is already updated.
        try {
            int currentSourceIndex = XBHContentProviderImpl.getCurSourceFromContentProvider(mContext);
            Log.d(TAG, "currentSourceIndex: " + currentSourceIndex);
            // Example: if this row's id equals the provider's current source, the marker is drawn
            // selected; every other row gets the default marker.
            if (holder.source_index == currentSourceIndex) {
                setItemImageResource(holder, true, ((Boolean) mData.get(position).get("hasSource")));
            } else {
                setItemImageResource(holder, false, ((Boolean) mData.get(position).get("hasSource")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every row is drawn unselected as a list item; the current source shows only through the
        // marker image.
        holder.sourceListItem.setSelected(false);

        return convertView;
    }

    /**
     * The media source always gets its pressed icon, whatever hasSource is. The HDMI, OPS, VGA and
     * computer groups use the pressed icon when hasSource is true and the default or normal one
     * otherwise. For example, an id equal to SOURCE_VGA2 with hasSource false and selected true
     * gets the VGA default icon and the selected marker. An id that matches none of the groups
     * changes neither image.
     */
    private void setItemImageResource(ViewHolder holder, boolean selected, boolean hasSource) {
        if (holder.source_index == Utils.SOURCE_MEDIA) {

            holder.ivSourceIcon.setImageResource(R.mipmap.input_source_android_press);
            if (selected) {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_select);
            } else {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_default);
            }

        } else if ((holder.source_index == Utils.SOURCE_HDMI1) || (holder.source_index == Utils.SOURCE_HDMI2) || (holder.source_index == Utils.SOURCE_HDMI3) || (holder.source_index == Utils.SOURCE_FRONT_HDMI)) {

            if (hasSource) {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_hdmi_press);
            } else {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_hdmi_default);
            }
            if (selected) {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_select);
            } else {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_default);
            }

        } else if (holder.source_index == Utils.SOURCE_OPS) {

            if (hasSource) {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_ops_press);
            } else {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_ops_default);
            }
            if (selected) {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_select);
            } else {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_default);
            }

        } else if ((holder.source_index == Utils.SOURCE_VGA1) || (holder.source_index == Utils.SOURCE_VGA2)) {

            if (hasSource) {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_vga_press);
            } else {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_vga_default);
            }
            if (selected) {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_select);
            } else {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_default);
            }
        } else if (holder.source_index == Utils.SOURCE_COMPUTER) {

            if (hasSource) {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_computer_press);
            } else {
                holder.ivSourceIcon.setImageResource(R.mipmap.input_source_computer_normal);
            }
            if (selected) {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_select);
            } else {
                holder.ivSourceBt.setImageResource(R.mipmap.radio_bt_default);
            }
        }
    }

    /**
     * Per-row view cache kept as the view tag; source_index is overwritten on every bind.
     */
    private class ViewHolder {
        public LinearLayout sourceListItem;
        public TextView info;
        public ImageView ivSourceIcon;
        public ImageView ivSourceBt;
        public int source_index;
    }
}
