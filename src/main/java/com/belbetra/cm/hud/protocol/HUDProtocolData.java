/*
 * Builds and parses fixed-size binary protocol records. Each static builder creates one record
 * object, fills it through its setters and returns its bytes from getData. The two head builders
 * produce a 16-byte protocol head and an 8-byte packet head whose lengths are counted from the
 * payload size. Every record class keeps each field as its own fixed-length byte array, so getData
 * concatenates the arrays in declaration order and setData copies them back from the matching
 * offsets. Numbers pass through CldSerializer, and text fields hold zero-padded UTF-16
 * little-endian bytes with no byte order mark.
 */
package com.belbetra.cm.hud.protocol;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Has no instance state: it holds only static builder methods and the nested record types, each of
 * which owns its own byte arrays.
 */
public class HUDProtocolData {
	
	/**
	 * dataLen is the payload size. The stored length adds the 16-byte protocol head and the 8-byte
	 * packet head, so an 80-byte KNaviGuide payload gives 16 + 8 + 80 = 104. The zip and encoding
	 * flags are always 0 and the version is always 1. checkSum is written exactly as the caller
	 * passes it.
	 */
	public static byte[] getProtocolHeadData(long dataLen, long checkSum) {
		ProtocolHead protocolHead = new ProtocolHead();
		protocolHead.setDataLen(16 + 8 + dataLen);
		protocolHead.setisZip(0);
		protocolHead.setEnCodeType(0);
		protocolHead.setCheckSum(checkSum);
		protocolHead.setProtVer((short) 1);
		return protocolHead.getData();
	}

	/**
	 * The stored length adds only this head's own 8 bytes (4 for length, 2 for type, 2 for count),
	 * so an 80-byte payload gives 88. The packet count is always written as 0.
	 */
	public static byte[] getDataPakHeadData(long dataLen, short dataType) {
		DataPakHead protocolHead = new DataPakHead();
		protocolHead.setDataLen(8 + dataLen);
		protocolHead.setPakCount((short) 0);
		protocolHead.setDataType(dataType);
		return protocolHead.getData();
	}

	/**
	 * Returns the 80-byte navigation record. roadName is encoded directly, so a null name throws,
	 * and only its first 20 UTF-16 code units fit in the 40-byte field.
	 */
	public static byte[] getKNaviGuideData(int distance, int remDistance, int remTime,
			String roadName, int speed, int time, short direction,
			short angle,byte roadDescType) {
		KNaviGuide kNaviGuide = new KNaviGuide();
		kNaviGuide.setDistance(distance);
		kNaviGuide.setRemDistance(remDistance);
		kNaviGuide.setRemTime(remTime);
		kNaviGuide.setRoadName(roadName);
		kNaviGuide.setSpeed(speed);
		kNaviGuide.setTime(time);
		kNaviGuide.setDirection(direction);
		kNaviGuide
				.setAngle(angle);
		kNaviGuide.setRoadDescType(roadDescType);
		return kNaviGuide.getData();
	}

	/**
	 * Returns a 16-byte record: type and speed go into 2-byte fields, and the distance and the two
	 * range values go into 4-byte fields.
	 */
	public static byte[] getKCameraInfoData(short type, short speed,
			int distance, int rangeSpeed, int rangeDistance) {
		KCameraInfo kCameraInfo = new KCameraInfo();
		kCameraInfo.setType(type);
		kCameraInfo.setSpeed(speed);
		kCameraInfo.setDistance(distance);
		kCameraInfo.setRangeSpeed(rangeSpeed);
		kCameraInfo.setRangeDistance(rangeDistance);
		return kCameraInfo.getData();
	}

	/**
	 * Returns a 20-byte record. count is written as given, whatever laneList's real length is, and
	 * laneList may hold at most 16 bytes.
	 */
	public static byte[] getKLaneInfoData(int count, byte[] laneList) {
		KLaneInfo kLaneInfo = new KLaneInfo();
		kLaneInfo.setCount(count);
		kLaneInfo.setLaneList(laneList);
		return kLaneInfo.getData();
	}

	/**
	 * Returns a 32-byte record made of eight 4-byte values in parameter order.
	 */
	public static byte[] getKGPSInfoData(int x, int y, int z, int speed, int course,
			int time, int satalitenum, int date) {
		KGPSInfo kGPSInfo = new KGPSInfo();
		kGPSInfo.setX(x);
		kGPSInfo.setY(y);
		kGPSInfo.setZ(z);
		kGPSInfo.setSpeed(speed);
		kGPSInfo.setCourse(course);
		kGPSInfo.setTime(time);
		kGPSInfo.setSatalitenum(satalitenum);
		kGPSInfo.setDate(date);
		return kGPSInfo.getData();
	}

