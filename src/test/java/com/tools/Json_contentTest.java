/*
 * Round-trips a device through the share JSON. getShareDeviceJson writes only the name, the id,
 * the type as rate, and a group name that is empty here; the MAC is left out. formatShare puts the
 * id into both the id and the MAC. Text that is not JSON, or a data field that is not an array,
 * yields an empty list rather than an error.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarator.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Json_contentTest {

    @Test
    public void shareJsonCarriesNameIdRateAndGroupAndParsesBackWithTheIdAsMac() {
        DeviceBean bean = new DeviceBean();
        bean.setName("Lamp");
        bean.setId("1234");
        bean.setMac("AA:BB:CC:DD:EE:01");
        bean.setType("8610");
        Json_content json = new Json_content();

        String share = json.getShareDeviceJson(Collections.singletonList(bean));
        assertEquals("{\"data\":[{\"name\":\"Lamp\",\"id\":\"1234\",\"rate\":\"8610\",\"groupName\":\"\"}]}", share);

        // The replace fills in the empty group name, so the parse of groupName can be checked.
        List<DeviceBean> back = json.formatShare(share.replace("\"\"}", "\"Room\"}"));
        assertEquals(1, back.size());
        assertEquals("1234", back.get(0).getMac());
        assertEquals("1234", back.get(0).getId());
        assertEquals("8610", back.get(0).getType());
        assertEquals("Room", back.get(0).getGroupName());

        assertTrue(json.formatShare("HYYH01").isEmpty());
        assertTrue(json.formatShare("{\"data\":1}").isEmpty());
    }
}
