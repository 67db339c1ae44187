/*
 * Shows the input-source list in a bottom panel and switches the TV source when a row is tapped.
 * getData builds each row as a map with the keys id, name and hasSource: ids come from the
 * service's full id list, and hasSource is set from its connected list. mList is shared by the
 * click handler, getViewHeight and the adapter. A tap stops the polling thread, records the chosen
 * id in the content provider, then on a later main-loop pass changes the source through
 * NaviIconService by OPS device type and calls the hide listener. While polling runs, a worker
 * thread syncs the provider's current source each second and posts a rebuild of mList to the main
 * thread.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.model.SmartInputSourceAdapter;
import com.talrarex.navisetting.service.NaviIconService;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.utils.Constant;
import com.talrarex.navisetting.utils.SystemPropertiesConstant;
import com.talrarex.navisetting.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviInputSourceViewBottom extends LinearLayout {
    private String TAG = NaviInputSourceViewBottom.class.getSimpleName();
    private ListView mInputSourceListView;
    private SmartInputSourceAdapter mAdapter;
    private List<Map<String, Object>> mList;
    private Context mContext;
    /**
     * mSourceList holds every source id and mConnectedSourceList the ids with a signal, both as
     * decimal strings read from the service; getData parses them, and they stay null if the
     * service was null at construction.
     */
    private List<String> mSourceList, mConnectedSourceList;
    /**
     * Written by the caller of startCheckSourceThread and read by the worker loop, hence volatile
     * so a stop is seen on the next loop check.
     */
    private volatile boolean isStart = false;
    /**
     * Created in the constructor but not started; only startCheckSourceThread(true) starts it.
     */
    private CheckSourceThread checkSourceThread;

    public interface NaviInputSrcBottomHideListener {
        void onHideInputSource();
    }

    /**
     * Must be set before a row is clicked or the menu key reaches the list, since both call it
     * without a null check.
     */
    private NaviInputSrcBottomHideListener mNaviInputSrcBottomHideListener;

    public NaviInputSourceViewBottom(Context context) {
        super(context);
        // Replaced by getData's result inside initView; from then on the same list object is
        // cleared and refilled, never reassigned.
        mList = new ArrayList<Map<String, Object>>();
        mContext = context;
        initView();
        checkSourceThread = new CheckSourceThread();
    }

    /**
     * true starts polling if no thread is running; false stops it and blocks until the thread has
     * ended.
     */
    public void startCheckSourceThread(boolean openable) {
        if (openable) {
            if (checkSourceThread == null || !checkSourceThread.isAlive()) {
                // A stopped thread is set to null below, and a Thread object cannot be started
                // twice, so a fresh one is made here.
                if (checkSourceThread == null) {
                    checkSourceThread = new CheckSourceThread();
                }
                // Set before start so the new thread's first loop check passes.
                isStart = true;
                checkSourceThread.start();
            }
        } else {
            if (checkSourceThread != null && checkSourceThread.isAlive()) {
                // Clear the flag before interrupting. The interrupt only cuts the one-second sleep
                // short; the loop ends because it re-checks isStart. Waiting for the thread to end
                // keeps a pass under way from writing after this returns, and from seeing the flag
                // set again by a quick restart.
                isStart = false;
                checkSourceThread.interrupt();
                try {
                    checkSourceThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkSourceThread = null;
            }
        }
    }

    /**
     * If the service is not yet bound this returns before the adapter, click listener and key
     * listener are set, leaving mAdapter null and the list view empty.
     */
    private void initView() {
        inflate(getContext(), R.layout.navi_inputsource_list_view_bottom, this);

        mInputSourceListView = (ListView) findViewById(R.id.navi_inputsource_list_bottom);

        try {
            if (NaviIconService.mService == null) {
                return;
            }
            mSourceList = NaviIconService.mService.getAllSourceIdList();
            mConnectedSourceList = NaviIconService.mService
                    .getAvailSourceList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // With mSourceList still null (service call failed) getData returns an empty list.
        mList = getData();

        mAdapter = new SmartInputSourceAdapter(mContext, mList);

        mInputSourceListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        // Polling stops first so a pass cannot overwrite the chosen id in the
                        // provider before the switch below happens.
                        startCheckSourceThread(false);
                        XBHContentProviderImpl
                                .setCurSourceToContentProvider(
                                        mContext,
                                        (Integer) mList.get(position).get("id"));
                        mAdapter.notifyDataSetChanged();

                        // The Handler is made on the UI thread running this click, so the switch
                        // runs on a later pass of the main loop, after the redraw request above.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                try {

                                    int sourceId = (Integer) mList
                                            .get(position).get("id");
                                    // The device type is read from a system property through the
                                    // service; AM40 and an unrecognised type both just change to
                                    // the row's id, the latter also logging an error.
                                    if (Constant.AM50
                                            .equals(NaviIconService.mService
                                                    .getSystemValue(
                                                            SystemPropertiesConstant.SYSTEM_PROPERTIES_OPS_DEVICE_TYPE,
                                                            Constant.UNKNOWN))) {
                                        // On AM50 the computer entry (56) and OPS (14) share source 14
                                        if (sourceId == Utils.SOURCE_COMPUTER) {
                                            NaviIconService.mService
                                                    .changeToSource(Utils.SOURCE_OPS);
                                            // The computer row passes 1 and the OPS row passes 0,
                                            // so the two rows differ only in this call.
                                            NaviIconService.mService
                                                    .changeAmSystem(1);
                                        } else if (sourceId == Utils.SOURCE_OPS) {
                                            NaviIconService.mService
                                                    .changeToSource(Utils.SOURCE_OPS);
                                            NaviIconService.mService
                                                    .changeAmSystem(0);
                                        } else {
                                            NaviIconService.mService
                                                    .changeToSource(sourceId);
                                        }
                                    } else if (Constant.AM40
                                            .equals(NaviIconService.mService
                                                    .getSystemValue(
                                                            SystemPropertiesConstant.SYSTEM_PROPERTIES_OPS_DEVICE_TYPE,
                                                            Constant.UNKNOWN))) {
                                        NaviIconService.mService
                                                .changeToSource(sourceId);
                                    } else {
                                        Log.e(TAG, "ERROR: can not recognize OPS device");
                                        NaviIconService.mService
                                         .changeToSource(sourceId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs even when the switch threw, so the panel hides after every
                                // tap.
                                mNaviInputSrcBottomHideListener.onHideInputSource();
                            }
                        });
                    }
                });

        mInputSourceListView.setAdapter(mAdapter);
        mInputSourceListView.setOnKeyListener(new MyKeyListener());

    }

    /**
     * Builds one row per known id in mSourceList, in service order; an unknown id gets no row. Any
     * exception ends the build early and returns the rows made so far; with a null mSourceList
     * that is an empty list.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            // Positions within list, not within mSourceList, since unknown ids and a skipped media
            // row make the two differ; -1 means not seen.
            int frontHdmiIndex = -1;
            int hdmi2Index = -1;
            for (int i = 0; i < mSourceList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>(16);

                Log.d(TAG, "getData: " + mSourceList.get(i));
                // A string that is not a decimal integer throws here and ends the build with the
                // rows made so far.
                if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_ATV) {
                    map.put("id", Utils.SOURCE_ATV);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_atv));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_DTMB) {
                    map.put("id", Utils.SOURCE_DTMB);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_dtv));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_VGA1) {
                    map.put("id", Utils.SOURCE_VGA1);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_vga));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_VGA2) {
                    map.put("id", Utils.SOURCE_VGA2);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_vga2));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_OPS) {
                    map.put("id", Utils.SOURCE_OPS);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_ops));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_FRONT_HDMI) {
                    frontHdmiIndex = list.size();
                    map.put("id", Utils.SOURCE_FRONT_HDMI);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_front));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_HDMI1) {
                    map.put("id", Utils.SOURCE_HDMI1);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_hdmi1));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_HDMI2) {
                    hdmi2Index = list.size();
                    map.put("id", Utils.SOURCE_HDMI2);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_hdmi2));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_HDMI3) {
                    map.put("id", Utils.SOURCE_HDMI3);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_hdmi3));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_DP) {
                    map.put("id", Utils.SOURCE_DP);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_dp));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_CVBS1) {
                    map.put("id", Utils.SOURCE_CVBS1);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_av));

                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_YPBPR1) {
                    map.put("id", Utils.SOURCE_YPBPR1);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_ypbpr));
                } else if (Integer.parseInt(mSourceList.get(i)) == Utils.SOURCE_MEDIA) {
                    // The media row is left out when the only-TV property is exactly "true"; a
                    // missing property counts as "false".
                    boolean isOnlyTv = "true".equals(NaviIconService.mService.getSystemValue(Utils.SYSTEM_PROPERTIES_KEY_ONLYTV, "false"));
                    if(isOnlyTv) {
                        continue;
                    }
                    map.put("id", Utils.SOURCE_MEDIA);
                    map.put("name", mContext.getResources().getString(R.string.inputsource_android));
                } else {
                    continue;
                }

                // Every row starts unconnected; the loop at the end marks connected ones.
                map.put("hasSource", false);
                list.add(map);

            }

            // On AM50 an extra computer row goes last; the front HDMI move inserts at or before
            // its position, so it stays last.
            if (Constant.AM50.equals(NaviIconService.mService.getSystemValue(
                    SystemPropertiesConstant.SYSTEM_PROPERTIES_OPS_DEVICE_TYPE, Constant.UNKNOWN))) {
                Map<String, Object> map = new HashMap<String, Object>(1);
                map.put("id", Utils.SOURCE_COMPUTER);
                map.put("name", mContext.getResources().getString(R.string.inputsource_computer));
                map.put("hasSource", false);
                list.add(map);
            }

            // Move the front HDMI entry to just after HDMI2
            if (frontHdmiIndex != -1 && hdmi2Index != -1) {
                Map<String, Object> map = new HashMap<String, Object>(16);
                map.put("id", Utils.SOURCE_FRONT_HDMI);
                map.put("name", mContext.getResources().getString(R.string.inputsource_front));
                map.put("hasSource", false);
                // With front HDMI at 1 and HDMI2 at 3, the copy goes in at 4. Removing index 1
                // then leaves HDMI2 at 2 and front HDMI at 3. A front HDMI row after HDMI2 has
                // moved down one when the copy goes in, so it is removed from the next index.
                list.add(hdmi2Index + 1, map);
                list.remove(frontHdmiIndex > hdmi2Index ? frontHdmiIndex + 1 : frontHdmiIndex);
            }
            // Marks each row whose id equals any connected id; with a null connected list this
            // throws and returns the rows unmarked.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < mConnectedSourceList.size(); j++) {
                    if ((int) list.get(i).get("id") == Integer.parseInt(mConnectedSourceList.get(j))) {
                        Log.d(TAG, "mConnectedSourceList.get(j): " + mConnectedSourceList.get(j));
                        list.get(i).put(
                                "hasSource", true);
                    }
                    // On AM50 a connected OPS also marks the last row, the computer row, so both
                    // the OPS and computer rows show a signal.
                    if (Constant.AM50.equals(NaviIconService.mService.getSystemValue(
                            SystemPropertiesConstant.SYSTEM_PROPERTIES_OPS_DEVICE_TYPE, Constant.UNKNOWN))) {
                        if (Integer.parseInt(mConnectedSourceList.get(j)) == Utils.SOURCE_OPS) {
                            list.get(list.size() - 1).put(
                                    "hasSource", true);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Row count times item height, with the dimension truncated to whole pixels first: 5 rows at
     * 60 px give 300. It reflects mList at the time of the call, which polling may change.
     */
    public int getViewHeight(Context context) {
        Resources res = context.getResources();
        return mList.size()
                * (int) res
                .getDimension(R.dimen.navi_setting_inputsource_item_height);

    }

    public void setOnNaviInputSrcHideListener(NaviInputSrcBottomHideListener l) {
        mNaviInputSrcBottomHideListener = l;
    }

    /**
     * Redraws only and reloads nothing; the null check covers the early return in initView.
     */
    public void updateSourceInput() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches only the key code, not the action, so the down and the up of one menu press each
     * call the hide listener; returning false leaves the event to other handlers.
     */
    private class MyKeyListener implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mNaviInputSrcBottomHideListener.onHideInputSource();
            }
            return false;
        }

    }

    /**
     * Each pass: sync the provider's current source, post a rebuild of the list to the main
     * thread, sleep one second, then re-check isStart.
     */
    private class CheckSourceThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isStart) {
                String strTopApp = Utils.getTopApp(getContext());
                try {
                    if (NaviIconService.mService != null) {
                        // While the TV player is on top, the service's current id is copied into
                        // the provider, except when the provider holds the computer id, which the
                        // service reports under a different source.
                        if (Utils.APP_NAME_TV_PLAYER.equals(strTopApp)) {
                            if (Utils.SOURCE_COMPUTER != XBHContentProviderImpl
                                    .getCurSourceFromContentProvider(mContext)) {
                                XBHContentProviderImpl
                                        .setCurSourceToContentProvider(
                                                mContext,
                                                NaviIconService.mService
                                                        .getCurSourceId());
                            }
                        } else {
                            // With any other app on top the provider is set to media, unless the
                            // only-TV property is set to something other than "false".
                            if("false".equals(NaviIconService.mService.getSystemValue(Utils.SYSTEM_PROPERTIES_KEY_ONLYTV, "false"))) {
                                XBHContentProviderImpl
                                        .setCurSourceToContentProvider(mContext, Utils.SOURCE_MEDIA);
                            }
                        }

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // mList and the adapter are used by the UI thread, so the rebuild is posted to the
                // main looper rather than done here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With no service the whole rebuild is skipped and the old rows stay.
                            if (NaviIconService.mService == null) {
                                return;
                            }
                            mConnectedSourceList = NaviIconService.mService
                                    .getAvailSourceList();

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // Cleared and refilled in place so the list object passed to the adapter
                        // is the one that changes.
                        mList.clear();
                        mList.addAll(getData());
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