	/**
	 * Returns an 8-byte record.
	 */
	public static byte[] getKJVInfoData(int id, int index) {
		KJVInfo kJVInfo = new KJVInfo();
		kJVInfo.setId(id);
		kJVInfo.setIndex(index);
		return kJVInfo.getData();
	}

	/**
	 * Returns a 12-byte record of three 4-byte values.
	 */
	public static byte[] getKJVVersionData(int JVVersion, int JVDataCount,
			int dataFileSize) {
		KJVVersion kJVVersion = new KJVVersion();
		kJVVersion.setJVVersion(JVVersion);
		kJVVersion.setJVDataCount(JVDataCount);
		kJVVersion.setDataFileSize(dataFileSize);
		return kJVVersion.getData();
	}

	/**
	 * Returns a 132-byte record whose text field holds at most 64 UTF-16 code units; longer text
	 * is cut off.
	 */
	public static byte[] getKTTSInfoData(int type, String text) {
		KTTSInfo kTTSInfo = new KTTSInfo();
		kTTSInfo.setType(type);
		kTTSInfo.setText(text);
		return kTTSInfo.getData();
	}
	
	/**
	 * Returns a 4-byte record.
	 */
	public static byte[] getKGuideType(int type){
		KGuideType kGuideType = new KGuideType();
		kGuideType.setType(type);
		return kGuideType.getData();
	}
	
	/**
	 * Returns a 140-byte record. Each name field holds up to 32 UTF-16 code units, and a null name
	 * leaves its field all zeros because the record object is new.
	 */
	public static byte[] getKSAInfoData(int count,String name1,int distance1,String name2,int distance2){
		KSAInfo kSAInfo = new KSAInfo();
		kSAInfo.setCount(count);
		kSAInfo.setName1(name1);
		kSAInfo.setDistance1(distance1);
		kSAInfo.setName2(name2);
		kSAInfo.setDistance2(distance2);
		return kSAInfo.getData();
	}
	
	/**
	 * Describes the 16-byte head, serialized in this order: 4-byte flag, 4-byte length, 1-byte zip
	 * flag, 1-byte encoding type, 2-byte version and 4-byte checksum.
	 */
	public static class ProtocolHead {
		byte[] ulDataFlag = new byte[4];
		byte[] ulDataLen = new byte[4];
		byte[] ucZip = new byte[1];
		byte[] ucEnCodeType = new byte[1];
		byte[] unProtVer = new byte[2];
		byte[] ulCheckSum = new byte[4];

		/**
		 * Only the first three flag bytes are set. The fourth stays 0, and getDataFlag's trim
		 * removes it.
		 */
		public ProtocolHead() {
			ulDataFlag[0] = 'K';
			ulDataFlag[1] = 'B';
			ulDataFlag[2] = 'T';
		}

