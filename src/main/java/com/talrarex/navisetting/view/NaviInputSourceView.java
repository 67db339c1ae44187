/*
 * Lists the input sources reported by the remote NaviIconService and switches to the one tapped.
 * The list is fetched once as JSON when the view is built, parsed with Gson, and turned into
 * id/name rows for InputSourceAdapter. A tap asks the service to change source and then tells the
 * owner to hide the list.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.model.InputSourceAdapter;
import com.talrarex.navisetting.model.Sources;
import com.talrarex.navisetting.service.NaviIconService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviInputSourceView extends LinearLayout {
    private String TAG = "NaviInputSourceView";
    private Context mContext;

    private ListView mInputSourceListView;
    private List<Map<String, Object>> mList;
    private InputSourceAdapter mAdapter;
    private NaviInputSrcHideListener mNaviInputSrcHideListener;

    private String userCode;
    private Sources sources;

    public NaviInputSourceView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.navi_inputsource_list_view, this);
        mInputSourceListView = (ListView) findViewById(R.id.navi_inputsource_list);

        String allSourcesJson;
        try {
            // NaviIconService.mService must be set before this view is built. If either remote
            // call throws RemoteException, sources stays null and the list shows empty.
            userCode = NaviIconService.mService.getCurrentUserCode();

            allSourcesJson = NaviIconService.mService.getAllSourcesToJson(); //获取到所有支持信号源
            Log.i(TAG, "===initView=== allSources Json:" + allSourcesJson);

            Gson gson = new Gson();
            sources = gson.fromJson(allSourcesJson, Sources.class);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mList = getData();
        mAdapter = new InputSourceAdapter(mContext, mList);
        mInputSourceListView.setAdapter(mAdapter);
        mInputSourceListView.setOnItemClickListener(new ListViewItemClick());
    }

    /**
     * @方法功能描述: 信号源列表数据
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getData() {
        // Rows keep the order of sources.getSources(), which the click handler relies on to map a
        // position back to a source. sourceName is a string resource id, resolved here to text.
        List<Map<String, Object>> list = new ArrayList<>();
        if (sources != null) {
            List<Sources.Source> sourceList = sources.getSources();
            for (Sources.Source source : sourceList) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", source.sourceID);
                map.put("name", mContext.getString(source.sourceName));
                list.add(map);
            }
        }
        return list;
    }

    public int getViewHeight(Context context) {
        // Row count times item height in pixels, with the height truncated to int first: 4 sources
        // at 48.5 px give 4 × 48 = 192.
        return mList.size() * (int) context.getResources().getDimension(R.dimen.navi_setting_inputsource_item_height);
    }

    /**
     * @类描述：点击监听
     */
    private class ListViewItemClick implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexes into the parsed list by position, and a position past its end is ignored.
            // The hide callback runs after every tap, even when the change threw, and the listener
            // must be registered first.
            try {
                if (sources != null) {
                    List<Sources.Source> sourceList = sources.getSources();
                    if (position < sourceList.size())
                        NaviIconService.mService.changeToSource(sourceList.get(position).sourceID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            mNaviInputSrcHideListener.onHideInputSource();
        }
    }

    /**
     * @类描述：信号源view隐藏监听
     */
    public interface NaviInputSrcHideListener {
        void onHideInputSource();
    }

    public void setOnNaviInputSrcHideListener(NaviInputSrcHideListener l) {
        mNaviInputSrcHideListener = l;
    }
}
