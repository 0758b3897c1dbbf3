/*
 * Builds and sends the app's HTTP requests and recovers from token errors. connectServiceByGet
 * turns a parameter map into a query string plus numbered file parts, while connectServiceByPost
 * hands the map to the multipart POST helper. Both attach the Authorization and kismart headers
 * from getHeaders(String). Each then wraps the response under an info key, parses it with
 * CommonDataInfo and checks errcode. For three specific codes it calls isTokenIsVaild, which
 * fetches and stores a new token and repeats the original request once by POST. getSignString,
 * getUrl and the eight-header getHeaders build signatures, query URLs and device headers outside
 * that flow.
 */
package com.gardetra.decode;

import android.net.Uri;
import android.text.TextUtils;

import com.gardetra.common.utils.GardetraOSInfo;
import com.gardetra.common.utils.MD5Util;
import com.gardetra.common.utils.SystemLog;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.net.GardetraDefine;
import com.gardetra.net.GardetraHttpClientUtils;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class NetDataManager {

    /**
     * The whole key must match: img, img0 and img12 count as image keys, while img_a or myimg do
     * not.
     */
    private static boolean isImg(String message) {

        Pattern pattern = Pattern.compile("^img[0-9]*");
        Matcher matcher = pattern.matcher(message);
        return matcher.matches();
    }

    /**
     * Sorts the caller's list in place by name, then joins the values with no separator, appends a
     * fixed salt and hashes with MD5; for example (b,"2"),(a,"1") gives MD5 of "12" plus the salt.
     */
    public static String getSignString(List<BasicNameValuePair> params) {

        if (params != null) {

            Collections.sort(params, new Comparator<BasicNameValuePair>() {

                @Override
                public int compare(BasicNameValuePair o1, BasicNameValuePair o2) {

                    return o1.getName().compareTo(o2.getName());
                }
            });

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < params.size(); i++) {

                NameValuePair pair = params.get(i);
                String key = pair.getName();

                // Image keys, empty names and empty values add nothing, so adding such a parameter
                // leaves the signature unchanged.
                if (!isImg(key) && !key.equals("")) {
                    String value = pair.getValue();
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    sb.append(value);

                }
            }

            sb.append("SIGN_SALT_PLACEHOLDER");
            String sign = sb.toString();
            try {
                sign = MD5Util.getMD5String(sign);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sign;
        }

        return null;
    }

    public static void addCommonData(List<BasicNameValuePair> params) {

        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }
    }

    public static Header[] getHeaders(String token, String sign) {

        // Null or empty token and sign become "", so these two headers always carry a non-null
        // value; the device values are passed as they are.
        token = TextUtils.isEmpty(token) ? "" : token;
        sign = TextUtils.isEmpty(sign) ? "" : sign;

        String imei = GardetraOSInfo.getImei();
        String phone_model = GardetraOSInfo.getPhoneModel();
        String phone_version = GardetraOSInfo.getPhoneVersionName();
        String app_version = GardetraPreferenceManager.getVersionName();
        String app_sign = GardetraOSInfo.getMd5Sign();

        Header[] headers = {new BasicHeader("TOKEN", token),
                new BasicHeader("SIGN", sign),
                new BasicHeader("device_id", imei),
                new BasicHeader("rom_info", phone_version),
                new BasicHeader("app_version", app_version),
                new BasicHeader("app_sign", app_sign),
                new BasicHeader("phone_model", phone_model),
                new BasicHeader("platform", "android")};

        return headers;
    }

    public static String connectServiceByGet(String url, Map<String, Object> map) {

        String myUrl = url;
        StringBuffer sb = new StringBuffer();
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        Map<Integer, ContentBody> maps_file = new LinkedHashMap<Integer, ContentBody>();
        if (map != null) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                Object obj_value = map.get(key);
                String value = "";
                // A String is checked first, so only non-String values under keys containing pic
                // are cast, and they must be a List<String> of file paths or the cast throws.
                if (obj_value instanceof String) {
                    value = (String) obj_value;
                } else if (key.contains("pic")) {
                    List<String> listUrl = (List<String>) obj_value;
                    for (int i = 0; i < listUrl.size(); i++) {
                        File f = new File(listUrl.get(i));
                        ContentBody contentBody = new FileBody(f);
                        // File parts are numbered from 0 across all pic keys, so a second pic key
                        // adds its files after the first key's.
                        maps_file.put(maps_file.size(), contentBody);
                    }
                } else if (key.contains("storelist")) {
                    List<String> listUrl = (List<String>) obj_value;
                    for (int i = 0; i < listUrl.size(); i++) {

                    }
                } else if (key.contains("coursetypelist")) {
                    List<String> listUrl = (List<String>) obj_value;
                    for (int i = 0; i < listUrl.size(); i++) {

                    }
                }

                // Non-String values leave value as "", so they never reach the query string; empty
                // Strings are dropped as well.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // For example {a:"1 2", b:"x"} appends a=1%202&b=x&, in the iteration order of the
                // map passed in.
                sb.append(Uri.encode(key) + "=" + Uri.encode(value) + "&");
                data.add(new BasicNameValuePair(key, value));
            }
        }

        String datas = sb.toString();
        if (!TextUtils.isEmpty(datas)) {
            // Strips the trailing & before joining with ?, giving url?a=1%202&b=x.
            datas = datas.substring(0, datas.length() - 1);
            url = url + "?" + datas;
        }

        //获取token
        String token = GardetraPreferenceManager.getToken();
        // The token is read again on every call, so a token stored by isTokenIsVaild is used by
        // the next request.
        String res = GardetraHttpClientUtils.getMultipartResponseByGet(url, getHeaders(token), maps_file);
        if (res != null) {
            res = res.toString().trim();
            System.out.println("res::" + res);
            Map mapData = new HashMap();
            mapData.put("info", res);
            CommonDataInfo commonDataInfo = new CommonDataInfo(mapData.toString());
            HashMap<String, Object> msg = commonDataInfo.getHashMapByKey("info");
            // The errcode is read from the parsed info object and cast to String, so the server
            // must send it as a string.
            String errorCode = msg == null ? null : (String) msg.get("errcode");
            // For these three codes the token is refreshed and the retried response, which may be
            // null, is returned instead.
            if (null != errorCode && errorCode.equals("10006")) {
                // The retry goes to myUrl, the URL without the query string, with the original
                // map.
                res = isTokenIsVaild(myUrl, map);
                System.out.println("失效了.....");
            } else if (null != errorCode && errorCode.equals("10007")) {
                res = isTokenIsVaild(myUrl, map);
                System.out.println("非法了.....");
            } else if (null != errorCode && errorCode.equals("10002")) {
                res = isTokenIsVaild(myUrl, map);
                System.out.println("参数错误.....");
            } else {
                // Any other errcode, or none, returns the trimmed response unchanged.
                return res;
            }

        } else {
            res = null;
        }
        return res;
    }

    public static String connectServiceByPost(String url, Map<String, Object> map) {

        String myUrl = url;
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();

        if (map != null) {
            SystemLog.printSystemLog("dataMap", map.toString());
            // The whole map, lists included, is passed as the single element of the list handed to
            // the multipart helper.
            list_map.add(map);
        }

        //获取token
        String token = GardetraPreferenceManager.getToken();
        String res = GardetraHttpClientUtils.getMultipartResponseByPost(url, list_map, getHeaders(token));
        System.out.println("res:" + res);
        if (res != null) {
            res = res.toString().trim();

            SystemLog.printSystemLog("new_res", res);
            Map mapData = new HashMap();
            mapData.put("info", res);
            CommonDataInfo commonDataInfo = new CommonDataInfo(mapData.toString());
            HashMap<String, Object> msg = commonDataInfo.getHashMapByKey("info");
            // Unlike the GET path, a response that does not parse to a map is returned as it is.
            if (msg != null) {
                //判断code值
                if (null != msg.get("errcode")) {
                    String error_code = (String) msg.get("errcode");
                    if (null != error_code && error_code.equals("10006")) {
                        res = isTokenIsVaild(myUrl, map);
                    } else if (null != error_code && error_code.equals("10007")) {
                        res = isTokenIsVaild(myUrl, map);
                    } else if (null != error_code && error_code.equals("10002")) {
                        res = isTokenIsVaild(myUrl, map);
                    }
                }
            }
        } else {
            res = null;
        }
        return res;
    }

    /**
     * Gives two headers: Authorization with the token, and kismart with the user id, or the device
     * id when the user id is null or empty.
     */
    public static Header[] getHeaders(String token) {

        token = TextUtils.isEmpty(token) ? "" : token;

        Header[] headers = new Header[2];
        headers[0] = new BasicHeader("Authorization", token);
        String userId = UserDataManager.getUserInstance().getUserId();
        if (null == userId || userId.equals("")) {
            headers[1] = new BasicHeader("kismart", GardetraPreferenceManager.getDeviceID());
        } else {
            headers[1] = new BasicHeader("kismart", userId);
        }

        return headers;
    }

    /**
     * Builds only a query URL and sends nothing; for example {storelist:["1","2"]} gives
     * url?storelist=1&storelist=2.
     */
    public static String getUrl(String url, Map<String, Object> map) {

        StringBuffer sb = new StringBuffer();
        if (map != null) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                Object obj_value = map.get(key);
                if (obj_value instanceof String) {
                    String value = (String) obj_value;
                    sb.append(Uri.encode(key) + "=" + Uri.encode(value) + "&");
                } else {
                    if (key.contains("storelist")) {
                        List<String> listUrl = (List<String>) obj_value;
                        for (int i = 0; i < listUrl.size(); i++) {
                            sb.append(Uri.encode(key) + "=" + Uri.encode(listUrl.get(i)) + "&");
                        }
                    } else if (key.contains("coursetypelist")) {
                        List<String> listUrl = (List<String>) obj_value;
                        for (int i = 0; i < listUrl.size(); i++) {
                            sb.append(Uri.encode(key) + "=" + Uri.encode(listUrl.get(i)) + "&");
                        }
                    }
                }

            }
        }
        String datas = sb.toString();
        if (!TextUtils.isEmpty(datas)) {
            datas = datas.substring(0, datas.length() - 1);
            url = url + "?" + datas;
        }

        return url;
    }

    //刷新token后重新请求原接口
    public static String isTokenIsVaild(String myUrl, Map<String, Object> dataMaps) {

        String uuid = GardetraPreferenceManager.getDeviceID();
        String account = UserDataManager.getUserInstance().getUserId();
        String url = GardetraDefine.getUrl(GardetraDefine.get_token);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The account is sent only when a user id exists; unionstr always carries the device id.
        if (null != account && !account.equals("")) {
            dataMap.put("account", account);
        }
        dataMap.put("unionstr", uuid);
        String res = tokenPost(url, dataMap);
        if (res != null) {
            res = res.toString().trim();
            Map mapData = new HashMap();
            mapData.put("info", res);
            CommonDataInfo commonDataInfo = new CommonDataInfo(mapData.toString());
            HashMap<String, Object> msg = commonDataInfo.getHashMapByKey("info");
            if (msg != null) {
                //判断code值
                if (null != msg.get("access_token")) {
                    String token = (String) msg.get("access_token");
                    if (null != token) {
                        // Stored before the retry, because tokenPost reads the token from
                        // preferences when it builds its headers.
                        GardetraPreferenceManager.setToken(token);

                        //重新请求
                        String myRes = tokenPost(myUrl, dataMaps);
                        if (myRes != null) {
                            myRes = myRes.toString().trim();
                            SystemLog.printSystemLog("newMyRes::", myRes);
                            Map mapDatas = new HashMap();
                            mapDatas.put("info", myRes);
                            CommonDataInfo commonDataInfo2 = new CommonDataInfo(mapDatas.toString());
                            HashMap<String, Object> msg2 = commonDataInfo2.getHashMapByKey("info");
                            if (msg2 != null) {
                                //判断code值
                                if (null != msg2.get("errcode")) {
                                    String error_code = (String) msg2.get("errcode");
                                    // The same three codes after the retry give null, so the
                                    // caller reports failure.
                                    if (null != error_code && error_code.equals("10006")) {
                                        myRes = null;
                                    } else if (null != error_code && error_code.equals("10007")) {
                                        myRes = null;
                                    } else if (null != error_code && error_code.equals("10002")) {
                                        myRes = null;
                                    } else {
                                        return myRes;
                                    }
                                } else {
                                    return myRes;
                                }
                            }
                            // Reached when the retried response does not parse to a map; the raw
                            // response is returned.
                            return myRes;
                        } else {
                            return null;
                        }

                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends a POST with whatever token is stored when it is called and returns the raw response,
     * which may be null.
     */
    public static String tokenPost(String url, Map<String, Object> map) {

        List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();
        if (map != null) {
            list_map.add(map);
        }

        //获取token
        String token = GardetraPreferenceManager.getToken();
        return GardetraHttpClientUtils.getMultipartResponseByPost(url, list_map, getHeaders(token));
    }

}
