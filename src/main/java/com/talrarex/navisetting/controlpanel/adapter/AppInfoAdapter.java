/*
 * Shows a list of AppInfo entries as icon-plus-label rows in a RecyclerView and reports row clicks
 * by adapter position. Each holder looks up its views once in onCreateViewHolder, and
 * onBindViewHolder fills them through convert. The click listener is passed to each holder when
 * the holder is created. So setOnAPPItemClickListener has to be called before rows are first
 * created, because holders made earlier keep a null listener and ignore clicks.
 */
package com.talrarex.navisetting.controlpanel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.controlpanel.model.AppInfo;

import java.util.List;

public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.ViewHolder> {

    private final String TAG = "AppInfoAdapter";

    private Context mContext;
    /**
     * This is the caller's own list, not a copy, and getItemCount and binding read it each time
     * they run.
     */
    private List<AppInfo> mAppList;
    private OnAPPItemClickListener mAPPItemClickListener;

    public AppInfoAdapter(Context context, List<AppInfo> appList) {
        mContext = context;
        mAppList = appList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_apps_item_layout, parent, false);
        // Passes the listener as it is at this moment, so a later setOnAPPItemClickListener call
        // does not reach this holder.
        ViewHolder viewHolder = new ViewHolder(view, mAPPItemClickListener);
        viewHolder.icon = view.findViewById(R.id.img_apps_icon);
        viewHolder.label = view.findViewById(R.id.tv_apps_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        AppInfo appInfo = mAppList.get(position);
        convert(viewHolder, appInfo);
    }

    public void convert(ViewHolder holder, AppInfo appInfo) {
        holder.icon.setImageDrawable(appInfo.getIcon());
        holder.label.setText(appInfo.getLabel());
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView label;

        private OnAPPItemClickListener itemListener;

        public ViewHolder(View itemView, OnAPPItemClickListener listener) {
            super(itemView);
            itemListener = listener;
            itemView.setOnClickListener(this);
            // Focus swaps the row background between the white_25 and translucent colour
            // resources, so the focused row stands out.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    itemView.setBackgroundResource(R.color.white_25);
                } else {
                    itemView.setBackgroundResource(R.color.translucent);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or before its change is laid out, and the listener receives that
                // value as it is.
                itemListener.onAPPItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnAPPItemClickListener {
        void onAPPItemClick(View view, int position);
    }

    public void setOnAPPItemClickListener(OnAPPItemClickListener listener) {
        this.mAPPItemClickListener = listener;
    }

}