		/**
		 * ByteArrayOutputStream does not fail on write, so the catch is there only because
		 * write(byte[]) declares IOException. The result is the 16 bytes in field order.
		 */
		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(ulDataFlag);
				bos.write(ulDataLen);
				bos.write(ucZip);
				bos.write(ucEnCodeType);
				bos.write(unProtVer);
				bos.write(ulCheckSum);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * Blocks until all 16 bytes have been read. A stream that ends early raises EOFException,
		 * which is rethrown wrapped in IllegalStateException; the fields already read keep their
		 * new values.
		 */
		public void setData(InputStream is) {
			try {
				DataInputStream dis = new DataInputStream(is);
				dis.readFully(ulDataFlag);
				dis.readFully(ulDataLen);
				dis.readFully(ucZip);
				dis.readFully(ucEnCodeType);
				dis.readFully(unProtVer);
				dis.readFully(ulCheckSum);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}
		
		/**
		 * Expects the head at the start of data. The offsets 0, 4, 8, 9, 10 and 12 are running
		 * sums of the field sizes, and an array shorter than 16 bytes makes arraycopy throw.
		 */
		public void setData(byte[] data) {
			System.arraycopy(data, 0, ulDataFlag, 0, 4);
			System.arraycopy(data, 4, ulDataLen, 0, 4);
			System.arraycopy(data, 8, ucZip, 0, 1);
			System.arraycopy(data, 9, ucEnCodeType, 0, 1);
			System.arraycopy(data, 10, unProtVer, 0, 2);
			System.arraycopy(data, 12, ulCheckSum, 0, 4);
		}

		/**
		 * Decodes with the platform default charset, and trim drops the trailing zero byte left by
		 * the constructor.
		 */
		public String getDataFlag() {
			return new String(ulDataFlag).trim();
		}

		/**
		 * Overwrites all four flag bytes, including the three set by the constructor.
		 */
		public void setDataFlag(long dataFlag) {
			System.arraycopy(CldSerializer.uintToBytes(dataFlag), 0, ulDataFlag,
					0, 4);
		}

		public void setDataLen(long dataLen) {
			System.arraycopy(CldSerializer.uintToBytes(dataLen), 0, ulDataLen, 0,
					4);
		}

		/**
		 * The value is narrowed to int, so a stored length of 2^31 or more would come back
		 * negative.
		 */
		public int getDataLen() {
			return (int) CldSerializer.bytesToUint(ulDataLen);
		}

		/**
		 * Keeps only the low 8 bits of zip.
		 */
		public void setisZip(int zip) {
			ucZip[0] = (byte) zip;
		}
		
		/**
		 * Only a stored value of exactly 1 counts as true.
		 */
		public boolean getIsZip() {
			int zip = CldSerializer.bytesToUshort(ucZip);
			return zip == 1;
		}

		public void setEnCodeType(int enCodeType) {
			ucEnCodeType[0] = (byte) enCodeType;
		}
		
		public int getCodeType() {
			return CldSerializer.bytesToUshort(ucEnCodeType);
		}

		public void setProtVer(Short protVer) {
			System.arraycopy(CldSerializer.ushortToBytes(protVer), 0, unProtVer, 0, 2);
		}
		
		public int getProtVer() {
			return CldSerializer.bytesToUshort(unProtVer);
		}

		public void setCheckSum(long checkSum) {
			System.arraycopy(CldSerializer.uintToBytes(checkSum), 0, ulCheckSum, 0,
					4);
		}
		
		/**
		 * Returned as long with no narrowing, so the full unsigned 32-bit range survives.
		 */
		public long getCheckSum() {
			return CldSerializer.bytesToUint(ulCheckSum);
		}
	}

	/**
	 * Describes the 8-byte packet head that follows the protocol head: 4-byte length, 2-byte type
	 * and 2-byte count.
	 */
	public static class DataPakHead {
		byte[] ulDataLen = new byte[4]; // 包含结构体的长度+协议长度
		byte[] unDataType = new byte[2];
		byte[] unPakCount = new byte[2];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(ulDataLen);
				bos.write(unDataType);
				bos.write(unPakCount);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * Works like ProtocolHead's stream reader: it blocks for 8 bytes and wraps an early end or
		 * any other failure in IllegalStateException.
		 */
		public void setData(InputStream is) {
			try {
				DataInputStream dis = new DataInputStream(is);
				dis.readFully(ulDataLen);
				dis.readFully(unDataType);
				dis.readFully(unPakCount);

			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Unlike the stream reader, this expects a whole frame and starts at offset 16, which
		 * skips the 16-byte protocol head. data must therefore hold at least 24 bytes.
		 */
		public void setData(byte[] data) {
			System.arraycopy(data, 16, ulDataLen, 0, 4);
			System.arraycopy(data, 20, unDataType, 0, 2);
			System.arraycopy(data, 22, unPakCount, 0, 2);
		}

		public void setDataLen(long dataLen) {
			System.arraycopy(CldSerializer.uintToBytes(dataLen), 0, ulDataLen,
					0, 4);
		}

		/**
		 * Narrowed to int, as in ProtocolHead.getDataLen.
		 */
		public int getDataLen() {
			return (int) CldSerializer.bytesToUint(ulDataLen);
		}

		public void setDataType(Short dataType) {
			System.arraycopy(CldSerializer.ushortToBytes(dataType), 0, unDataType, 0,
					2);
		}

		public int getDataType() {
			return CldSerializer.bytesToUshort(unDataType);
		}

		public void setPakCount(Short pakCount) {
			System.arraycopy(CldSerializer.ushortToBytes(pakCount), 0, unPakCount, 0,
					2);
		}

		public int getPakCount() {
			return CldSerializer.bytesToUshort(unPakCount);
		}
	}

	/**
	 * Describes the 80-byte navigation record. reserver is never set, so it is sent as 15 zero
	 * bytes.
	 */
	public static class KNaviGuide {
		byte[] distance = new byte[4];
		byte[] remDistance = new byte[4];
		byte[] remTime = new byte[4];
		/**
		 * 40 bytes holds 20 UTF-16 code units.
		 */
		byte[] roadName = new byte[40];
		byte[] speed = new byte[4];
		byte[] time = new byte[4];
		byte[] direction = new byte[2];
		byte[] angle = new byte[2];
		byte[] roadDescType = new byte[1];
		byte[] reserver = new byte[15];

		/**
		 * Writes the fields in declaration order, so the byte layout equals the offsets used by
		 * setData.
		 */
		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(distance);
				bos.write(remDistance);
				bos.write(remTime);
				bos.write(roadName);
				bos.write(speed);
				bos.write(time);
				bos.write(direction);
				bos.write(angle);
				bos.write(roadDescType);
				bos.write(reserver);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * The offsets are running sums of the sizes 4, 4, 4, 40, 4, 4, 2, 2, 1 and 15, so data
		 * must hold offset + 80 bytes.
		 */
		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, distance, 0, 4);
			System.arraycopy(data, offset + 4, remDistance, 0, 4);
			System.arraycopy(data, offset + 8, remTime, 0, 4);
			System.arraycopy(data, offset + 12, roadName, 0, 40);
			System.arraycopy(data, offset + 52, speed, 0, 4);
			System.arraycopy(data, offset + 56, time, 0, 4);
			System.arraycopy(data, offset + 60, direction, 0, 2);
			System.arraycopy(data, offset + 62, angle, 0, 2);
			System.arraycopy(data, offset + 64, roadDescType, 0, 1);
			System.arraycopy(data, offset + 65, reserver, 0, 15);
		}

