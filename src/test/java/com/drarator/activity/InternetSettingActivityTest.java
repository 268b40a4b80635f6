/*
 * Tests the internet menu and its two screens against a rail switch that answers reads with fixed
 * frames and, if asked, acknowledges writes. standIn's rule treats a frame with 6 in byte 1, as
 * every asserted write has, as a write: it answers with an 0x86 frame echoing bytes 0, 2 and 3, or
 * with nothing. Any other frame gets a reply chosen by byte 0 (AA or AB) and byte 2 (first or
 * second half). fromMenu checks the menu and follows a tapped row into its screen. refuses enters
 * a bad value, confirms, checks the toast and that nothing was written, then restores an accepted
 * value.
 */
package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static com.drarator.standin.Screens.click;
import static com.drarator.standin.Screens.hex;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The internet menu and its two screens: basic settings (AA frames) and port settings (AB frames). */
@RunWith(RobolectricTestRunner.class)
public class InternetSettingActivityTest {

    /** Static IP 192.168.1.100/255.255.255.0 via 192.168.1.1, HTTP port 8080. */
    static final byte[] BASIC_1 = frame(0xAA, 0x83, 0x00, 0xFF, 0x00, 0x00, 0x1F, 0x90, 0xC0, 0xA8, 0x01, 0x64,
            0xFF, 0xFF, 0xFF, 0x00, 0xC0, 0xA8, 0x01, 0x01);
    /** DNS 8.8.8.8, MAC A1B2C3D4E5F6, restart after 300. */
    static final byte[] BASIC_2 = frame(0xAA, 0x83, 0xFF, 0x00, 8, 8, 8, 8, 0, 0, 0, 0,
            0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6, 0x01, 0x2C);
    /** Format 1, baud 3, local port 8080, remote port 9000. */
    static final byte[] PORT_1 = frame(0xAB, 0x83, 0x00, 0xFF, 0, 0, 0, 0x01, 0x03, 0, 0x1F, 0x90, 0x23, 0x28);
    /** Server 192.168.1.10, password "abc12". */
    static final byte[] PORT_2 = frame(0xAB, 0x83, 0xFF, 0x00, 0xC0, 0xA8, 0x01, 0x0A, 0, 0, 0, 0, 'a', 'b', 'c', '1', '2');

    /**
     * Set by each test; the helpers and assertions read its written frames.
     */
    private DeviceStandIn.Device device;

    /** A rail switch with internet settings that answers reads and, if asked, acknowledges writes. */
    private void standIn(String mac, boolean acknowledge) {
        device = SettingScreens.standIn("2A01", mac);
        // A zero in byte 2 selects BASIC_1 or PORT_1, and any other value selects the second half.
        device.respond(f -> f[1] == 6 ? (acknowledge ? frame(f[0], 0x86, f[2], f[3]) : null)
                : f[0] == (byte) 0xAA ? (f[2] == 0 ? BASIC_1 : BASIC_2) : (f[2] == 0 ? PORT_1 : PORT_2));
    }

    /** Opens the internet menu and taps one of its rows. */
    private <T extends Activity> T fromMenu(String row, Class<T> screen) {
        ActivityController<CommonListActivity> menu = SettingScreens.open(CommonListActivity.class, device, "2A010001", 600);
        assertEquals("互联网设置", text(menu.get(), R.id.base_title_tv));
        // The rows are compared in order, so the menu must list the basic screen before the port
        // screen.
        assertEquals(Arrays.asList("互联网基础设置|", "互联网端口设置|"), SettingScreens.rows(menu.get()));
        SettingScreens.clickRow(menu.get(), row);
        // The tapped row's screen is built from the intent the menu started, then given a second
        // to load both halves.
        T activity = SettingScreens.follow(menu, screen).get();
        Screens.idleFor(1000);
        return activity;
    }

    /** Each entry: field, refused text, toast, accepted text. Nothing is written for a refused entry. */
    private void refuses(Activity activity, int confirm, Object[][] entries) {
        // Writes are counted once; each refused entry must leave the count unchanged.
        int sent = device.written().size();
        for (Object[] entry : entries) {
            EditText edit = activity.findViewById((Integer) entry[0]);
            edit.setText((String) entry[1]);
            click(activity, confirm);
            assertEquals(entry[1].toString(), entry[2], ShadowToast.getTextOfLatestToast());
            assertEquals(sent, device.written().size());
            // Restoring an accepted value isolates the next entry, so each toast blames only its
            // own field.
            edit.setText((String) entry[3]);
        }
    }

