/*
 * Builds the source list for the view from the middleware's JSON description of all sources. Each
 * entry is named with a custom name from the content provider or a built-in string. A separate
 * list of currently available ids is kept for the adapter to query per row. Selecting a source
 * records it as current, stores it in the content provider, switches to big-window mode, then
 * refreshes and hides the view. A broadcast receiver, registered and unregistered by the caller,
 * reloads availability when the source channel changes and asks the view to refresh.
 */
package com.talrarex.navisetting.sourcelist.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.constant.BoardTypeConstant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.SourceUtil;
import com.talrarex.navisetting.sourcelist.model.SourceHelperImpl;
import com.talrarex.navisetting.sourcelist.model.Sources;
import com.talrarex.navisetting.sourcelist.view.ISourceListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NBSourceListPresenter {

    private static final String TAG = "NBSourceListPresenter";
    /**
     * Static, so the current id is shared by every presenter instance. It stays -1 until
     * changeToSource runs.
     */
    public static int mCurSourceId = -1;

    private ChangeResourceReceiver mChangeResourceReceiver;
    private ISourceListView iSLView;
    private Context mContext;
    private List<Map<String, Object>> mSourceList;
    /**
     * Holds the available ids as decimal strings of PlatformInputSource ordinals, replaced as a
     * whole on each refresh.
     */
    private List<String> availSourceList;

    private Sources sources;

    public NBSourceListPresenter(Context mContext, ISourceListView iSLView) {
        this.iSLView = iSLView;
        this.mContext = mContext;
        // The full list is built first, then availability is fetched once. Only the receiver
        // refreshes availability later.
        initSourceList();
        availSourceList = SourceHelperImpl.getInstance().getAvailableSourceList();
        LogUtil.d(TAG, "NBSourceListPresenter: " + Arrays.toString(availSourceList.toArray()));
    }

    private void initSourceList() {
        // Created before any early return so the view always receives a non-null list, which is
        // empty when the middleware is unreachable or returns no JSON.
        mSourceList = new ArrayList<>();
        String json = "";
        try {
            json = NBApplication.mMiddleWareAidlInterface.getAllSourcesToJson();
            if (json == null || json.equals("")) {
                return;
            }
            sources = new Gson().fromJson(json, Sources.class);
            if (sources == null) {
                return;
            }
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        if (sources == null) {
            return;
        }
        // Each entry becomes a two-key map, "id" and "name", the format SourceAdapter reads.
        for (Sources.Source source : sources.getSources()) {
            int id = source.sourceID;
            // skip the Android source
            if (id == 16){
                continue;
            }
            Map<String, Object> map = new HashMap<>(2);
            if (BoardTypeConstant.XMH811B.equals(SystemProperties.get(SystemPropertiesConstant.RO_PRODUCT_BOARD_TYPE)) || BoardTypeConstant.TPVH811A.equals(SystemProperties.get(SystemPropertiesConstant.RO_PRODUCT_BOARD_TYPE))) {
                SourceUtil.getHisiSourceName(mContext, source.sourceID);
            } else {
                mContext.getString(source.sourceName);
            }
            map.put("id", id);
            // The stored name comes from getStringById, so a custom name from the content provider
            // takes precedence.
            map.put("name", getStringById(id));
            mSourceList.add(map);
        }
    }

    /**
     * Pushes the cached list to the view rather than returning it, and does nothing when no view
     * was given.
     */
    public void getSourceList() {
        if (iSLView != null){
            iSLView.updateSourceList(mSourceList);
        }
    }

    public int getCurSourceId() {
        LogUtil.d(TAG, "getCurSourceId: " + mCurSourceId);
        return mCurSourceId;
    }

    /**
     * Converts the id to its decimal string to match the stored form, e.g. 10 matches "10".
     */
    public boolean sourceIdIsAvail(int sourceId) {
        return availSourceList.contains(String.valueOf(sourceId));
    }

    /**
     * The id is stored first because the content provider write and the mode switch both receive
     * it. The view is refreshed before it is hidden.
     */
    public void changeToSource(int id) {
        mCurSourceId = id;
        XBHContentProviderImpl.setCurSourceToContentProvider(mContext, mCurSourceId);// 切换到大画面的前一步
        SourceUtil.changeToBigWindowsMode(mContext, mCurSourceId);
        if (iSLView != null){
            iSLView.updateSourceList();
            iSLView.hideSourceList();
        }
    }

    /**
     * A custom name from the content provider wins. Lookup exceptions are swallowed, and the code
     * falls back to the built-in strings.
     */
    private String getStringById(int sourceId){
        String result = "";
        try {
            result = XBHContentProviderImpl.getCustomSourceNameBySourceID(mContext,sourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)){
            return result;
        }
        // ids are PlatformInputSource ordinals
        switch (sourceId){
            case 0:
                return mContext.getResources().getString(R.string.source_atv);
            case 2:
                return mContext.getResources().getString(R.string.source_dtv);
            case 3:
                return mContext.getResources().getString(R.string.source_av);
            case 8:
                return mContext.getResources().getString(R.string.source_ypbpr);
            case 6:
                return mContext.getResources().getString(R.string.source_vga1);
            case 7:
                return mContext.getResources().getString(R.string.source_vga2);
            case 10:
                return mContext.getResources().getString(R.string.source_hdmi1);
            case 11:
                return mContext.getResources().getString(R.string.source_hdmi2);
            case 12:
                return mContext.getResources().getString(R.string.source_hdmi3);
            case 14:
                return mContext.getResources().getString(R.string.source_ops);
            case 15:
                return mContext.getResources().getString(R.string.source_dp);
            case 13:
                return mContext.getResources().getString(R.string.source_front_hdmi);
            case 16:
                return mContext.getResources().getString(R.string.source_android);

        }
        // Ids without a case, such as 1 for SOURCE_DVBC, return the provider result unchanged,
        // which can be empty or null.
        return result;
    }

    /**
     * Each call replaces the stored receiver, and unRegisterChangeResourceReceiver unregisters
     * only the one stored last.
     */
    public void registerChangeResourceReceiver(Context context){
        mChangeResourceReceiver = new ChangeResourceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChangeResourceReceiver.ACTION_SOURCE_CHANNEL_CHANGED);
        context.registerReceiver(mChangeResourceReceiver,filter);
    }

    public void unRegisterChangeResourceReceiver(Context context){
        // Must follow a register call on the same context, because Android throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(mChangeResourceReceiver);
    }


    class ChangeResourceReceiver extends BroadcastReceiver{

        public static final String ACTION_SOURCE_CHANNEL_CHANGED = "com.talrarex.SourceChannelChanged";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG,"onReceive action="+action);
            // Only availability is reloaded. The full source list and its names built in the
            // constructor stay as they were.
            if (ACTION_SOURCE_CHANNEL_CHANGED.equals(action)){
                availSourceList = SourceHelperImpl.getInstance().getAvailableSourceList();
                if (iSLView != null){
                    // Calls the no-argument update, unlike getSourceList, which passes the list.
                    iSLView.updateSourceList();
                }
            }
        }
    }


}