		public void setDistance(long distance) {
			System.arraycopy(CldSerializer.uintToBytes(distance), 0, this.distance, 0, 4);
		}
		
		public int getDistance() {
			return (int) CldSerializer.bytesToUint(this.distance);
		}

		public void setRemDistance(long remDistance) {
			System.arraycopy(CldSerializer.uintToBytes(remDistance), 0, this.remDistance, 0, 4);
		}
		
		public int getRemDistance() {
			return (int) CldSerializer.bytesToUint(this.remDistance);
		}

		public void setRemTime(long remTime) {
			System.arraycopy(CldSerializer.uintToBytes(remTime), 0, this.remTime, 0, 4);
		}
		
		public int getRemTime() {
			return (int) CldSerializer.bytesToUint(this.remTime);
		}

		/**
		 * Encodes as UTF-16 little-endian with no byte order mark, two bytes per BMP character; a
		 * 25-character name gives 50 bytes, of which only the first 40 are copied. A null roadName
		 * throws NullPointerException at getBytes, and an empty string zero-fills the whole field.
		 */
		public void setRoadName(String roadName) {
			byte[] roadNameBytes = null;
			try {
				roadNameBytes = roadName.getBytes("UnicodeLittleUnmarked");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(roadNameBytes.length > 0) {
				// truncate to the fixed field size
				System.arraycopy(roadNameBytes, 0, this.roadName, 0, Math.min(roadNameBytes.length, this.roadName.length));
			} else {
				Arrays.fill(this.roadName, (byte)0);
			}
		}
		
		/**
		 * The FF FE prefix makes the "UNICODE" decoder, which detects byte order, read the stored
		 * bytes as little-endian. The zero padding decodes to U+0000 characters, which trim
		 * removes.
		 */
		public String getRoadName() {
            String str = null;
            // prepend a UTF-16 little-endian byte order mark
    		byte addressHead[] = new byte[] { (byte) 0xFF, (byte) 0xFE };
    		byte addressAll[] = new byte[this.roadName.length + 2];
    		System.arraycopy(addressHead, 0, addressAll, 0, 2);
    		System.arraycopy(this.roadName, 0, addressAll, 2, this.roadName.length);
        	try {
        		str = new String(addressAll, "UNICODE").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	return str;
        }

		public void setSpeed(long speed) {
			System.arraycopy(CldSerializer.uintToBytes(speed), 0, this.speed, 0, 4);
		}
		
		public int getSpeed() {
			return (int) CldSerializer.bytesToUint(this.speed);
		}

		public void setTime(long time) {
			System.arraycopy(CldSerializer.uintToBytes(time), 0, this.time, 0, 4);
		}
		
		public int getTime() {
			return (int) CldSerializer.bytesToUint(this.time);
		}

		public void setDirection(short direction) {
			System.arraycopy(CldSerializer.ushortToBytes(direction), 0, this.direction, 0, 2);
		}
		
		/**
		 * The cast to short gives negative results for stored values above 32767.
		 */
		public short getDirection() {
			return (short) CldSerializer.bytesToUshort(this.direction);
		}
		
		public void setAngle(short angle) {
			System.arraycopy(CldSerializer.ushortToBytes(angle), 0, this.angle, 0, 2);
		}
		
		public short getAngle() {
			return (short) CldSerializer.bytesToUshort(this.angle);
		}
		
		public void setRoadDescType(byte roadDescType){
			this.roadDescType[0] = roadDescType;
		}

	}

	/**
	 * Describes a 20-byte record: a 4-byte count followed by 16 lane bytes.
	 */
	public static class KLaneInfo {
		byte[] count = new byte[4];
		byte[] laneList = new byte[16];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(count);
				bos.write(laneList);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * data must hold offset + 20 bytes.
		 */
		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, count, 0, 4);
			System.arraycopy(data, offset + 4, laneList, 0, 16);
		}

