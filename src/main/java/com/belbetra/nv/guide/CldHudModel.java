/*
 * Groups the value objects that carry head-up display data between Android components: GPS values,
 * camera, guidance panel, SA entries, JV entries, lanes and voice prompt. Each nested class has
 * public fields and a no-argument constructor. Each also has a writeToParcel that emits the fields
 * in a fixed order and a Parcel constructor that reads them back in that same order. A CREATOR
 * lets the framework rebuild single instances and typed arrays. None of the classes share state or
 * hold logic beyond copying fields.
 */
package com.belbetra.nv.guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Serves only as a namespace; every nested class is static, so instances need no outer object.
 */
public class CldHudModel {
    /**
     *
     * GPS参数
     **/
    public static class HudGps implements Parcelable{
        public int x;
        public int y;
        public int z;
        public int speed;
        public int course;
        public int time;
        public int satalitenum;
        public int date;

        /**
         * Assigns only x, to the 0 it already holds; every other field also starts at 0.
         */
        public HudGps() {
            x = 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(z);
            dest.writeInt(speed);
            dest.writeInt(course);
            dest.writeInt(time);
            dest.writeInt(satalitenum);
            dest.writeInt(date);
        }

        public HudGps(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            z = in.readInt();
            speed = in.readInt();
            course = in.readInt();
            time = in.readInt();
            satalitenum = in.readInt();
            date = in.readInt();
        }

        /**
         * The framework finds this public static field by the name CREATOR when unparcelling;
         * newArray returns an array of nulls of the requested size.
         */
        public static final Creator<HudGps> CREATOR = new Creator<HudGps>() {
            @Override
            public HudGps createFromParcel(Parcel in) {
                return new HudGps(in);
            }

            @Override
            public HudGps[] newArray(int size) {
                return new HudGps[size];
            }
        };
    }
    /**
     *
     * 电子眼参数
     **/
    public  static class HudCamera implements Parcelable {              // 描述摄像头信息
        public  short  type;
        public  short  speed;
        public  int     distance;
        public  int     rangeSpeed;
        public  int     rangeDistance;
        public  HudCamera() {
            type = 0;
            speed = 0;
            distance = 0;
            rangeSpeed = 0;
            rangeDistance = 0;
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(speed);
            dest.writeInt(distance);
            dest.writeInt(rangeSpeed);
            dest.writeInt(rangeDistance);
        }
        
        public HudCamera(Parcel in){
            type = (short)in.readInt();
            speed = (short)in.readInt();
            distance = in.readInt();
            rangeSpeed = in.readInt();
            rangeDistance =in.readInt();
        }
        
        public static final Creator<HudCamera> CREATOR = new Creator<HudCamera>() {
            @Override
            public HudCamera createFromParcel(Parcel in) {
                return new HudCamera(in);
            }

            @Override
            public HudCamera[] newArray(int size) {
                return new HudCamera[size];
            }
        };
    }

