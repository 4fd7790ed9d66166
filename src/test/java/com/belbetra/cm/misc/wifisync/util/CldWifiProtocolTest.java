package com.belbetra.cm.misc.wifisync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames of the Wi-Fi sync link with a car head unit, built and read back. */
@RunWith(RobolectricTestRunner.class)
public class CldWifiProtocolTest {

	@Test
	public void framesReadBackAndDamagedOnesAreDropped() {
		byte[] frame = CldWifiProtocol.packData(ProtocolType.PROT_DEVICE_INFO,
				"Car,A2.1,M1234567,D001,LIC,SAFE,1,100,2000,BT,WIFI,CID,CAM,0,2,a.apk,b.dat,U,BASE,0");
		assertEquals('W', frame[0]);
		ParseObject obj = CldWifiProtocol.parseData(frame);
		assertEquals(ProtocolType.PROT_DEVICE_INFO, obj.code);
		SyncDeviceInfo dev = (SyncDeviceInfo) obj.obj;
		assertEquals("D001", dev.devNo);
		assertEquals(2000, dev.freeSize);
		assertEquals(0, dev.supPart);
		assertEquals("a.apk,b.dat,", dev.fileNames);
		assertEquals("U", dev.updateType);
		assertEquals("BASE", dev.baseVersion);

		// the same frame read from a stream
		ParseObject read = CldWifiProtocol.parseStream(new ByteArrayInputStream(frame));
		assertEquals(1, read.code);

		byte[] damaged = frame.clone();
		damaged[20] ^= 0x01;
		assertNull(CldWifiProtocol.parseData(damaged));
		assertNull(CldWifiProtocol.parseData(Arrays.copyOf(frame, frame.length - 1)));
		assertNull("no frame without content", CldWifiProtocol.packData(6, ""));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void headUnitFileRepliesAreTold() {
		// app version with its push progress
		ParseObject obj = CldWifiProtocol.parseData(CldWifiProtocol.packData(11, "0,1,V3.2,1024,2"));
		assertEquals(ProtocolType.PROT_DEVICE_FILES_00, obj.code);
		SyncFileList.ApkFileInfo apk = (SyncFileList.ApkFileInfo) obj.obj;
		assertEquals("V3.2", apk.ver);
		assertEquals(1024, apk.downSize);
		assertEquals(2, apk.status);

		// offline maps on the car: 2 provinces, the first with 2 cities, the second with none
		obj = CldWifiProtocol.parseData(CldWifiProtocol.packData(11,
				"0,2,2,P44,2,C4401,V1,10,20,1,1,C4403,V1,0,30,0,0,P11,0"));
		assertEquals(ProtocolType.PROT_DEVICE_FILES_01, obj.code);
		List<SyncFileList.MapFileInfo> maps = (List<SyncFileList.MapFileInfo>) obj.obj;
		assertEquals(4, maps.size());
		assertEquals("P44", maps.get(0).no);
		assertEquals("P44", maps.get(2).parentno);
		assertEquals("C4403", maps.get(2).no);
		assertEquals(30, maps.get(2).totalSize);
		assertTrue(maps.get(1).isCanPush);
		assertFalse(maps.get(2).isCanPush);
		assertEquals("P11", maps.get(3).no);
		// a city count the list doesn't hold is refused
		assertNull(CldWifiProtocol.parseData(CldWifiProtocol.packData(11, "0,2,1,P44,2,C4401,V1,10,20,1,1")));

		// the upgrade lists a head unit uploads: two lists, one of them with two files
		obj = CldWifiProtocol.parseData(CldWifiProtocol.packData(3,
				"1,2,App,300,V1,a.apk,100,b.so,200,2,0,Map,0,M1", 2));
		List<SyncFileList> lists = (List<SyncFileList>) obj.obj;
		assertEquals(2, lists.size());
		assertEquals("b.so", lists.get(0).files[1].fileName);
		assertEquals("M1", lists.get(1).version);

		// a file request
		SyncFileList.ReqFile req = (SyncFileList.ReqFile) CldWifiProtocol.parseData(
				CldWifiProtocol.packData(4, "navi.apk,512,1024,APP(2)")).obj;
		assertEquals("navi.apk", req.fileName);
		assertEquals(512, req.offset);
		assertEquals(1024, req.length);

		// the QR code a head unit shows carries its device info
		SyncDeviceInfo dev = CldWifiProtocol.parseQrVersion(
				"cldqr://f=u&p=Car,A2,M1,D9,L,S,1,1,1,BT,WF,CID,CAM,1,UT,B2,1,PV");
		assertEquals("D9", dev.devNo);
		assertEquals(1, dev.supPart);
		assertEquals("PV", dev.projectVersion);
	}
}