		public void setCount(int count) {
			System.arraycopy(CldSerializer.uintToBytes(count), 0, this.count, 0, 4);
		}
		
		public int getCount() {
			return (int) CldSerializer.bytesToUint(this.count);
		}
		
		/**
		 * Copies element by element into the existing 16-byte array. A shorter list leaves the
		 * later bytes as they were, and a list longer than 16 throws
		 * ArrayIndexOutOfBoundsException at index 16.
		 */
		public void setLaneList(byte[] laneList) {
			for(int i = 0;i < laneList.length; i++) {
				this.laneList[i] = laneList[i];
			}
		}
		
		/**
		 * Returns the internal array itself, so any change the caller makes alters what getData
		 * writes later.
		 */
		public byte[] getLaneList() {
			return this.laneList;
		}
	}

	/**
	 * Describes a 16-byte record made of two 2-byte fields followed by three 4-byte fields.
	 */
	public static class KCameraInfo {
		byte[] type = new byte[2];
		byte[] speed = new byte[2];
		byte[] distance = new byte[4];
		byte[] rangeSpeed = new byte[4];
		byte[] rangeDistance = new byte[4];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(type);
				bos.write(speed);
				bos.write(distance);
				bos.write(rangeSpeed);
				bos.write(rangeDistance);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * data must hold offset + 16 bytes.
		 */
		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, type, 0, 2);
			System.arraycopy(data, offset + 2, speed, 0, 2);
			System.arraycopy(data, offset + 4, distance, 0, 4);
			System.arraycopy(data, offset + 8, rangeSpeed, 0, 4);
			System.arraycopy(data, offset + 12, rangeDistance, 0, 4);
		}

		public void setType(int type) {
			System.arraycopy(CldSerializer.ushortToBytes(type), 0, this.type,
					0, 2);
		}

		/**
		 * Narrowed to short, so stored values above 32767 come back negative.
		 */
		public short getType() {
			return (short) CldSerializer.bytesToUshort(this.type);
		}
		
		public void setSpeed(int speed) {
			System.arraycopy(CldSerializer.ushortToBytes(speed), 0, this.speed,
					0, 2);
		}
		
		public short getSpeed() {
			return (short) CldSerializer.bytesToUshort(this.speed);
		}

		public void setDistance(long distance) {
			System.arraycopy(CldSerializer.uintToBytes(distance), 0,
					this.distance, 0, 4);
		}
		
		public int getDistance() {
			return (int) CldSerializer.bytesToUint(this.distance);
		}
		
		public void setRangeSpeed(long rangeSpeed) {
			System.arraycopy(CldSerializer.uintToBytes(rangeSpeed), 0,
					this.rangeSpeed, 0, 4);
		}
		
		public int getRangeSpeed() {
			return (int) CldSerializer.bytesToUint(this.rangeSpeed);
		}

		public void setRangeDistance(long rangeDistance) {
			System.arraycopy(CldSerializer.uintToBytes(rangeDistance), 0,
					this.rangeDistance, 0, 4);
		}
		