    @Test
    public void menuOpensTheBasicSettingsWhichLoadBothHalvesAndSaveThemInTwoFrames() {
        standIn("AA:BB:CC:DD:EB:01", true);
        InternetSettingActivity activity = fromMenu("互联网基础设置", InternetSettingActivity.class);

        assertEquals("互联网基础设置", text(activity, R.id.base_title_tv));
        assertTrue(((RadioButton) activity.findViewById(R.id.internet_setting_ip_type_static_btn)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.internet_setting_ip_ll).getVisibility());
        int[] ids = {R.id.internet_setting_ip_edit, R.id.internet_setting_subnet_mask_edit, R.id.internet_setting_gateway_edit,
                R.id.internet_setting_dns_edit, R.id.internet_setting_mac_tv, R.id.internet_setting_port_edit,
                R.id.internet_setting_restart_time_edit};
        String[] shown = {"192.168.1.100", "255.255.255.0", "192.168.1.1", "8.8.8.8", "A1B2C3D4E5F6", "8080", "300"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(activity, ids[i]));
        }

        ((EditText) activity.findViewById(R.id.internet_setting_ip_edit)).setText("192.168.1.200");
        click(activity, R.id.internet_setting_confirm_btn);
        List<byte[]> written = device.written();
        assertEquals("AA 06 00 FF 00 00 1F 90 C0 A8 01 C8 FF FF FF 00 C0 A8 01 01", hex(written.get(written.size() - 2)));
        assertEquals("AA 06 FF 00 08 08 08 08 C0 A8 01 C8 A1 B2 C3 D4 E5 F6 01 2C", hex(written.get(written.size() - 1)));
        // With acknowledgements on, saving shows a success toast and finishes.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void basicSettingsCheckEachFieldAndSendNoAddressesInDhcpMode() {
        standIn("AA:BB:CC:DD:EB:02", false);
        InternetSettingActivity activity = SettingScreens.open(InternetSettingActivity.class, device, "2A010002", 1000).get();
        // Refused cases are a first octet of 0, an octet over 255, a three-part mask, a
        // zero-padded octet, a trailing dot, an empty or over-65535 port, and a restart time over
        // 65535. The values 65535 and 0 are accepted.
        refuses(activity, R.id.internet_setting_confirm_btn, new Object[][]{
                {R.id.internet_setting_ip_edit, "0.1.1.1", "请输入正确IP地址", "192.168.1.100"},
                {R.id.internet_setting_ip_edit, "256.1.1.1", "请输入正确IP地址", "192.168.1.100"},
                {R.id.internet_setting_subnet_mask_edit, "255.255.255", "请输入正确子网掩码", "255.255.255.0"},
                {R.id.internet_setting_gateway_edit, "192.168.1.01", "请输入正确网关", "192.168.1.1"},
                {R.id.internet_setting_dns_edit, "8.8.8.", "请输入正确DNS地址", "8.8.8.8"},
                {R.id.internet_setting_port_edit, "", "请输入正确HTTP服务端口", "65535"},
                {R.id.internet_setting_port_edit, "65536", "请输入正确HTTP服务端口", "65535"},
                {R.id.internet_setting_restart_time_edit, "65536", "请输入正确超时重启时间", "0"}});

