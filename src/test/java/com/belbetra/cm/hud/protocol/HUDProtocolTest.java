package com.belbetra.cm.hud.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.guide.CldHudModel;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HUD link: what HUDPacker sends, HUDParser reads back. */
@RunWith(RobolectricTestRunner.class)
public class HUDProtocolTest {
	private Object[] parse(byte[] frame) {
		final Object[] got = new Object[2];
		HUDParser.parseStream(new ByteArrayInputStream(frame), new HUDParser.IParserCB() {
			@Override
			public void onParseData(int type, Object hudInfo) {
				got[0] = type;
				got[1] = hudInfo;
			}
		});
		return got;
	}

	@Test
	public void statusAndGuideSurviveTheLink() {
		Object[] got = parse(HUDPacker.pack(HUDProtocol.GuideStatus.GUIDE_ARRIVE).clone());
		assertEquals(HUDProtocol.DataPakType.ECMD_STATUS, got[0]);
		assertEquals(HUDProtocol.GuideStatus.GUIDE_ARRIVE, got[1]);

		CldHudInfo hud = new CldHudInfo();
		CldHudModel.HudGuide guide = new CldHudModel.HudGuide();
		guide.distance = 350;
		guide.remDistance = 12000;
		guide.roadName = "Ring Road";
		hud.setHudGuide(guide);
		got = parse(HUDPacker.pack(HUDProtocol.GuideType.GUIDE_NAVI, hud).clone());
		assertEquals(HUDProtocol.DataPakType.ECMD_GUIDE, got[0]);
		CldHudModel.HudGuide back = ((CldHudInfo) got[1]).getHudGuide();
		assertEquals(350, back.distance);
		assertEquals(12000, back.remDistance);
		assertEquals("Ring Road", back.roadName);
		assertNull(((CldHudInfo) got[1]).getHudCamera());

		// every kind of guidance data in one frame; only what the HUD asks for is sent
		CldHudModel.HudCamera camera = new CldHudModel.HudCamera();
		camera.type = HUDProtocol.CameraSafetyType.Camera_Fixed;
		camera.speed = 60;
		camera.distance = 200;
		hud.setHudCamera(camera);
		CldHudModel.HudLane lane = new CldHudModel.HudLane();
		lane.count = 3;
		lane.lane_list[2] = HUDProtocol.LaneInfo.lane3;
		hud.setHudLane(lane);
		CldHudModel.HudTTS tts = new CldHudModel.HudTTS();
		tts.type = 0;
		tts.voiceText = "Turn left ahead";
		hud.setHudTTS(tts);
		CldHudModel.HudSA sa = new CldHudModel.HudSA();
		sa.count = 1;
		sa.sa1Name = "North Service Area";
		sa.sa1Distance = 8000;
		hud.hudSa = sa;
		got = parse(HUDPacker.pack(HUDProtocol.GuideType.GUIDE_NAVI | HUDProtocol.GuideType.GUIDE_LANE
				| HUDProtocol.GuideType.GUIDE_TTS | HUDProtocol.GuideType.GUIDE_SA, hud).clone());
		CldHudInfo all = (CldHudInfo) got[1];
		assertEquals(350, all.getHudGuide().distance);
		assertNull(all.getHudCamera());
		assertEquals(3, all.getHudLane().count);
		assertEquals(HUDProtocol.LaneInfo.lane3, all.getHudLane().lane_list[2]);
		assertEquals("Turn left ahead", all.getHudTTS().voiceText);
		assertEquals("North Service Area", all.hudSa.sa1Name);
		assertEquals(8000, all.hudSa.sa1Distance);
	}

	@Test
	public void corruptedFrameIsDropped() {
		byte[] frame = HUDPacker.pack(HUDProtocol.GuideStatus.GUIDE_START).clone();
		assertEquals(HUDProtocol.GuideStatus.GUIDE_START, parse(Arrays.copyOf(frame, 28))[1]);
		frame[25] ^= 0x7f;
		assertNull(parse(Arrays.copyOf(frame, 28))[0]);
	}
}