		public int getRangeDistance() {
			return (int) CldSerializer.bytesToUint(this.rangeDistance);
		}

	}

	/**
	 * Describes a 32-byte record that can only be written: it has setters and getData but no
	 * reader.
	 */
	public static class KGPSInfo {
		byte[] x = new byte[4];
		byte[] y = new byte[4];
		byte[] z = new byte[4];
		byte[] speed = new byte[4];
		byte[] course = new byte[4];
		byte[] time = new byte[4];
		byte[] satalitenum = new byte[4];
		byte[] date = new byte[4];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(x);
				bos.write(y);
				bos.write(z);
				bos.write(speed);
				bos.write(course);
				bos.write(time);
				bos.write(satalitenum);
				bos.write(date);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		public void setX(long x) {
			System.arraycopy(CldSerializer.uintToBytes(x), 0, this.x, 0, 4);
		}

		public void setY(long y) {
			System.arraycopy(CldSerializer.uintToBytes(y), 0, this.y, 0, 4);
		}

		public void setZ(long z) {
			System.arraycopy(CldSerializer.uintToBytes(z), 0, this.z, 0, 4);
		}

		public void setSpeed(long speed) {
			System.arraycopy(CldSerializer.uintToBytes(speed), 0, this.speed, 0, 4);
		}

		public void setCourse(long course) {
			System.arraycopy(CldSerializer.uintToBytes(course), 0, this.course, 0, 4);
		}

		public void setTime(long time) {
			System.arraycopy(CldSerializer.uintToBytes(time), 0, this.time, 0, 4);
		}

		public void setSatalitenum(long satalitenum) {
			System.arraycopy(CldSerializer.uintToBytes(satalitenum), 0, this.satalitenum, 0, 4);
		}

		public void setDate(long date) {
			System.arraycopy(CldSerializer.uintToBytes(date), 0, this.date, 0, 4);
		}
	}

	/**
	 * Describes an 8-byte record of two 4-byte values.
	 */
	public static class KJVInfo {
		byte[] id = new byte[4];
		byte[] index = new byte[4];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(id);
				bos.write(index);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * data must hold offset + 8 bytes.
		 */
		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, id, 0, 4);
			System.arraycopy(data, offset + 4, index, 0, 4);
		}

		public void setId(long id) {
			System.arraycopy(CldSerializer.uintToBytes(id), 0, this.id, 0, 4);
		}
		
		public int getId() {
			return (int) CldSerializer.bytesToUint(this.id);
		}

		public void setIndex(long index) {
			System.arraycopy(CldSerializer.uintToBytes(index), 0, this.index, 0, 4);
		}

		public int getIndex() {
			return (int) CldSerializer.bytesToUint(this.index);
		}

	}

	/**
	 * Describes a 12-byte record that can only be written, with no reader.
	 */
	public static class KJVVersion {
		byte[] JVVersion = new byte[4];
		byte[] JVDataCount = new byte[4];
		byte[] dataFileSize = new byte[4];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(JVVersion);
				bos.write(JVDataCount);
				bos.write(dataFileSize);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		public void setJVVersion(long version) {
			System.arraycopy(CldSerializer.uintToBytes(version), 0, this.JVVersion, 0,
					4);
		}

		public void setJVDataCount(long count) {
			System.arraycopy(CldSerializer.uintToBytes(count), 0, this.JVDataCount,
					0, 4);
		}

		public void setDataFileSize(long size) {
			System.arraycopy(CldSerializer.uintToBytes(size), 0, this.dataFileSize,
					0, 4);
		}

	}

	/**
	 * Describes a 132-byte record: a 4-byte type and a 128-byte text field that holds up to 64
	 * UTF-16 code units.
	 */
	public static class KTTSInfo {
		byte[] type = new byte[4];
		byte[] text = new byte[128];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(type);
				bos.write(text);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * data must hold offset + 132 bytes.
		 */
		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, type, 0, 4);
			System.arraycopy(data, offset + 4, text, 0, 128);
		}

		public void setType(long type) {
			System.arraycopy(CldSerializer.uintToBytes(type), 0, this.type, 0, 4);
		}
		
		public int getType() {
			return (int) CldSerializer.bytesToUint(this.type);
		}

		/**
		 * Uses the same encoding and truncation as KNaviGuide.setRoadName: null text throws at
		 * getBytes, and an empty string zero-fills the field.
		 */
		public void setText(String text) {
			byte[] textBytes = null;
			try {
				textBytes = text.getBytes("UnicodeLittleUnmarked");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(textBytes.length > 0) {
				// truncate to the fixed field size
				System.arraycopy(textBytes, 0, this.text, 0, Math.min(textBytes.length, this.text.length));
			} else {
				Arrays.fill(this.text, (byte)0);
			}
		}

		/**
		 * Decodes the 128-byte field the same way as KNaviGuide.getRoadName, with an FF FE prefix
		 * and trim.
		 */
		public String getText() {
			String str = null;
    		byte addressHead[] = new byte[] { (byte) 0xFF, (byte) 0xFE };
    		byte addressAll[] = new byte[this.text.length + 2];
    		System.arraycopy(addressHead, 0, addressAll, 0, 2);
    		System.arraycopy(this.text, 0, addressAll, 2, this.text.length);
        	try {
        		str = new String(addressAll, "UNICODE").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	return str;
		}

	}

	/**
	 * Describes a 44-byte record that is only filled by setData, since it has no setters; before
	 * setData runs, getData returns zeros.
	 */
	public static class KDeviceInfo {
		byte[] hudType = new byte[4];
		byte[] JVVersion = new byte[8];
		byte[] szName = new byte[32];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(hudType);
				bos.write(JVVersion);
				bos.write(szName);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, hudType, 0, 4);
			System.arraycopy(data, offset + 4, JVVersion, 0, 8);
			System.arraycopy(data, offset + 12, szName, 0, 32);
		}
		
		public int getHudType() {
			return (int) CldSerializer.bytesToUint(hudType);
		}
		
		/**
		 * Unlike the UTF-16 fields elsewhere, JVVersion and szName are decoded with the platform
		 * default charset and then trimmed.
		 */
		public String getJVVersion() {
			return new String(JVVersion).trim();
		}
		
		public String getSzName() {
			return new String(szName).trim();
		}

	}

	/**
	 * Describes an 8-byte record: one status byte and seven reserved bytes.
	 */
	public static class KDeviceJVUpStatus {
		byte[] upStatus = new byte[1];
		byte[] reserver = new byte[7];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(upStatus);
				bos.write(reserver);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, upStatus, 0, 1);
			System.arraycopy(data, offset + 1, reserver, 0, 7);
		}
		
		public int getUpStatus() {
			return (int) CldSerializer.bytesToUint(upStatus);
		}
		
		/**
		 * Returns the internal array, not a copy.
		 */
		public byte[] getReserver() {
			return reserver;
		}

	}

	/**
	 * Describes a 92-byte record that is filled by setData. The offsets 0, 4, 36, 68 and 84 are
	 * running sums of the sizes 4, 32, 32, 16 and 8.
	 */
	public static class KDevWifiInfo {
		byte[] status = new byte[4];
		byte[] account = new byte[32];
		byte[] password = new byte[32];
		byte[] ip = new byte[16];
		byte[] port = new byte[8];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(status);
				bos.write(account);
				bos.write(password);
				bos.write(ip);
				bos.write(port);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		public void setData(byte[] data, int offset) {
			System.arraycopy(data, offset, status, 0, 4);
			System.arraycopy(data, offset + 4, account, 0, 32);
			System.arraycopy(data, offset + 36, password, 0, 32);
			System.arraycopy(data, offset + 68, ip, 0, 16);
			System.arraycopy(data, offset + 84, port, 0, 8);
		}
		
		public int getStatus() {
			return (int) CldSerializer.bytesToUint(status);
		}
		
		/**
		 * account and password are decoded as UTF-16 little-endian, up to 16 code units in each
		 * 32-byte field, while ip and port use the default charset.
		 */
		public String getAccount() {
			String str = null;
    		byte addressHead[] = new byte[] { (byte) 0xFF, (byte) 0xFE };
    		byte addressAll[] = new byte[this.account.length + 2];
    		System.arraycopy(addressHead, 0, addressAll, 0, 2);
    		System.arraycopy(this.account, 0, addressAll, 2, this.account.length);
        	try {
        		str = new String(addressAll, "UNICODE").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	return str;
		}
		
		public String getPassword() {
			String str = null;
    		byte addressHead[] = new byte[] { (byte) 0xFF, (byte) 0xFE };
    		byte addressAll[] = new byte[this.password.length + 2];
    		System.arraycopy(addressHead, 0, addressAll, 0, 2);
    		System.arraycopy(this.password, 0, addressAll, 2, this.password.length);
        	try {
        		str = new String(addressAll, "UNICODE").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	return str;
		}
		
		public String getIp() {
			return new String(ip).trim();
		}
		
		public String getPort() {
			return new String(port).trim();
		}

	}

	/**
	 * Describes a 4-byte record that holds one action value.
	 */
	public static class KDevWifiCtrl {
		byte[] action = new byte[4];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(action);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}
		
		public void setAction(int action) {
			System.arraycopy(CldSerializer.uintToBytes(action), 0, this.action, 0, 4);
		}

	}
	
	/**
	 * Describes a 4-byte record that holds one isEnd value.
	 */
	public static class KJVSendStatus {
		byte[] isEnd = new byte[4];

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(isEnd);
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}
		
		public void setIsEnd(int isEnd) {
			System.arraycopy(CldSerializer.uintToBytes(isEnd), 0, this.isEnd, 0, 4);
		}
	}
	 
	 /**
	  * Describes a 140-byte record with two name and distance pairs at offsets 0, 4, 68, 72 and
	  * 136.
	  */
	 public static class KSAInfo {
		 byte[] count = new byte[4];
		 byte[] name1 = new byte[64];
		 byte[] distance1 = new byte[4];
		 byte[] name2 = new byte[64];
		 byte[] distance2 = new byte[4];
		 
		 public byte[] getData() {
				byte[] data = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					bos.write(count);
					bos.write(name1);
					bos.write(distance1);
					bos.write(name2);
					bos.write(distance2);
					data = bos.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			/**
			 * data must hold offset + 140 bytes.
			 */
			public void setData(byte[] data, int offset) {
				System.arraycopy(data, offset, count, 0, 4);
				System.arraycopy(data, offset + 4, name1, 0, 64);
				System.arraycopy(data, offset + 68, distance1, 0, 4);
				System.arraycopy(data, offset + 72, name2, 0, 64);
				System.arraycopy(data, offset + 136, distance2, 0, 4);
			}
			
			public void setCount(int count){
				System.arraycopy(CldSerializer.uintToBytes(count), 0, this.count, 0, 4);
			}
			
			public int getCount(){
				return (int)CldSerializer.bytesToUint(this.count);
			}
			
			/**
			 * A null name returns without touching the field, which keeps its earlier contents
			 * (zeros on a new object). Any other name gets the same UTF-16 little-endian encoding
			 * as setRoadName, cut to 64 bytes.
			 */
			public void setName1(String name1){
				if(name1 == null){
					return;
				}
				byte[] name1Bytes = null;
				try {
					name1Bytes = name1.getBytes("UnicodeLittleUnmarked");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(name1Bytes.length > 0) {
					// truncate to the fixed field size
					System.arraycopy(name1Bytes, 0, this.name1, 0, Math.min(name1Bytes.length, this.name1.length));
				} else {
					Arrays.fill(this.name1, (byte)0);
				}
			}
			
			public int getDistance1(){
				return (int)CldSerializer.bytesToUint(this.distance1);
			}
			
			public int getDistance2(){
				return (int)CldSerializer.bytesToUint(this.distance2);
			}
			
			public void setDistance1(int distance1){
				System.arraycopy(CldSerializer.uintToBytes(distance1), 0, this.distance1, 0, 4);
			}
			
			/**
			 * Works like setName1 for the second 64-byte name field.
			 */
			public void setName2(String name2){
				if(name2 == null){
					return;
				}
				byte[] name2Bytes = null;
				try {
					name2Bytes = name2.getBytes("UnicodeLittleUnmarked");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(name2Bytes.length > 0) {
					// truncate to the fixed field size
					System.arraycopy(name2Bytes, 0, this.name2, 0, Math.min(name2Bytes.length, this.name2.length));
				} else {
					Arrays.fill(this.name2, (byte)0);
				}
			}
			
			public void setDistance2(int distance2){
				System.arraycopy(CldSerializer.uintToBytes(distance2), 0, this.distance2, 0, 4);
			}
			
			/**
			 * Decodes with the same FF FE prefix as getRoadName; the 64 bytes give up to 32 code
			 * units.
			 */
			public String getName1(){
				String strName1 = null;
				byte addressHead[] = new byte[] { (byte) 0xFF, (byte) 0xFE };
	    		byte addressAll[] = new byte[this.name1.length + 2];
	    		System.arraycopy(addressHead, 0, addressAll, 0, 2);
	    		System.arraycopy(this.name1, 0, addressAll, 2, this.name1.length);
		        try {
		        	strName1 = new String(addressAll, "UNICODE").trim();
		        } catch (UnsupportedEncodingException e) {
		        	e.printStackTrace();
		        }
				return strName1;
			}
			
			public String getName2(){
				String strName1 = null;
				byte addressHead[] = new byte[] { (byte) 0xFF, (byte) 0xFE };
	    		byte addressAll[] = new byte[this.name2.length + 2];
	    		System.arraycopy(addressHead, 0, addressAll, 0, 2);
	    		System.arraycopy(this.name2, 0, addressAll, 2, this.name2.length);
		        try {
		        	strName1 = new String(addressAll, "UNICODE").trim();
		        } catch (UnsupportedEncodingException e) {
		        	e.printStackTrace();
		        }
				return strName1;
			}
	 }
	 
	 /**
	  * Describes a 4-byte record holding a single type value.
	  */
	 public static class KGuideType {
		 byte[] type = new byte[4];
		 
		 public byte[] getData() {
				byte[] data = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					bos.write(type);
					data = bos.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			public void setData(byte[] data, int offset) {
				System.arraycopy(data, offset, type, 0, 4);
			}
			
			public void setType(long type){
				System.arraycopy(CldSerializer.uintToBytes(type), 0, this.type, 0, 4);
			}
			
			public int getType(){
				return (int) CldSerializer.bytesToUint(this.type);
			}
	 }
}