    /**
     *
     * 导航引导面板信息
     * 距离、时间、当前道路名、车速、方向图标、角度、描述类型
     **/
    public static class HudGuide implements Parcelable{
        public int distance;
        public int remDistance;        // 到目的地距离(剩余距离)
        public int remTime;          // 剩余时间
        public String roadName;       // 当前道路名
        public int speed;
        public int time;
        public short direction;
        public short angle;
        public byte roadDescType;
        /**
         * Fixed 15-byte block that the reading constructor fills in place, so its length must
         * match what was written.
         */
        public byte[] reserver = new byte[15];
        public int roadType;        // 转向道路类型
        public HudGuide() {

        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(distance);
            out.writeInt(remDistance);
            out.writeInt(remTime);
            // writeString accepts null, so a roadName left unset by the empty constructor comes
            // back as null.
            out.writeString(roadName);
            out.writeInt(speed);
            out.writeInt(time);
            out.writeInt(direction);
            out.writeInt(angle);
            out.writeByte(roadDescType);
            // writeByteArray records the array length ahead of the bytes.
            out.writeByteArray(reserver);
            out.writeInt(roadType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public HudGuide(Parcel in) {
            distance = in.readInt();
            remDistance = in.readInt();
            remTime = in.readInt();
            roadName = in.readString();
            speed = in.readInt();
            time = in.readInt();
            direction = (short) in.readInt();
            angle = (short) in.readInt();
            roadDescType = in.readByte();
            // readByteArray copies into the existing 15-byte array and throws when the parcelled
            // length differs, so senders must keep reserver at 15 bytes.
            in.readByteArray(reserver);
            roadType = in.readInt();
        }

        public static final Creator<HudGuide> CREATOR = new Creator<HudGuide>() {
            @Override
            public HudGuide createFromParcel(Parcel in) {
                return new HudGuide(in);
            }

            @Override
            public HudGuide[] newArray(int size) {
                return new HudGuide[size];
            }
        };

    }

    // 描述SA信息
    public static class HudSA implements Parcelable{
        public int count;       // 距离最近的SA点个数
        public String sa1Name;   // 距离最近的SA点名称
        public int sa1Distance;  // 距离最近的SA点距离
        public String sa2Name;   // 距离第二近的SA点名称
        public int sa2Distance;  // 距离第二近的SA点距离

        public HudSA() {
            count = 0;
            sa1Distance = 0;
            sa2Distance = 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeString(sa1Name);
            dest.writeInt(sa1Distance);
            dest.writeString(sa2Name);
            dest.writeInt(sa2Distance);
        }

        @Override
        public int describeContents() {
            return 0;
        }
        
        public HudSA(Parcel in){
            count = in.readInt();
            sa1Name = in.readString();
            sa1Distance = in.readInt();
            sa2Name = in.readString();
            sa2Distance = in.readInt();
        }

        public static final Creator<HudSA> CREATOR = new Creator<HudSA>() {
            @Override
            public HudSA createFromParcel(Parcel in) {
                return new HudSA(in);
            }

            @Override
            public HudSA[] newArray(int size) {
                return new HudSA[size];
            }
        };
    }

    // 描述JV信息
    public static class HudJv implements Parcelable {
        public int id; //JV的id
        public int index;
        public int type; //JV类型

        public HudJv() {
            id = 0;
            index = 0;
            type = 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(index);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }
        
        public HudJv(Parcel in){
            id = in.readInt();
            index = in.readInt();
            type = in.readInt();
        }

        public static final Creator<HudJv> CREATOR = new Creator<HudJv>() {
            @Override
            public HudJv createFromParcel(Parcel in) {
                return new HudJv(in);
            }

            @Override
            public HudJv[] newArray(int size) {
                return new HudJv[size];
            }
        };
    }

    /** 车道信息 */
    public static class HudLane implements Parcelable {
        public int count; // 车道数量
        /**
         * Must stay 16 bytes long because the reading constructor fills this array in place. count
         * travels separately and is never checked against the array length.
         */
        public byte[] lane_list = new byte[16]; // 车道信息序列

        public HudLane() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeByteArray(lane_list);
        }

        public HudLane(Parcel in) {
            count = in.readInt();
            // Fails like HudGuide's reserver read if the parcelled array is not 16 bytes.
            in.readByteArray(lane_list);
        }

        public static final Creator<HudLane> CREATOR = new Creator<HudLane>() {
            @Override
            public HudLane createFromParcel(Parcel in) {
                return new HudLane(in);
            }

            @Override
            public HudLane[] newArray(int size) {
                return new HudLane[size];
            }
        };
    }
    public static class HudTTS implements Parcelable{
        /**
         * -1 is what a new instance holds before a type is assigned; one rebuilt from a parcel
         * takes the written value instead.
         */
        public int type = -1      ;  //语音类型
        public String voiceText ;    //语音的文字

        public HudTTS() {}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(voiceText);
        }
        
        public HudTTS(Parcel in){
            type = in.readInt();
            voiceText = in.readString();
        }

        public static final Creator<HudTTS> CREATOR = new Creator<HudTTS>() {
            @Override
            public HudTTS createFromParcel(Parcel in) {
                return new HudTTS(in);
            }

            @Override
            public HudTTS[] newArray(int size) {
                return new HudTTS[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
