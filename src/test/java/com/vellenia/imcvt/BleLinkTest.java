/*
 * Drives BleManager directly against ControllerStandIn objects, with no screens involved. Each
 * test connects one or two controllers by MAC, turns notifications on, and then checks what
 * reaches a registered callback, a reply sink or the controller object. The idle calls run the
 * main looper forward, so queued writes and notifications are handled before the assertions.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.demo.MyDeviceManager;
import com.vellenia.imcvt.ble.demo.SjtyBleFunction;
import com.vellenia.imcvt.ble.interfaces.AnalyticDataInterface;
import com.vellenia.imcvt.ble.server.BleCallbackHelper;
import com.vellenia.imcvt.stubs.ControllerStandIn;
import com.vellenia.imcvt.utils.StringHexUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The link layer that the device-list and riding jobs rest on: the pool of links, the command
 * queue, joined notification fragments and the awaited replies.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest extends AppTestSupport {
    /**
     * A second address, so that two links exist side by side.
     */
    private static final String MAC2 = "66:55:44:33:22:11";
    /**
     * Service, write and notify UUIDs that the tests pass to each manager call.
     */
    private static final String SERVICE = "0000fe01-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "0000fe02-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY = "0000fe03-0000-1000-8000-00805f9b34fb";
    private BleManager manager;
    /**
     * Filled by the callbacks and reply sinks; JUnit makes a new test object for each test, so it
     * starts empty each time.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs after AppTestSupport.freshApp has cleared the singleton, so each test gets a new
        // manager.
        manager = BleManager.getInstance(context);
    }

    /**
     * Connects a controller through the manager and turns its notifications on.
     */
    private ControllerStandIn link(String mac) {
        ControllerStandIn controller = new ControllerStandIn(mac, "1234");
        manager.connectDevice(mac);
        // Runs the looper so that the connection is handled before notifications are turned on for
        // it.
        idle(0);
        manager.setCharacteristicNotification(mac, SERVICE, NOTIFY, true);
        return controller;
    }

    @Test
    public void closeAllClosesEveryLink() {
        ControllerStandIn first = link(AppTestSupport.MAC);
        link(MAC2);
        // Turning notifications on leaves this descriptor's value null.
        assertNull(first.getNotifyCharacteristic().getDescriptor(ControllerStandIn.USER_DESCRIPTION).getValue());
        // Two different MACs give two entries, and closeAll must leave the map empty.
        assertEquals(2, manager.getPeripheralHashMap().size());
        manager.closeAll();
        assertTrue(manager.getPeripheralHashMap().isEmpty());
    }

    @Test
    public void joinedFragmentsStayWithTheirOwnDevice() {
        ControllerStandIn first = link(AppTestSupport.MAC);
        ControllerStandIn second = link(MAC2);
        manager.registerCallback(new BleCallbackHelper() {
            @Override
            public void nofifyValueCallBack(String uuid, BluetoothGatt gatt, byte[] value) {
                received.add(gatt.getDevice().getAddress() + " " + value.length);
            }
        });
        // Split-data mode is turned on before either controller sends its status.
        manager.setiSpiltData(true);
        first.sendStatus(0, 0, 0, 0, 500, 3, 0);
        second.sendStatus(0, 0, 0, 0, 500, 3, 0);
        idle(600);
        // Each device's frame must arrive once, 14 bytes long, in send order and tagged with its
        // own address.
        assertEquals(Arrays.asList(AppTestSupport.MAC + " 14", MAC2 + " 14"), received);
    }

    @Test
    public void commandsQueuedTogetherAreAllSentAndAClosedLinkDropsTheRest() {
        ControllerStandIn controller = link(AppTestSupport.MAC);
        // A 40-byte block; the controller is checked for bytes 20 to 39 only, the first of which
        // is 0x03.
        byte[] settings = new byte[40];
        settings[20] = 0x03;
        byte[] password = StringHexUtils.hexStr2Bytes("A1CDB1C6A5E54E0419");
        manager.setData(settings, AppTestSupport.MAC, SERVICE, WRITE);
        manager.setData(password, AppTestSupport.MAC, SERVICE, WRITE);
        idle(2000);
        assertArrayEquals(Arrays.copyOfRange(settings, 20, 40), controller.getLastSettings());
        // The password, queued after the settings, is the last write the gatt saw, so both queued
        // commands went out in order.
        assertArrayEquals(password, shadowOf(manager.getBluetoothGatt(AppTestSupport.MAC)).getLatestWrittenBytes());

        // A command still queued when closeAll runs must not bring a link back; after 2 seconds
        // the map is still empty.
        manager.setData(settings, AppTestSupport.MAC, SERVICE, WRITE);
        manager.closeAll();
        idle(2000);
        assertTrue(manager.getPeripheralHashMap().isEmpty());
    }

    @Test
    public void aReplyShorterThanTheAwaitedPrefixIsNoMatch() {
        link(AppTestSupport.MAC);
        BluetoothGatt gatt = manager.getBluetoothGatt(AppTestSupport.MAC);
        AnalyticDataInterface<String> longer = new AnalyticDataInterface<String>() {
            @Override
            public String analyticData(String dataString) {
                return dataString;
            }

            @Override
            public String getTopString() {
                // Ten bytes as hex, one byte longer than the password reply B1B2F101000000FEFF.
                return "B1B2F101000000FEFF00";
            }

            @Override
            public String notifiUuId() {
                return NOTIFY;
            }
        };
        AnalyticDataInterface.ReturnDataInterface<String> replies = new AnalyticDataInterface.ReturnDataInterface<String>() {
            @Override
            public void returnValue(String reply) {
                received.add(reply);
            }

            @Override
            public void receiveComplete() {
            }
        };
        // The controller's 9-byte reply to a password is shorter than the prefix awaited.
        new SjtyBleFunction(context, gatt).sendCommand("A1CDB1C6A5E54E0419", replies, longer, WRITE);
        idle(100);
        // A separate manager for the same MAC, given the same parser and reply sink, handles the
        // notification directly.
        MyDeviceManager deviceManager = new MyDeviceManager(context, AppTestSupport.MAC);
        deviceManager.setAnalyticDataInterface(longer);
        deviceManager.setReturnDataInterface(replies);
        // One byte, 0xB1, is fed in: it is shorter than the awaited prefix, and the test requires
        // that no reply is passed on.
        deviceManager.analysisData(NOTIFY, gatt, new byte[]{(byte) 0xB1});
        assertTrue(received.isEmpty());
    }
}
