/*
 * Turns a device list into a JSON string of the form {"data":[...]} for sharing, and parses such a
 * string back into DeviceBean objects. Each entry carries name, id, groupName and the device type
 * under the key "rate", so the two methods round-trip these four fields. JSONException is caught
 * in both: the writer returns whatever the root holds, and the reader returns the beans read
 * before the failure.
 */
package com.tools;

import com.drarator.bean.DeviceBean;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_content {
    public String getShareDeviceJson(List<DeviceBean> deviceBeans){
        JSONObject root_JSON = new JSONObject();
        try {
            JSONArray datas = new JSONArray();
            // If a put fails inside the loop, "data" is never added and the result is {}.
            for(int i = 0; i < deviceBeans.size(); i++){
                JSONObject data_json = new JSONObject();
                data_json.put("name",deviceBeans.get(i).getName());//名称
                data_json.put("id",deviceBeans.get(i).getId());
                data_json.put("rate",deviceBeans.get(i).getType());//类型
                data_json.put("groupName",deviceBeans.get(i).getGroupName());//组名称
                datas.put(data_json);
            }
            root_JSON.put("data",datas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root_JSON.toString();
    }


    public List<DeviceBean> formatShare(String shareDeviceInfo){
        List<DeviceBean> deviceBeanList = new ArrayList<>();

        try {
            // Text that does not parse as a JSON object throws here and yields an empty list.
            JSONObject root_JSON = new JSONObject(shareDeviceInfo);
            // A missing or non-array "data" throws JSONException, giving an empty list.
            JSONArray dataList = root_JSON.getJSONArray("data");

            for(int i=0;i<dataList.length();i++){
                DeviceBean deviceBean = new DeviceBean();
                // An element that is not an object throws here, ending the loop with only the
                // earlier beans kept.
                JSONObject dataJO = dataList.getJSONObject(i);

                // optString returns an empty string for a missing key, so absent fields become ""
                // instead of stopping the parse.
                deviceBean.setName(dataJO.optString("name"));
                deviceBean.setId(dataJO.optString("id"));
                // No MAC is shared; as for a scanned code, the id stands in until a scan finds it.
                deviceBean.setMac(dataJO.optString("id"));
                deviceBean.setType(dataJO.optString("rate"));// 类型
                deviceBean.setGroupName(dataJO.optString("groupName"));

                deviceBeanList.add(deviceBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ViseLog.e("解析数据抛异常   " + e.toString());
        }
        return deviceBeanList;
    }

}
