/*
 * Reads the location form of the traffic question reply. It reads the four location ints, then the
 * description and image block through the superclass, then the road segments. Each read advances
 * offset, and the returned offset points just past the last point read.
 */
package com.belbetra.ols.module.rti.parse;

import com.belbetra.ols.module.rti.bean.CldShapeCoordsSegment;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.utils.CldSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 路况问答（按位置）：x, y, midxLen, midyLen (int32 each), then descriptions and images as in
 * ProtGetRtiPicAndDesc, then the segment count and each segment as point count + x, y pairs.
 */
public class ProtGetRtiDescAndLocation extends ProtGetRtiPicAndDesc {
	public int x;
	public int y;
	public int midxLen;
	public int midyLen;
	/**
	 * segments, like the superclass lists, is created once and only appended to, so calling
	 * setData twice accumulates entries.
	 */
	public List<CldShapeCoordsSegment> segments = new ArrayList<CldShapeCoordsSegment>();

	@Override
	public int setData(byte[] data, int offset) {
		x = CldSerializer.bytesToInt(data, offset);
		y = CldSerializer.bytesToInt(data, offset + 4);
		midxLen = CldSerializer.bytesToInt(data, offset + 8);
		midyLen = CldSerializer.bytesToInt(data, offset + 12);
		// The superclass starts 16 bytes in, after x, y, midxLen and midyLen, and returns where
		// its block ends.
		offset = super.setData(data, offset + 16);
		int count = CldSerializer.bytesToInt(data, offset);
		offset += 4;
		for (int i = 0; i < count; i++) {
			int points = CldSerializer.bytesToInt(data, offset);
			offset += 4;
			CldShapeCoordsSegment segment = new CldShapeCoordsSegment();
			segment.shapeCoords = new ArrayList<CldShapeCoords>();
			for (int j = 0; j < points; j++) {
				// Each point is 8 bytes, x then y. For example, a segment of 3 points takes 4 + 24
				// = 28 bytes including its count.
				segment.shapeCoords.add(new CldShapeCoords(CldSerializer.bytesToInt(data, offset),
						CldSerializer.bytesToInt(data, offset + 4)));
				offset += 8;
			}
			segments.add(segment);
		}
		return offset;
	}
}