        click(activity, R.id.internet_setting_ip_type_auto_btn);
        assertEquals(View.GONE, activity.findViewById(R.id.internet_setting_ip_ll).getVisibility());
        ((EditText) activity.findViewById(R.id.internet_setting_ip_edit)).setText("0.0.0.0");
        click(activity, R.id.internet_setting_confirm_btn);
        assertEquals("AA 06 00 FF 00 01 FF FF 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.lastWritten()));
        click(activity, R.id.internet_setting_ip_type_static_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.internet_setting_ip_ll).getVisibility());
    }

    @Test
    public void menuOpensThePortSettingsWhichLoadBothHalvesAndSaveThemInTwoFrames() {
        standIn("AA:BB:CC:DD:EB:03", true);
        InternetPortSettingActivity activity = fromMenu("互联网端口设置", InternetPortSettingActivity.class);

        assertEquals("互联网端口设置", text(activity, R.id.base_title_tv));
        // Format 1 and baud code 3 from PORT_1 are shown as these labels.
        assertEquals("8E1（偶校验）", text(activity, R.id.internet_port_setting_data_format_tv));
        assertEquals("9600", text(activity, R.id.internet_port_setting_baud_rate_tv));
        assertEquals("8080", text(activity, R.id.internet_port_setting_local_port_edit));
        assertEquals("9000", text(activity, R.id.internet_port_setting_remote_port_edit));
        assertEquals("192.168.1.10", text(activity, R.id.internet_port_setting_ip_edit));
        assertEquals("abc12", text(activity, R.id.internet_port_setting_password_edit));

        click(activity, R.id.internet_port_setting_data_format_tv);
        // Picking index 0 selects 8N1, which the first write carries as 00 where PORT_1 had 01.
        SettingScreens.pick(activity, 0);
        assertEquals("8N1（无校验）", text(activity, R.id.internet_port_setting_data_format_tv));
        ((EditText) activity.findViewById(R.id.internet_port_setting_remote_port_edit)).setText("9001");
        ((EditText) activity.findViewById(R.id.internet_port_setting_password_edit)).setText("pass12345");
        click(activity, R.id.internet_port_setting_confirm_btn);
        List<byte[]> written = device.written();
        // Remote port 9001 goes out as 23 29, and the nine-character password is cut to its first
        // eight bytes, pass1234; both writes are 20 bytes long.
        assertEquals("AB 06 00 FF 00 00 00 00 03 00 1F 90 23 29 00 00 00 00 00 00", hex(written.get(written.size() - 2)));
        assertEquals("AB 06 FF 00 C0 A8 01 0A 00 00 00 00 70 61 73 73 31 32 33 34", hex(written.get(written.size() - 1)));
        assertTrue(activity.isFinishing());
        // Unlike the basic screen, the port screen finishes without a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portSettingsCheckPortsAddressAndPasswordBeforeWriting() {
        standIn("AA:BB:CC:DD:EB:04", false);
        InternetPortSettingActivity activity = SettingScreens.open(InternetPortSettingActivity.class, device, "2A010004", 1000).get();
        // Both ports refuse empty and 65536; the local port accepts 65535 and the remote port
        // accepts 0.
        refuses(activity, R.id.internet_port_setting_confirm_btn, new Object[][]{
                {R.id.internet_port_setting_local_port_edit, "", "请输入正确本地端口", "8080"},
                {R.id.internet_port_setting_local_port_edit, "65536", "请输入正确本地端口", "65535"},
                {R.id.internet_port_setting_remote_port_edit, "", "请输入正确远程端口", "9000"},
                {R.id.internet_port_setting_remote_port_edit, "65536", "请输入正确远程端口", "0"},
                {R.id.internet_port_setting_ip_edit, "192.168.1", "请输入正确ip地址", "192.168.1.10"},
                {R.id.internet_port_setting_password_edit, "", "请输入密码", "x"}});
        click(activity, R.id.internet_port_setting_confirm_btn);
        // Only the first 14 bytes are compared: format 1 and baud 3 are kept from the read, local
        // port 65535 is sent as FF FF and remote port 0 as 00 00.
        assertEquals("AB 06 00 FF 00 00 00 01 03 00 FF FF 00 00", head(device.lastWritten(), 14));
    }

    @Test
    public void portSettingsStopAskingTheSilentDeviceOnceClosed() {
        // No respond rule is installed, so reads go unanswered; once the screen is closed, the
        // device must still receive nothing more.
        device = SettingScreens.standIn("2A01", "AA:BB:CC:DD:EB:05");
        ActivityController<InternetPortSettingActivity> screen =
                SettingScreens.open(InternetPortSettingActivity.class, device, "2A010005", 1000);
        SettingScreens.closedSendsNothing(screen, device, 1500);
    }
}
