/*
 * Runs one HTTP request per instance on a background thread and hands the outcome to a listener.
 * The static loadDataPost and loadDataByget each build a fresh instance and call loadData, which
 * sends the request by POST or GET through NetDataManager. loadData records the success flag, the
 * message and the parsed response in fields, then posts onConectOver through the handler from
 * GardetraContextKeeper. Listeners read the results back through the getters, so the values mean
 * something only inside or after that callback.
 */
package com.gardetra.decode;

import android.content.Intent;
import android.text.TextUtils;

import com.gardetra.app.GardetraContextKeeper;
import com.gardetra.data.CommonDataInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NetDataDecode {

    String info = "";
    boolean state = false;
    boolean isLoading = false;
    String result_code;
    /**
     * Scratch map used only to wrap the raw response under the key info before parsing; it is
     * emptied again right after each parse.
     */
    public Map mapData;

    /**
     * onConectOver receives this instance and the tag given to the loader, so one listener can
     * tell several requests apart; nothing in this class calls onTabActivityResult.
     */
    public interface OnNetRequestListener {
        public void onConectOver(NetDataDecode decode, int tag);

        public void onTabActivityResult(int requestCode, int resultCode,
                                        Intent data);
    }

    OnNetRequestListener listener;

    public NetDataDecode(OnNetRequestListener listener) {
        this.listener = listener;
    }

    public String getMessage() {
        return info;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public String getResultCode() {
        return this.result_code;
    }

    public boolean isLoadOk() {
        return state;
    }

    /**
     * Null until a nonempty response has been parsed; after that, whatever the parsed info entry
     * yields as an array.
     */
    public JSONArray getJsonArrayInfo() {
        JSONArray array = null;
        if (dataInfo != null) {
            array = dataInfo.getJSONArray("info");
        }
        return array;
    }

    public HashMap<String, Object> getMapInfo() {
        HashMap<String, Object> map = null;
        if (dataInfo != null) {
            map = dataInfo.getHashMapByKey("info");
        }
        return map;
    }

    /**
     * Always returns a new CommonDataInfo, even when getMapInfo is null, so a non-null result does
     * not mean success; check isLoadOk first.
     */
    public CommonDataInfo getDataInfo() {
        return new CommonDataInfo(getMapInfo());
    }

    public List<CommonDataInfo> getList() {
        JSONArray array = getJsonArrayInfo();

        return array == null ? null : CommonDataInfo.toList(array);
    }

    /**
     * Written on the worker thread only when the response is nonempty, so it stays null after a
     * failed request.
     */
    CommonDataInfo dataInfo;

    /**
     * POST方式访问数据url 请求数据
     *
     * @param url      数据交互接口地址
     * @param map      参数键值对
     * @param tag      请求标识
     * @param listener
     */
    public static void loadDataPost(String url, Map<String, Object> map,
                                    int tag, OnNetRequestListener listener) {

        new NetDataDecode(listener).loadData(url, map, tag, null, true);
    }

    /**
     * Get方式访问数据,map中可包含图片信息
     *
     * @param url
     * @param map
     * @param tag
     * @param listener
     * @param flag
     */
    public static void loadDataByget(String url, Map<String, Object> map,
                                     int tag, OnNetRequestListener listener, String flag) {

        new NetDataDecode(listener).loadData(url, map, tag, flag, false);
    }

    public Map getMapData() {
        return this.mapData == null ? mapData = new HashMap() : mapData;
    }

    public void clearMapData() {
        if (mapData != null) {
            mapData.clear();
        }
    }

    private void loadData(final String url, final Map<String, Object> map,
                          final int tag, String flag, final boolean postFlag) {

        if (!isLoading) {
            isLoading = false;
            state = false;

            new Thread() {

                @Override
                public void run() {

                    String res = "";
                    if (postFlag) {
                        res = NetDataManager.connectServiceByPost(url, map);
                    } else {
                        res = NetDataManager.connectServiceByGet(url, map);
                    }

                    // TextUtils.isEmpty covers both a null and an empty response from
                    // NetDataManager, and both end as a failure with this message.
                    if (TextUtils.isEmpty(res)) {
                        info = "服务器连接失败,请重试";
                        state = false;
                    } else {

                        // The response is stored under info and the map's toString is handed to
                        // CommonDataInfo, so every getter reads the response through the info key.
                        getMapData().put("info", res);
                        dataInfo = new CommonDataInfo(getMapData().toString());
                        clearMapData();
                        state = true;
                    }

                    // All fields are written before this post, so the callback sees the finished
                    // state of this request.
                    GardetraContextKeeper.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onConectOver(NetDataDecode.this, tag);
                            }
                        }

                    });

                }

            }.start();
        }
    }

}
