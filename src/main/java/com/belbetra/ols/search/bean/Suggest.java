/*
 * Defines two protocol buffer message types, a suggest request (SuggestParam) and its result
 * (SuggestResult), each with an immutable message class, a mutable Builder and a read-only
 * OrBuilder interface that both implement. Incoming bytes go through a static PARSER into a
 * private stream-reading constructor, which fills the fields and presence bits and then freezes
 * lists and unknown fields. Outgoing data goes the other way: Builder setters record values and
 * presence bits, buildPartial copies them into a new message and remaps the bits, and writeTo
 * emits present fields in field-number order. Descriptors and reflection accessor tables live in
 * static fields of the outer class. The outer static block fills them, and getDescriptor and
 * internalGetFieldAccessorTable read them afterwards.
 */
package com.belbetra.ols.search.bean;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the two message types, their OrBuilder interfaces and the shared descriptor state; the
 * private constructor means it is never instantiated and is used only through its static members.
 */
public final class Suggest {
  private Suggest() {}
  /**
   * The body is empty, so the given registry is left unchanged; no extension fields are declared
   * in this file.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Immutable request message with nine fields. Presence of each scalar, string and the center
   * message is tracked in bitField0_, while the repeated bounds list has no bit and is "present"
   * when non-empty. Instances come only from Builder.buildPartial, the parsing constructor or the
   * static default instance.
   */
  public static final class SuggestParam extends
      GeneratedMessage implements SuggestParamOrBuilder {
    // Use SuggestParam.newBuilder() to construct.
    private SuggestParam(GeneratedMessage.Builder<?> builder) {
      // Called only from Builder.buildPartial, which assigns every field and bitField0_ right
      // after this returns, so until then the fields hold plain Java defaults.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static initializer to make the default instance; its fields are filled
     * afterwards by initFields rather than here.
     */
    private SuggestParam(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Shared empty instance. Builder.mergeFrom compares against it by identity to skip merging a
     * message that carries nothing.
     */
    private static final SuggestParam defaultInstance;
    public static SuggestParam getDefaultInstance() {
      return defaultInstance;
    }
    
    public SuggestParam getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Holds every field whose tag the parser did not recognise; writeTo appends them after the
     * known fields, so data from newer senders survives a parse-and-write round trip.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    private SuggestParam(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // initFields runs before any tag is read so that a field absent from the input keeps its
      // declared default; for example db reads back as "poi" when tag 10 never appears.
      initFields();
      // Local flag word recording only whether bounds_ has been replaced by a fresh ArrayList
      // during this parse. It is kept apart from bitField0_ because there bit 0x20 already means
      // center is present.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag packs the field number and wire type as (fieldNumber << 3) | wireType; readTag
          // returns 0 at end of input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tags that match no case are kept in unknownFields. parseUnknownField returns false
            // for an end-group tag, which also stops the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). The raw bytes are stored undecoded,
            // so invalid UTF-8 does not fail the parse and is only noticed when getDb decodes it.
            case 10: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              db_ = bs;
              break;
            }
            case 18: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000002;
              keyword_ = bs;
              break;
            }
            // Tag 24 is field 3 as a varint (3 << 3 | 0). readUInt32 returns a Java int, so a wire
            // value above 2147483647 is seen as negative by getAdcode.
            case 24: {
              bitField0_ |= 0x00000004;
              adcode_ = input.readUInt32();
              break;
            }
            case 34: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000008;
              userid_ = bs;
              break;
            }
            // Tag 40 is field 5 as a varint. The uint64 is stored in a long, so values of 2^63 and
            // above read back as negative numbers.
            case 40: {
              bitField0_ |= 0x00000010;
              searchId_ = input.readUInt64();
              break;
            }
            // Tag 50 is field 6. The list is allocated on the first element, replacing the shared
            // empty list from initFields, and each occurrence of the tag appends one GeoPoint in
            // input order.
            case 50: {
              if (!((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                bounds_ = new ArrayList<com.belbetra.ols.search.bean.Common.GeoPoint>();
                mutable_bitField0_ |= 0x00000020;
              }
              bounds_.add(input.readMessage(com.belbetra.ols.search.bean.Common.GeoPoint.PARSER, extensionRegistry));
              break;
            }
            // Tag 58 is field 7. If center was already read, the new occurrence is merged into the
            // earlier value through a builder instead of replacing it, so two center records in
            // the input combine field by field.
            case 58: {
              com.belbetra.ols.search.bean.Common.GeoPoint.Builder subBuilder = null;
              if (((bitField0_ & 0x00000020) == 0x00000020)) {
                subBuilder = center_.toBuilder();
              }
              center_ = input.readMessage(com.belbetra.ols.search.bean.Common.GeoPoint.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(center_);
                center_ = subBuilder.buildPartial();
              }
              // Bit 0x20 is set after the read so that the toBuilder branch above triggers only
              // for a second and later occurrence.
              bitField0_ |= 0x00000020;
              break;
            }
            case 66: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000040;
              city_ = bs;
              break;
            }
            case 74: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000080;
              app_ = bs;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // The finally block runs on failure too. It wraps bounds_ unmodifiable and builds the
        // unknown fields, so even an unfinished message handed out through the exception cannot
        // have its list changed.
        if (((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
          bounds_ = Collections.unmodifiableList(bounds_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor stored by the outer class's static block; it is available once the
     * class Suggest has been initialised.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestParam_descriptor;
    }
    
    /**
     * Reflection access through the base class uses this table. ensureFieldAccessorsInitialized
     * binds the property names listed in the static block to this class's and Builder's methods on
     * first use.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestParam_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.belbetra.ols.search.bean.Suggest.SuggestParam.class, com.belbetra.ols.search.bean.Suggest.SuggestParam.Builder.class);
    }
    
    /**
     * Every parseFrom and parseDelimitedFrom overload goes through this parser. parsePartialFrom
     * only runs the stream constructor; the AbstractParser entry points then reject a result whose
     * isInitialized is false.
     */
    public static Parser<SuggestParam> PARSER =
        new AbstractParser<SuggestParam>() {
      public SuggestParam parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new SuggestParam(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<SuggestParam> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits of the built message: 0x01 db, 0x02 keyword, 0x04 adcode, 0x08 userid, 0x10
     * searchId, 0x20 center, 0x40 city, 0x80 app. This layout differs from Builder's, and
     * buildPartial translates between them.
     */
    private int bitField0_;
    // optional string db = 1 [default = "poi"];
    public static final int DB_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the two getters below convert between the forms on
     * demand and keep the last converted form.
     */
    private Object db_;
    
    /**
     * True only when db came from input or was set on a builder. getDb still returns "poi" when
     * this is false, so callers needing to tell "absent" from "poi" must check here.
     */
    public boolean hasDb() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    
    /**
     * After parsing, db_ is a ByteString. The first call decodes it, and only when the bytes are
     * valid UTF-8 replaces the field with the String so later calls return it directly. Invalid
     * bytes are decoded again on every call, with replacement characters, and the original bytes
     * stay available through getDbBytes.
     */
    public String getDb() {
      Object ref = db_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          db_ = s;
        }
        return s;
      }
    }
    
    /**
     * Mirror of getDb: a String is encoded once and the field is switched to the ByteString, which
     * writeTo and getSerializedSize then reuse without encoding again.
     */
    public ByteString getDbBytes() {
      Object ref = db_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        db_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string keyword = 2;
    public static final int KEYWORD_FIELD_NUMBER = 2;
    private Object keyword_;
    
    public boolean hasKeyword() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    
    /**
     * Same lazy String/ByteString conversion as getDb, applied to keyword_.
     */
    public String getKeyword() {
      Object ref = keyword_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          keyword_ = s;
        }
        return s;
      }
    }
    
    public ByteString getKeywordBytes() {
      Object ref = keyword_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        keyword_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional uint32 adcode = 3;
    public static final int ADCODE_FIELD_NUMBER = 3;
    /**
     * Holds the uint32 bit pattern; Integer.toUnsignedLong(getAdcode()) recovers the unsigned
     * value when the high bit is set.
     */
    private int adcode_;
    
    public boolean hasAdcode() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    
    public int getAdcode() {
      return adcode_;
    }
    
    // optional string userid = 4;
    public static final int USERID_FIELD_NUMBER = 4;
    private Object userid_;
    
    public boolean hasUserid() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    
    /**
     * Same lazy decoding as getDb; a userid containing invalid UTF-8 is returned decoded but never
     * cached as a String.
     */
    public String getUserid() {
      Object ref = userid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          userid_ = s;
        }
        return s;
      }
    }
    
    public ByteString getUseridBytes() {
      Object ref = userid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        userid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional uint64 search_id = 5;
    public static final int SEARCH_ID_FIELD_NUMBER = 5;
    /**
     * Holds the uint64 bit pattern; Long.toUnsignedString(getSearchId()) prints values of 2^63 and
     * above correctly.
     */
    private long searchId_;
    
    public boolean hasSearchId() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    
    public long getSearchId() {
      return searchId_;
    }
    
    // repeated .com.belbetra.ols.search.bean.GeoPoint bounds = 6;
    public static final int BOUNDS_FIELD_NUMBER = 6;
    /**
     * Never null: it is the shared empty list from initFields, or a list made unmodifiable by the
     * parser's finally block or by Builder.buildPartial.
     */
    private List<com.belbetra.ols.search.bean.Common.GeoPoint> bounds_;
    
    /**
     * Returns the internal list itself, without copying; it is read-only, so callers cannot change
     * the message through it.
     */
    public List<com.belbetra.ols.search.bean.Common.GeoPoint> getBoundsList() {
      return bounds_;
    }
    
    /**
     * The same list typed as OrBuilder views; each GeoPoint serves as its own OrBuilder.
     */
    public List<? extends com.belbetra.ols.search.bean.Common.GeoPointOrBuilder> 
        getBoundsOrBuilderList() {
      return bounds_;
    }
    
    public int getBoundsCount() {
      return bounds_.size();
    }
    
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getBoundsCount() - 1.
     */
    public com.belbetra.ols.search.bean.Common.GeoPoint getBounds(int index) {
      return bounds_.get(index);
    }
    
    public com.belbetra.ols.search.bean.Common.GeoPointOrBuilder getBoundsOrBuilder(
        int index) {
      return bounds_.get(index);
    }
    
    // optional .com.belbetra.ols.search.bean.GeoPoint center = 7;
    public static final int CENTER_FIELD_NUMBER = 7;
    /**
     * Never null: it holds the GeoPoint default instance when absent, so getCenter returns an
     * empty point and hasCenter is the only way to tell absence.
     */
    private com.belbetra.ols.search.bean.Common.GeoPoint center_;
    
    public boolean hasCenter() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    
    public com.belbetra.ols.search.bean.Common.GeoPoint getCenter() {
      return center_;
    }
    
    public com.belbetra.ols.search.bean.Common.GeoPointOrBuilder getCenterOrBuilder() {
      return center_;
    }
    
    // optional string city = 8;
    public static final int CITY_FIELD_NUMBER = 8;
    private Object city_;
    
    public boolean hasCity() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    
    /**
     * Same lazy String/ByteString conversion as getDb, applied to city_.
     */
    public String getCity() {
      Object ref = city_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          city_ = s;
        }
        return s;
      }
    }
    
    public ByteString getCityBytes() {
      Object ref = city_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        city_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string app = 9;
    public static final int APP_FIELD_NUMBER = 9;
    private Object app_;
    
    public boolean hasApp() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    
    /**
     * Same lazy String/ByteString conversion as getDb, applied to app_.
     */
    public String getApp() {
      Object ref = app_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          app_ = s;
        }
        return s;
      }
    }
    
    public ByteString getAppBytes() {
      Object ref = app_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        app_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    /**
     * Sets every field to its declared default without touching bitField0_. Both the parsing
     * constructor and the static block rely on it, which is why an unset db still reads "poi".
     */
    private void initFields() {
      db_ = "poi";
      keyword_ = "";
      adcode_ = 0;
      userid_ = "";
      searchId_ = 0L;
      bounds_ = Collections.emptyList();
      center_ = com.belbetra.ols.search.bean.Common.GeoPoint.getDefaultInstance();
      city_ = "";
      app_ = "";
    }
    /**
     * Cache for isInitialized: -1 not yet computed, 0 false, 1 true. The cache holds because the
     * fields of a built message do not change afterwards.
     */
    private byte memoizedIsInitialized = -1;
    
    /**
     * No field of this message is itself required, so the answer depends only on the nested
     * GeoPoints. Every bounds element is checked, and center only when present, with the first
     * failure cached as 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;
      
      for (int i = 0; i < getBoundsCount(); i++) {
        if (!getBounds(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCenter()) {
        if (!getCenter().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Fields are written in field-number order and unknown fields last. Each bounds element
     * becomes its own tag-6 record, and an empty list writes nothing. getSerializedSize is called
     * first so the size is computed and cached before output starts.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      // getDbBytes may switch db_ to its ByteString form here, which is invisible to callers
      // because getDb converts back.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getDbBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getKeywordBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, adcode_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getUseridBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt64(5, searchId_);
      }
      for (int i = 0; i < bounds_.size(); i++) {
        output.writeMessage(6, bounds_.get(i));
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeMessage(7, center_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(8, getCityBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(9, getAppBytes());
      }
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means the size has not been computed yet; any other value is reused as is, since a built
     * message does not change.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag, length and payload bytes of each present field. For example, with only db set to
     * "poi" the size is 1 tag byte + 1 length byte + 3 bytes = 5; adding searchId 300 adds 1 tag
     * byte and a 2-byte varint, giving 8.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getDbBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getKeywordBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeUInt32Size(3, adcode_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, getUseridBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeUInt64Size(5, searchId_);
      }
      for (int i = 0; i < bounds_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(6, bounds_.get(i));
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeMessageSize(7, center_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeBytesSize(8, getCityBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeBytesSize(9, getAppBytes());
      }
      // Unknown fields count toward the total, matching what writeTo emits after the known fields.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization is handed to the GeneratedMessage base class, which supplies the object
     * actually written to the stream.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * All parseFrom overloads delegate to PARSER and throw InvalidProtocolBufferException on
     * malformed bytes or when a nested GeoPoint is reported uninitialized.
     */
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Reads a varint length prefix before the message, so several messages can follow one another
     * in one stream; at a clean end of stream it returns null instead of a message.
     */
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestParam parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Starts an empty Builder with every field at its default and no presence bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields set in the prototype, through Builder.mergeFrom; fields not set in
     * the prototype stay at their defaults.
     */
    public static Builder newBuilder(com.belbetra.ols.search.bean.Suggest.SuggestParam prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Used by the base class when this message sits inside another builder, so edits made through
     * the returned Builder are reported to the parent.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.belbetra.ols.search.bean.SuggestParam}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements com.belbetra.ols.search.bean.Suggest.SuggestParamOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestParam_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestParam_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.belbetra.ols.search.bean.Suggest.SuggestParam.class, com.belbetra.ols.search.bean.Suggest.SuggestParam.Builder.class);
      }
      
      // Construct using com.belbetra.ols.search.bean.Suggest.SuggestParam.newBuilder()
      private Builder() {
        // When the base-class flag alwaysUseFieldBuilders is set, the nested field builders for
        // bounds and center are created at once; otherwise they appear only on the first call that
        // needs them.
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.belbetra.ols.search.bean.Suggest.SuggestParam.alwaysUseFieldBuilders) {
          getBoundsFieldBuilder();
          getCenterFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets every field to its default and clears its bit. An existing bounds or center field
       * builder is cleared in place instead of replaced, so builders handed out earlier stay
       * attached.
       */
      public Builder clear() {
        super.clear();
        db_ = "poi";
        bitField0_ = (bitField0_ & ~0x00000001);
        keyword_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        adcode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        userid_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        searchId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        // Bit 0x20 means "bounds_ is a private ArrayList" here and is cleared only on the
        // plain-list path, since a RepeatedFieldBuilder tracks its own list.
        if (boundsBuilder_ == null) {
          bounds_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000020);
        } else {
          boundsBuilder_.clear();
        }
        if (centerBuilder_ == null) {
          center_ = com.belbetra.ols.search.bean.Common.GeoPoint.getDefaultInstance();
        } else {
          centerBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        city_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        app_ = "";
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }
      
      /**
       * Builds a snapshot with buildPartial and merges it into a fresh Builder, so the clone
       * shares no nested builders with the original.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestParam_descriptor;
      }
      
      public com.belbetra.ols.search.bean.Suggest.SuggestParam getDefaultInstanceForType() {
        return com.belbetra.ols.search.bean.Suggest.SuggestParam.getDefaultInstance();
      }
      
      /**
       * Throws when a bounds element or a present center reports itself uninitialized;
       * buildPartial skips that check.
       */
      public com.belbetra.ols.search.bean.Suggest.SuggestParam build() {
        com.belbetra.ols.search.bean.Suggest.SuggestParam result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies every value into a new message and translates the presence bits. Builder bits 0x01
       * to 0x10 keep their positions, while 0x40 center, 0x80 city and 0x100 app move down to
       * 0x20, 0x40 and 0x80. For example, db, center and app set gives builder bits 0x141 and
       * message bits 0xA1.
       */
      public com.belbetra.ols.search.bean.Suggest.SuggestParam buildPartial() {
        com.belbetra.ols.search.bean.Suggest.SuggestParam result = new com.belbetra.ols.search.bean.Suggest.SuggestParam(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Values are copied whether or not their bit is set, so an unset field carries its
        // default, such as "poi" for db, into the message.
        result.db_ = db_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.keyword_ = keyword_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.adcode_ = adcode_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.userid_ = userid_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.searchId_ = searchId_;
        // A privately owned list is wrapped unmodifiable and the builder gives up its mutable bit.
        // A later change in this builder then copies the list through ensureBoundsIsMutable
        // instead of altering the message just built.
        if (boundsBuilder_ == null) {
          if (((bitField0_ & 0x00000020) == 0x00000020)) {
            bounds_ = Collections.unmodifiableList(bounds_);
            bitField0_ = (bitField0_ & ~0x00000020);
          }
          result.bounds_ = bounds_;
        } else {
          result.bounds_ = boundsBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000020;
        }
        if (centerBuilder_ == null) {
          result.center_ = center_;
        } else {
          result.center_ = centerBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000040;
        }
        result.city_ = city_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000080;
        }
        result.app_ = app_;
        result.bitField0_ = to_bitField0_;
        // Lets the base class record that the current state has been built, so later edits notify
        // a parent builder again.
        onBuilt();
        return result;
      }
      
      /**
       * Takes the typed fast path for a SuggestParam; any other message is merged field by field
       * by the base class through descriptors.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof com.belbetra.ols.search.bean.Suggest.SuggestParam) {
          return mergeFrom((com.belbetra.ols.search.bean.Suggest.SuggestParam)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Only fields set in other overwrite this builder. Strings are taken in whatever form they
       * hold, String or ByteString, without conversion. center is merged rather than replaced,
       * bounds elements are appended and unknown fields are merged. Merging the default instance
       * returns at once.
       */
      public Builder mergeFrom(com.belbetra.ols.search.bean.Suggest.SuggestParam other) {
        if (other == com.belbetra.ols.search.bean.Suggest.SuggestParam.getDefaultInstance()) return this;
        if (other.hasDb()) {
          bitField0_ |= 0x00000001;
          db_ = other.db_;
          onChanged();
        }
        if (other.hasKeyword()) {
          bitField0_ |= 0x00000002;
          keyword_ = other.keyword_;
          onChanged();
        }
        if (other.hasAdcode()) {
          setAdcode(other.getAdcode());
        }
        if (other.hasUserid()) {
          bitField0_ |= 0x00000008;
          userid_ = other.userid_;
          onChanged();
        }
        if (other.hasSearchId()) {
          setSearchId(other.getSearchId());
        }
        // When this list is empty, other's list is shared instead of copied, and the mutable bit
        // is cleared so the next edit copies it. For example, merging [A, B] into an empty builder
        // shares the list, and a later addBounds(C) creates a new [A, B, C] while other's list is
        // left as it was.
        if (boundsBuilder_ == null) {
          if (!other.bounds_.isEmpty()) {
            if (bounds_.isEmpty()) {
              bounds_ = other.bounds_;
              bitField0_ = (bitField0_ & ~0x00000020);
            } else {
              ensureBoundsIsMutable();
              bounds_.addAll(other.bounds_);
            }
            onChanged();
          }
        } else {
          // With a field builder in use: if it is empty, it is disposed and other's list is
          // adopted directly, and a field builder is recreated only when alwaysUseFieldBuilders is
          // set; otherwise the elements are appended through it.
          if (!other.bounds_.isEmpty()) {
            if (boundsBuilder_.isEmpty()) {
              boundsBuilder_.dispose();
              boundsBuilder_ = null;
              bounds_ = other.bounds_;
              bitField0_ = (bitField0_ & ~0x00000020);
              boundsBuilder_ = 
                com.belbetra.ols.search.bean.Suggest.SuggestParam.alwaysUseFieldBuilders ?
                   getBoundsFieldBuilder() : null;
            } else {
              boundsBuilder_.addAllMessages(other.bounds_);
            }
          }
        }
        if (other.hasCenter()) {
          mergeCenter(other.getCenter());
        }
        if (other.hasCity()) {
          bitField0_ |= 0x00000080;
          city_ = other.city_;
          onChanged();
        }
        if (other.hasApp()) {
          bitField0_ |= 0x00000100;
          app_ = other.app_;
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Same rule as the message's isInitialized but not cached, because a builder's contents keep
       * changing.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getBoundsCount(); i++) {
          if (!getBounds(i).isInitialized()) {
            
            return false;
          }
        }
        if (hasCenter()) {
          if (!getCenter().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Parses a whole message first and then merges it. If parsing fails, the partially parsed
       * message from the exception is still merged in the finally block before the exception
       * propagates, so fields read before the error stay in the builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        com.belbetra.ols.search.bean.Suggest.SuggestParam parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (com.belbetra.ols.search.bean.Suggest.SuggestParam) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits: 0x01 db, 0x02 keyword, 0x04 adcode, 0x08 userid, 0x10 searchId,
       * 0x20 "bounds_ is a private mutable ArrayList", 0x40 center, 0x80 city, 0x100 app. The
       * extra bounds bit is why center, city and app sit one position higher than in the message.
       */
      private int bitField0_;
      
      // optional string db = 1 [default = "poi"];
      private Object db_ = "poi";
      
      public boolean hasDb() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      
      /**
       * Same lazy conversion as the message's getDb, caching the String only when the bytes are
       * valid UTF-8.
       */
      public String getDb() {
        Object ref = db_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          if (((ByteString) ref).isValidUtf8()) {
            db_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString getDbBytes() {
        Object ref = db_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          db_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      /**
       * Rejects null with NullPointerException. The bit is set even when the value equals the
       * default, so an explicit "poi" is still written by writeTo.
       */
      public Builder setDb(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        db_ = value;
        onChanged();
        return this;
      }
      
      /**
       * Restores "poi", taken from the default instance, and clears the bit so hasDb becomes false
       * again.
       */
      public Builder clearDb() {
        bitField0_ = (bitField0_ & ~0x00000001);
        db_ = getDefaultInstance().getDb();
        onChanged();
        return this;
      }
      
      /**
       * Stores the bytes without any UTF-8 check; invalid bytes are accepted here and only show up
       * when getDb decodes them.
       */
      public Builder setDbBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        db_ = value;
        onChanged();
        return this;
      }
      
      // optional string keyword = 2;
      private Object keyword_ = "";
      
      public boolean hasKeyword() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      
      public String getKeyword() {
        Object ref = keyword_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          if (((ByteString) ref).isValidUtf8()) {
            keyword_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString getKeywordBytes() {
        Object ref = keyword_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          keyword_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      /**
       * Same null rule and presence behaviour as setDb; an explicit empty string still counts as
       * present.
       */
      public Builder setKeyword(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        keyword_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearKeyword() {
        bitField0_ = (bitField0_ & ~0x00000002);
        keyword_ = getDefaultInstance().getKeyword();
        onChanged();
        return this;
      }
      
      public Builder setKeywordBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        keyword_ = value;
        onChanged();
        return this;
      }
      
      // optional uint32 adcode = 3;
      private int adcode_;
      
      public boolean hasAdcode() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      
      public int getAdcode() {
        return adcode_;
      }
      
      /**
       * Any int is accepted; a negative value stands for a uint32 above 2147483647 and is written
       * as that unsigned varint.
       */
      public Builder setAdcode(int value) {
        bitField0_ |= 0x00000004;
        adcode_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearAdcode() {
        bitField0_ = (bitField0_ & ~0x00000004);
        adcode_ = 0;
        onChanged();
        return this;
      }
      
      // optional string userid = 4;
      private Object userid_ = "";
      
      public boolean hasUserid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      
      public String getUserid() {
        Object ref = userid_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          if (((ByteString) ref).isValidUtf8()) {
            userid_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString getUseridBytes() {
        Object ref = userid_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          userid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      /**
       * Same null rule as setDb; the value is stored as given and encoded to UTF-8 only when bytes
       * are needed.
       */
      public Builder setUserid(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        userid_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearUserid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        userid_ = getDefaultInstance().getUserid();
        onChanged();
        return this;
      }
      
      public Builder setUseridBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        userid_ = value;
        onChanged();
        return this;
      }
      
      // optional uint64 search_id = 5;
      private long searchId_;
      
      public boolean hasSearchId() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      
      public long getSearchId() {
        return searchId_;
      }
      
      /**
       * Any long is accepted; negative values are written as the corresponding unsigned 64-bit
       * varint, taking ten bytes.
       */
      public Builder setSearchId(long value) {
        bitField0_ |= 0x00000010;
        searchId_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearSearchId() {
        bitField0_ = (bitField0_ & ~0x00000010);
        searchId_ = 0L;
        onChanged();
        return this;
      }
      
      // repeated .com.belbetra.ols.search.bean.GeoPoint bounds = 6;
      private List<com.belbetra.ols.search.bean.Common.GeoPoint> bounds_ =
        Collections.emptyList();
      
      /**
       * Copy-on-write: the shared or read-only list is copied into a new ArrayList once, and bit
       * 0x20 then marks it as owned so later edits change it in place.
       */
      private void ensureBoundsIsMutable() {
        if (!((bitField0_ & 0x00000020) == 0x00000020)) {
          bounds_ = new ArrayList<com.belbetra.ols.search.bean.Common.GeoPoint>(bounds_);
          bitField0_ |= 0x00000020;
        }
      }
      
      /**
       * Stays null until a nested-builder method or alwaysUseFieldBuilders creates it. From then
       * on bounds_ is null and every list operation goes through this object.
       */
      private RepeatedFieldBuilder<
          com.belbetra.ols.search.bean.Common.GeoPoint, com.belbetra.ols.search.bean.Common.GeoPoint.Builder, com.belbetra.ols.search.bean.Common.GeoPointOrBuilder> boundsBuilder_;
      
      /**
       * Returns a read-only view; changes must go through the set, add and remove methods so
       * copy-on-write and change notification happen.
       */
      public List<com.belbetra.ols.search.bean.Common.GeoPoint> getBoundsList() {
        if (boundsBuilder_ == null) {
          return Collections.unmodifiableList(bounds_);
        } else {
          return boundsBuilder_.getMessageList();
        }
      }
      
      public int getBoundsCount() {
        if (boundsBuilder_ == null) {
          return bounds_.size();
        } else {
          return boundsBuilder_.getCount();
        }
      }
      
      public com.belbetra.ols.search.bean.Common.GeoPoint getBounds(int index) {
        if (boundsBuilder_ == null) {
          return bounds_.get(index);
        } else {
          return boundsBuilder_.getMessage(index);
        }
      }
      
      /**
       * index must be within the current size. On the plain-list path null is rejected before the
       * list is copied for writing.
       */
      public Builder setBounds(
          int index, com.belbetra.ols.search.bean.Common.GeoPoint value) {
        if (boundsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBoundsIsMutable();
          bounds_.set(index, value);
          onChanged();
        } else {
          boundsBuilder_.setMessage(index, value);
        }
        return this;
      }
      
      /**
       * The given builder is built right away, so later changes to it do not reach this list;
       * build throws if that GeoPoint is uninitialized.
       */
      public Builder setBounds(
          int index, com.belbetra.ols.search.bean.Common.GeoPoint.Builder builderForValue) {
        if (boundsBuilder_ == null) {
          ensureBoundsIsMutable();
          bounds_.set(index, builderForValue.build());
          onChanged();
        } else {
          boundsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      
      /**
       * Appends at the end; on the plain-list path null is rejected with NullPointerException
       * before the list is touched.
       */
      public Builder addBounds(com.belbetra.ols.search.bean.Common.GeoPoint value) {
        if (boundsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBoundsIsMutable();
          bounds_.add(value);
          onChanged();
        } else {
          boundsBuilder_.addMessage(value);
        }
        return this;
      }
      
      public Builder addBounds(
          int index, com.belbetra.ols.search.bean.Common.GeoPoint value) {
        if (boundsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBoundsIsMutable();
          bounds_.add(index, value);
          onChanged();
        } else {
          boundsBuilder_.addMessage(index, value);
        }
        return this;
      }
      
      public Builder addBounds(
          com.belbetra.ols.search.bean.Common.GeoPoint.Builder builderForValue) {
        if (boundsBuilder_ == null) {
          ensureBoundsIsMutable();
          bounds_.add(builderForValue.build());
          onChanged();
        } else {
          boundsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      
      public Builder addBounds(
          int index, com.belbetra.ols.search.bean.Common.GeoPoint.Builder builderForValue) {
        if (boundsBuilder_ == null) {
          ensureBoundsIsMutable();
          bounds_.add(index, builderForValue.build());
          onChanged();
        } else {
          boundsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      
      /**
       * Appends the elements in iteration order after making the list privately owned.
       */
      public Builder addAllBounds(
          Iterable<? extends com.belbetra.ols.search.bean.Common.GeoPoint> values) {
        if (boundsBuilder_ == null) {
          ensureBoundsIsMutable();
          AbstractMessageLite.Builder.addAll(values, bounds_);
          onChanged();
        } else {
          boundsBuilder_.addAllMessages(values);
        }
        return this;
      }
      
      /**
       * Drops the list in favour of the shared empty list and clears the ownership bit, so the
       * next add allocates a fresh ArrayList.
       */
      public Builder clearBounds() {
        if (boundsBuilder_ == null) {
          bounds_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000020);
          onChanged();
        } else {
          boundsBuilder_.clear();
        }
        return this;
      }
      
      /**
       * Later elements shift down by one; an index out of range throws IndexOutOfBoundsException.
       */
      public Builder removeBounds(int index) {
        if (boundsBuilder_ == null) {
          ensureBoundsIsMutable();
          bounds_.remove(index);
          onChanged();
        } else {
          boundsBuilder_.remove(index);
        }
        return this;
      }
      
      /**
       * Switches this builder to field-builder mode for bounds. Edits through the returned builder
       * show up in the next buildPartial.
       */
      public com.belbetra.ols.search.bean.Common.GeoPoint.Builder getBoundsBuilder(
          int index) {
        return getBoundsFieldBuilder().getBuilder(index);
      }
      
      public com.belbetra.ols.search.bean.Common.GeoPointOrBuilder getBoundsOrBuilder(
          int index) {
        if (boundsBuilder_ == null) {
          return bounds_.get(index);  } else {
          return boundsBuilder_.getMessageOrBuilder(index);
        }
      }
      
      public List<? extends com.belbetra.ols.search.bean.Common.GeoPointOrBuilder> 
           getBoundsOrBuilderList() {
        if (boundsBuilder_ != null) {
          return boundsBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(bounds_);
        }
      }
      
      /**
       * Appends an empty GeoPoint and returns its builder for filling in place.
       */
      public com.belbetra.ols.search.bean.Common.GeoPoint.Builder addBoundsBuilder() {
        return getBoundsFieldBuilder().addBuilder(
            com.belbetra.ols.search.bean.Common.GeoPoint.getDefaultInstance());
      }
      
      public com.belbetra.ols.search.bean.Common.GeoPoint.Builder addBoundsBuilder(
          int index) {
        return getBoundsFieldBuilder().addBuilder(
            index, com.belbetra.ols.search.bean.Common.GeoPoint.getDefaultInstance());
      }
      
      public List<com.belbetra.ols.search.bean.Common.GeoPoint.Builder> 
           getBoundsBuilderList() {
        return getBoundsFieldBuilder().getBuilderList();
      }
      
      /**
       * Hands the current list, and whether this builder owns it (bit 0x20), to the new
       * RepeatedFieldBuilder, then nulls bounds_ so nothing reads the old list. The builder stays
       * in this mode unless mergeFrom finds it empty and adopts another list.
       */
      private RepeatedFieldBuilder<
          com.belbetra.ols.search.bean.Common.GeoPoint, com.belbetra.ols.search.bean.Common.GeoPoint.Builder, com.belbetra.ols.search.bean.Common.GeoPointOrBuilder> 
          getBoundsFieldBuilder() {
        if (boundsBuilder_ == null) {
          boundsBuilder_ = new RepeatedFieldBuilder<
              com.belbetra.ols.search.bean.Common.GeoPoint, com.belbetra.ols.search.bean.Common.GeoPoint.Builder, com.belbetra.ols.search.bean.Common.GeoPointOrBuilder>(
                  bounds_,
                  ((bitField0_ & 0x00000020) == 0x00000020),
                  getParentForChildren(),
                  isClean());
          bounds_ = null;
        }
        return boundsBuilder_;
      }
      
      // optional .com.belbetra.ols.search.bean.GeoPoint center = 7;
      private com.belbetra.ols.search.bean.Common.GeoPoint center_ = com.belbetra.ols.search.bean.Common.GeoPoint.getDefaultInstance();
      /**
       * Once created, it holds center and center_ is null, so getCenter and getCenterOrBuilder
       * read through it.
       */
      private SingleFieldBuilder<
          com.belbetra.ols.search.bean.Common.GeoPoint, com.belbetra.ols.search.bean.Common.GeoPoint.Builder, com.belbetra.ols.search.bean.Common.GeoPointOrBuilder> centerBuilder_;
      
      public boolean hasCenter() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      
      public com.belbetra.ols.search.bean.Common.GeoPoint getCenter() {
        if (centerBuilder_ == null) {
          return center_;
        } else {
          return centerBuilder_.getMessage();
        }
      }
      
      /**
       * Sets bit 0x40 on both paths; on the plain path null is rejected before the field changes.
       */
      public Builder setCenter(com.belbetra.ols.search.bean.Common.GeoPoint value) {
        if (centerBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          center_ = value;
          onChanged();
        } else {
          centerBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      
      public Builder setCenter(
          com.belbetra.ols.search.bean.Common.GeoPoint.Builder builderForValue) {
        if (centerBuilder_ == null) {
          center_ = builderForValue.build();
          onChanged();
        } else {
          centerBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      
      /**
       * If a non-default center is already set, value is merged into it field by field, so fields
       * set only in the existing center survive. Otherwise value simply replaces it. Either way
       * center becomes present.
       */
      public Builder mergeCenter(com.belbetra.ols.search.bean.Common.GeoPoint value) {
        if (centerBuilder_ == null) {
          if (((bitField0_ & 0x00000040) == 0x00000040) &&
              center_ != com.belbetra.ols.search.bean.Common.GeoPoint.getDefaultInstance()) {
            center_ =
              com.belbetra.ols.search.bean.Common.GeoPoint.newBuilder(center_).mergeFrom(value).buildPartial();
          } else {
            center_ = value;
          }
          onChanged();
        } else {
          centerBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      
      /**
       * Returns center to the empty GeoPoint and clears bit 0x40, so nothing is written for field
       * 7.
       */
      public Builder clearCenter() {
        if (centerBuilder_ == null) {
          center_ = com.belbetra.ols.search.bean.Common.GeoPoint.getDefaultInstance();
          onChanged();
        } else {
          centerBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }
      
      /**
       * Marks center present before any edit, so even an untouched returned builder makes writeTo
       * emit an empty center message.
       */
      public com.belbetra.ols.search.bean.Common.GeoPoint.Builder getCenterBuilder() {
        bitField0_ |= 0x00000040;
        onChanged();
        return getCenterFieldBuilder().getBuilder();
      }
      
      public com.belbetra.ols.search.bean.Common.GeoPointOrBuilder getCenterOrBuilder() {
        if (centerBuilder_ != null) {
          return centerBuilder_.getMessageOrBuilder();
        } else {
          return center_;
        }
      }
      
      /**
       * Seeds the SingleFieldBuilder with the current center, the default instance when none is
       * set, then nulls center_ so only the field builder holds the value.
       */
      private SingleFieldBuilder<
          com.belbetra.ols.search.bean.Common.GeoPoint, com.belbetra.ols.search.bean.Common.GeoPoint.Builder, com.belbetra.ols.search.bean.Common.GeoPointOrBuilder> 
          getCenterFieldBuilder() {
        if (centerBuilder_ == null) {
          centerBuilder_ = new SingleFieldBuilder<
              com.belbetra.ols.search.bean.Common.GeoPoint, com.belbetra.ols.search.bean.Common.GeoPoint.Builder, com.belbetra.ols.search.bean.Common.GeoPointOrBuilder>(
                  getCenter(),
                  getParentForChildren(),
                  isClean());
          center_ = null;
        }
        return centerBuilder_;
      }
      
      // optional string city = 8;
      private Object city_ = "";
      
      public boolean hasCity() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      
      public String getCity() {
        Object ref = city_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          if (((ByteString) ref).isValidUtf8()) {
            city_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString getCityBytes() {
        Object ref = city_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          city_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      /**
       * Sets bit 0x80, which buildPartial moves to 0x40 in the message.
       */
      public Builder setCity(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        city_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearCity() {
        bitField0_ = (bitField0_ & ~0x00000080);
        city_ = getDefaultInstance().getCity();
        onChanged();
        return this;
      }
      
      public Builder setCityBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        city_ = value;
        onChanged();
        return this;
      }
      
      // optional string app = 9;
      private Object app_ = "";
      
      /**
       * App presence uses bit 0x100 here and becomes 0x80 in the built message.
       */
      public boolean hasApp() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      
      public String getApp() {
        Object ref = app_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          if (((ByteString) ref).isValidUtf8()) {
            app_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString getAppBytes() {
        Object ref = app_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          app_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setApp(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        app_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearApp() {
        bitField0_ = (bitField0_ & ~0x00000100);
        app_ = getDefaultInstance().getApp();
        onChanged();
        return this;
      }
      
      public Builder setAppBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        app_ = value;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:com.belbetra.ols.search.bean.SuggestParam)
    }
    
    static {
      // Creates the shared default instance and fills its defaults; it runs once, when
      // SuggestParam is initialised.
      defaultInstance = new SuggestParam(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.belbetra.ols.search.bean.SuggestParam)
  }
  
  /**
   * Implemented by both SuggestParam and its Builder, so code that only reads a request can accept
   * either.
   */
  public interface SuggestParamOrBuilder
      extends MessageOrBuilder {
    
    // optional string db = 1 [default = "poi"];
    boolean hasDb();
    String getDb();
    ByteString
        getDbBytes();
    
    // optional string keyword = 2;
    boolean hasKeyword();
    String getKeyword();
    ByteString
        getKeywordBytes();
    
    // optional uint32 adcode = 3;
    boolean hasAdcode();
    int getAdcode();
    
    // optional string userid = 4;
    boolean hasUserid();
    String getUserid();
    ByteString
        getUseridBytes();
    
    // optional uint64 search_id = 5;
    boolean hasSearchId();
    long getSearchId();
    
    // repeated .com.belbetra.ols.search.bean.GeoPoint bounds = 6;
    List<com.belbetra.ols.search.bean.Common.GeoPoint> 
        getBoundsList();
    com.belbetra.ols.search.bean.Common.GeoPoint getBounds(int index);
    int getBoundsCount();
    List<? extends com.belbetra.ols.search.bean.Common.GeoPointOrBuilder> 
        getBoundsOrBuilderList();
    com.belbetra.ols.search.bean.Common.GeoPointOrBuilder getBoundsOrBuilder(
        int index);
    
    // optional .com.belbetra.ols.search.bean.GeoPoint center = 7;
    boolean hasCenter();
    com.belbetra.ols.search.bean.Common.GeoPoint getCenter();
    com.belbetra.ols.search.bean.Common.GeoPointOrBuilder getCenterOrBuilder();
    
    // optional string city = 8;
    boolean hasCity();
    String getCity();
    ByteString
        getCityBytes();
    
    // optional string app = 9;
    boolean hasApp();
    String getApp();
    ByteString
        getAppBytes();
  }
  /**
   * Immutable result message holding a status, a list of PoiSpec entries and an adcode. Message
   * bits are 0x01 status and 0x02 adcode; the Builder uses 0x01 status, 0x02 pois ownership and
   * 0x04 adcode.
   */
  public static final class SuggestResult extends
      GeneratedMessage implements SuggestResultOrBuilder {
    // Use SuggestResult.newBuilder() to construct.
    private SuggestResult(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private SuggestResult(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    private static final SuggestResult defaultInstance;
    public static SuggestResult getDefaultInstance() {
      return defaultInstance;
    }
    
    public SuggestResult getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    private SuggestResult(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1. A repeated status record is merged into the earlier one instead
            // of replacing it, as for center in SuggestParam.
            case 10: {
              com.belbetra.ols.search.bean.Common.ErrorCode.Builder subBuilder = null;
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = status_.toBuilder();
              }
              status_ = input.readMessage(com.belbetra.ols.search.bean.Common.ErrorCode.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(status_);
                status_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            // Tag 18 is field 2; the list is allocated on the first PoiSpec, and each record
            // appends one element in input order.
            case 18: {
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                pois_ = new ArrayList<com.belbetra.ols.search.bean.Spec.PoiSpec>();
                mutable_bitField0_ |= 0x00000002;
              }
              pois_.add(input.readMessage(com.belbetra.ols.search.bean.Spec.PoiSpec.PARSER, extensionRegistry));
              break;
            }
            // Tag 24 is field 3 as a varint; presence is bit 0x02 in this message, since pois
            // takes no presence bit.
            case 24: {
              bitField0_ |= 0x00000002;
              adcode_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // The finally block also runs on parse failure, so a partial result's pois list is already
        // read-only.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          pois_ = Collections.unmodifiableList(pois_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestResult_descriptor;
    }
    
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestResult_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.belbetra.ols.search.bean.Suggest.SuggestResult.class, com.belbetra.ols.search.bean.Suggest.SuggestResult.Builder.class);
    }
    
    public static Parser<SuggestResult> PARSER =
        new AbstractParser<SuggestResult>() {
      public SuggestResult parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new SuggestResult(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<SuggestResult> getParserForType() {
      return PARSER;
    }
    
    private int bitField0_;
    // optional .com.belbetra.ols.search.bean.ErrorCode status = 1;
    public static final int STATUS_FIELD_NUMBER = 1;
    /**
     * Never null: it holds the ErrorCode default instance when absent, so use hasStatus to tell an
     * absent status from an empty one.
     */
    private com.belbetra.ols.search.bean.Common.ErrorCode status_;
    
    public boolean hasStatus() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    
    public com.belbetra.ols.search.bean.Common.ErrorCode getStatus() {
      return status_;
    }
    
    public com.belbetra.ols.search.bean.Common.ErrorCodeOrBuilder getStatusOrBuilder() {
      return status_;
    }
    
    // repeated .com.belbetra.ols.search.bean.PoiSpec pois = 2;
    public static final int POIS_FIELD_NUMBER = 2;
    /**
     * The shared empty list, or an unmodifiable list after parsing or buildPartial; the getters
     * return it directly without copying.
     */
    private List<com.belbetra.ols.search.bean.Spec.PoiSpec> pois_;
    
    public List<com.belbetra.ols.search.bean.Spec.PoiSpec> getPoisList() {
      return pois_;
    }
    
    public List<? extends com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder> 
        getPoisOrBuilderList() {
      return pois_;
    }
    
    public int getPoisCount() {
      return pois_.size();
    }
    
    public com.belbetra.ols.search.bean.Spec.PoiSpec getPois(int index) {
      return pois_.get(index);
    }
    
    public com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder getPoisOrBuilder(
        int index) {
      return pois_.get(index);
    }
    
    // optional uint32 adcode = 3;
    public static final int ADCODE_FIELD_NUMBER = 3;
    private int adcode_;
    
    public boolean hasAdcode() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    
    public int getAdcode() {
      return adcode_;
    }
    
    /**
     * Sets defaults without touching presence bits; it is used by the parsing constructor and the
     * static block.
     */
    private void initFields() {
      status_ = com.belbetra.ols.search.bean.Common.ErrorCode.getDefaultInstance();
      pois_ = Collections.emptyList();
      adcode_ = 0;
    }
    private byte memoizedIsInitialized = -1;
    
    /**
     * The cached result depends on every PoiSpec in pois: the first one that reports false fixes
     * the cache at 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;
      
      for (int i = 0; i < getPoisCount(); i++) {
        if (!getPois(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes status, each PoiSpec as its own tag-2 record, then adcode and unknown fields, after
     * first caching the total size.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, status_);
      }
      for (int i = 0; i < pois_.size(); i++) {
        output.writeMessage(2, pois_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(3, adcode_);
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Same summing scheme as SuggestParam; for example, adcode 300 alone costs 1 tag byte plus a
     * 2-byte varint, giving 3.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeMessageSize(1, status_);
      }
      for (int i = 0; i < pois_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, pois_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt32Size(3, adcode_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    
    public static com.belbetra.ols.search.bean.Suggest.SuggestResult parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.belbetra.ols.search.bean.Suggest.SuggestResult prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.belbetra.ols.search.bean.SuggestResult}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements com.belbetra.ols.search.bean.Suggest.SuggestResultOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestResult_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestResult_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.belbetra.ols.search.bean.Suggest.SuggestResult.class, com.belbetra.ols.search.bean.Suggest.SuggestResult.Builder.class);
      }
      
      // Construct using com.belbetra.ols.search.bean.Suggest.SuggestResult.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.belbetra.ols.search.bean.Suggest.SuggestResult.alwaysUseFieldBuilders) {
          getStatusFieldBuilder();
          getPoisFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Clears status and pois in place when field builders exist, and otherwise resets them to
       * defaults, then clears adcode and bit 0x04.
       */
      public Builder clear() {
        super.clear();
        if (statusBuilder_ == null) {
          status_ = com.belbetra.ols.search.bean.Common.ErrorCode.getDefaultInstance();
        } else {
          statusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (poisBuilder_ == null) {
          pois_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          poisBuilder_.clear();
        }
        adcode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.belbetra.ols.search.bean.Suggest.internal_static_com_belbetra_ols_search_bean_SuggestResult_descriptor;
      }
      
      public com.belbetra.ols.search.bean.Suggest.SuggestResult getDefaultInstanceForType() {
        return com.belbetra.ols.search.bean.Suggest.SuggestResult.getDefaultInstance();
      }
      
      public com.belbetra.ols.search.bean.Suggest.SuggestResult build() {
        com.belbetra.ols.search.bean.Suggest.SuggestResult result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Builder bit 0x01 stays 0x01 and bit 0x04 becomes 0x02, while bit 0x02 only marks list
       * ownership and is not copied. For example, builder bits 0x05 (status and adcode) become
       * message bits 0x03.
       */
      public com.belbetra.ols.search.bean.Suggest.SuggestResult buildPartial() {
        com.belbetra.ols.search.bean.Suggest.SuggestResult result = new com.belbetra.ols.search.bean.Suggest.SuggestResult(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        if (statusBuilder_ == null) {
          result.status_ = status_;
        } else {
          result.status_ = statusBuilder_.build();
        }
        if (poisBuilder_ == null) {
          // An owned pois list is wrapped unmodifiable and ownership is dropped, so later edits in
          // this builder copy it instead of changing the built message.
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            pois_ = Collections.unmodifiableList(pois_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.pois_ = pois_;
        } else {
          result.pois_ = poisBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.adcode_ = adcode_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(Message other) {
        if (other instanceof com.belbetra.ols.search.bean.Suggest.SuggestResult) {
          return mergeFrom((com.belbetra.ols.search.bean.Suggest.SuggestResult)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Merges status, appends pois with the same sharing rules as bounds in SuggestParam.Builder,
       * and copies adcode only when other has it.
       */
      public Builder mergeFrom(com.belbetra.ols.search.bean.Suggest.SuggestResult other) {
        if (other == com.belbetra.ols.search.bean.Suggest.SuggestResult.getDefaultInstance()) return this;
        if (other.hasStatus()) {
          mergeStatus(other.getStatus());
        }
        // An empty pois list adopts other's list without copying, and the next edit copies it
        // because the ownership bit is cleared.
        if (poisBuilder_ == null) {
          if (!other.pois_.isEmpty()) {
            if (pois_.isEmpty()) {
              pois_ = other.pois_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensurePoisIsMutable();
              pois_.addAll(other.pois_);
            }
            onChanged();
          }
        } else {
          if (!other.pois_.isEmpty()) {
            if (poisBuilder_.isEmpty()) {
              poisBuilder_.dispose();
              poisBuilder_ = null;
              pois_ = other.pois_;
              bitField0_ = (bitField0_ & ~0x00000002);
              poisBuilder_ = 
                com.belbetra.ols.search.bean.Suggest.SuggestResult.alwaysUseFieldBuilders ?
                   getPoisFieldBuilder() : null;
            } else {
              poisBuilder_.addAllMessages(other.pois_);
            }
          }
        }
        if (other.hasAdcode()) {
          setAdcode(other.getAdcode());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        for (int i = 0; i < getPoisCount(); i++) {
          if (!getPois(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Merges whatever was parsed before a failure, then rethrows, so the builder keeps fields
       * read before the error.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        com.belbetra.ols.search.bean.Suggest.SuggestResult parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (com.belbetra.ols.search.bean.Suggest.SuggestResult) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder bits: 0x01 status, 0x02 "pois_ is a private ArrayList", 0x04 adcode; buildPartial
       * maps 0x04 down to the message's 0x02.
       */
      private int bitField0_;
      
      // optional .com.belbetra.ols.search.bean.ErrorCode status = 1;
      private com.belbetra.ols.search.bean.Common.ErrorCode status_ = com.belbetra.ols.search.bean.Common.ErrorCode.getDefaultInstance();
      private SingleFieldBuilder<
          com.belbetra.ols.search.bean.Common.ErrorCode, com.belbetra.ols.search.bean.Common.ErrorCode.Builder, com.belbetra.ols.search.bean.Common.ErrorCodeOrBuilder> statusBuilder_;
      
      public boolean hasStatus() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      
      public com.belbetra.ols.search.bean.Common.ErrorCode getStatus() {
        if (statusBuilder_ == null) {
          return status_;
        } else {
          return statusBuilder_.getMessage();
        }
      }
      
      public Builder setStatus(com.belbetra.ols.search.bean.Common.ErrorCode value) {
        if (statusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          status_ = value;
          onChanged();
        } else {
          statusBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      
      public Builder setStatus(
          com.belbetra.ols.search.bean.Common.ErrorCode.Builder builderForValue) {
        if (statusBuilder_ == null) {
          status_ = builderForValue.build();
          onChanged();
        } else {
          statusBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      
      /**
       * A non-default existing status is merged field by field with value; otherwise value
       * replaces it. The status bit is set in every case.
       */
      public Builder mergeStatus(com.belbetra.ols.search.bean.Common.ErrorCode value) {
        if (statusBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              status_ != com.belbetra.ols.search.bean.Common.ErrorCode.getDefaultInstance()) {
            status_ =
              com.belbetra.ols.search.bean.Common.ErrorCode.newBuilder(status_).mergeFrom(value).buildPartial();
          } else {
            status_ = value;
          }
          onChanged();
        } else {
          statusBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      
      public Builder clearStatus() {
        if (statusBuilder_ == null) {
          status_ = com.belbetra.ols.search.bean.Common.ErrorCode.getDefaultInstance();
          onChanged();
        } else {
          statusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      
      /**
       * Marks status present before returning the nested builder, so even an unedited status is
       * written as an empty message.
       */
      public com.belbetra.ols.search.bean.Common.ErrorCode.Builder getStatusBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getStatusFieldBuilder().getBuilder();
      }
      
      public com.belbetra.ols.search.bean.Common.ErrorCodeOrBuilder getStatusOrBuilder() {
        if (statusBuilder_ != null) {
          return statusBuilder_.getMessageOrBuilder();
        } else {
          return status_;
        }
      }
      
      /**
       * Seeds the SingleFieldBuilder from getStatus, which gives the default when unset, then
       * nulls status_ so only the field builder holds it.
       */
      private SingleFieldBuilder<
          com.belbetra.ols.search.bean.Common.ErrorCode, com.belbetra.ols.search.bean.Common.ErrorCode.Builder, com.belbetra.ols.search.bean.Common.ErrorCodeOrBuilder> 
          getStatusFieldBuilder() {
        if (statusBuilder_ == null) {
          statusBuilder_ = new SingleFieldBuilder<
              com.belbetra.ols.search.bean.Common.ErrorCode, com.belbetra.ols.search.bean.Common.ErrorCode.Builder, com.belbetra.ols.search.bean.Common.ErrorCodeOrBuilder>(
                  getStatus(),
                  getParentForChildren(),
                  isClean());
          status_ = null;
        }
        return statusBuilder_;
      }
      
      // repeated .com.belbetra.ols.search.bean.PoiSpec pois = 2;
      private List<com.belbetra.ols.search.bean.Spec.PoiSpec> pois_ =
        Collections.emptyList();
      
      /**
       * Copy-on-write for pois: copies once into an owned ArrayList and sets bit 0x02 so later
       * edits change it in place.
       */
      private void ensurePoisIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          pois_ = new ArrayList<com.belbetra.ols.search.bean.Spec.PoiSpec>(pois_);
          bitField0_ |= 0x00000002;
        }
      }
      
      private RepeatedFieldBuilder<
          com.belbetra.ols.search.bean.Spec.PoiSpec, com.belbetra.ols.search.bean.Spec.PoiSpec.Builder, com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder> poisBuilder_;
      
      public List<com.belbetra.ols.search.bean.Spec.PoiSpec> getPoisList() {
        if (poisBuilder_ == null) {
          return Collections.unmodifiableList(pois_);
        } else {
          return poisBuilder_.getMessageList();
        }
      }
      
      public int getPoisCount() {
        if (poisBuilder_ == null) {
          return pois_.size();
        } else {
          return poisBuilder_.getCount();
        }
      }
      
      public com.belbetra.ols.search.bean.Spec.PoiSpec getPois(int index) {
        if (poisBuilder_ == null) {
          return pois_.get(index);
        } else {
          return poisBuilder_.getMessage(index);
        }
      }
      
      /**
       * index must be within the current size; null is rejected on the plain-list path before
       * anything changes.
       */
      public Builder setPois(
          int index, com.belbetra.ols.search.bean.Spec.PoiSpec value) {
        if (poisBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePoisIsMutable();
          pois_.set(index, value);
          onChanged();
        } else {
          poisBuilder_.setMessage(index, value);
        }
        return this;
      }
      
      public Builder setPois(
          int index, com.belbetra.ols.search.bean.Spec.PoiSpec.Builder builderForValue) {
        if (poisBuilder_ == null) {
          ensurePoisIsMutable();
          pois_.set(index, builderForValue.build());
          onChanged();
        } else {
          poisBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      
      /**
       * Appends at the end; null is rejected on the plain-list path.
       */
      public Builder addPois(com.belbetra.ols.search.bean.Spec.PoiSpec value) {
        if (poisBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePoisIsMutable();
          pois_.add(value);
          onChanged();
        } else {
          poisBuilder_.addMessage(value);
        }
        return this;
      }
      
      public Builder addPois(
          int index, com.belbetra.ols.search.bean.Spec.PoiSpec value) {
        if (poisBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePoisIsMutable();
          pois_.add(index, value);
          onChanged();
        } else {
          poisBuilder_.addMessage(index, value);
        }
        return this;
      }
      
      public Builder addPois(
          com.belbetra.ols.search.bean.Spec.PoiSpec.Builder builderForValue) {
        if (poisBuilder_ == null) {
          ensurePoisIsMutable();
          pois_.add(builderForValue.build());
          onChanged();
        } else {
          poisBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      
      public Builder addPois(
          int index, com.belbetra.ols.search.bean.Spec.PoiSpec.Builder builderForValue) {
        if (poisBuilder_ == null) {
          ensurePoisIsMutable();
          pois_.add(index, builderForValue.build());
          onChanged();
        } else {
          poisBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      
      public Builder addAllPois(
          Iterable<? extends com.belbetra.ols.search.bean.Spec.PoiSpec> values) {
        if (poisBuilder_ == null) {
          ensurePoisIsMutable();
          AbstractMessageLite.Builder.addAll(values, pois_);
          onChanged();
        } else {
          poisBuilder_.addAllMessages(values);
        }
        return this;
      }
      
      /**
       * Replaces pois with the shared empty list and clears the ownership bit, so the next add
       * allocates a new list.
       */
      public Builder clearPois() {
        if (poisBuilder_ == null) {
          pois_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          poisBuilder_.clear();
        }
        return this;
      }
      
      public Builder removePois(int index) {
        if (poisBuilder_ == null) {
          ensurePoisIsMutable();
          pois_.remove(index);
          onChanged();
        } else {
          poisBuilder_.remove(index);
        }
        return this;
      }
      
      public com.belbetra.ols.search.bean.Spec.PoiSpec.Builder getPoisBuilder(
          int index) {
        return getPoisFieldBuilder().getBuilder(index);
      }
      
      public com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder getPoisOrBuilder(
          int index) {
        if (poisBuilder_ == null) {
          return pois_.get(index);  } else {
          return poisBuilder_.getMessageOrBuilder(index);
        }
      }
      
      public List<? extends com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder> 
           getPoisOrBuilderList() {
        if (poisBuilder_ != null) {
          return poisBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(pois_);
        }
      }
      
      public com.belbetra.ols.search.bean.Spec.PoiSpec.Builder addPoisBuilder() {
        return getPoisFieldBuilder().addBuilder(
            com.belbetra.ols.search.bean.Spec.PoiSpec.getDefaultInstance());
      }
      
      public com.belbetra.ols.search.bean.Spec.PoiSpec.Builder addPoisBuilder(
          int index) {
        return getPoisFieldBuilder().addBuilder(
            index, com.belbetra.ols.search.bean.Spec.PoiSpec.getDefaultInstance());
      }
      
      public List<com.belbetra.ols.search.bean.Spec.PoiSpec.Builder> 
           getPoisBuilderList() {
        return getPoisFieldBuilder().getBuilderList();
      }
      
      /**
       * Passes the current list and its ownership bit 0x02 to the RepeatedFieldBuilder, then nulls
       * pois_ so all later access goes through the field builder.
       */
      private RepeatedFieldBuilder<
          com.belbetra.ols.search.bean.Spec.PoiSpec, com.belbetra.ols.search.bean.Spec.PoiSpec.Builder, com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder> 
          getPoisFieldBuilder() {
        if (poisBuilder_ == null) {
          poisBuilder_ = new RepeatedFieldBuilder<
              com.belbetra.ols.search.bean.Spec.PoiSpec, com.belbetra.ols.search.bean.Spec.PoiSpec.Builder, com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder>(
                  pois_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          pois_ = null;
        }
        return poisBuilder_;
      }
      
      // optional uint32 adcode = 3;
      private int adcode_;
      
      public boolean hasAdcode() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      
      public int getAdcode() {
        return adcode_;
      }
      
      /**
       * Any int is accepted; a negative value is written as the corresponding unsigned 32-bit
       * varint.
       */
      public Builder setAdcode(int value) {
        bitField0_ |= 0x00000004;
        adcode_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearAdcode() {
        bitField0_ = (bitField0_ & ~0x00000004);
        adcode_ = 0;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:com.belbetra.ols.search.bean.SuggestResult)
    }
    
    static {
      // Creates SuggestResult's shared default instance with default field values when the class
      // is initialised.
      defaultInstance = new SuggestResult(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.belbetra.ols.search.bean.SuggestResult)
  }
  
  /**
   * Implemented by both SuggestResult and its Builder, so read-only consumers can accept either.
   */
  public interface SuggestResultOrBuilder
      extends MessageOrBuilder {
    
    // optional .com.belbetra.ols.search.bean.ErrorCode status = 1;
    boolean hasStatus();
    com.belbetra.ols.search.bean.Common.ErrorCode getStatus();
    com.belbetra.ols.search.bean.Common.ErrorCodeOrBuilder getStatusOrBuilder();
    
    // repeated .com.belbetra.ols.search.bean.PoiSpec pois = 2;
    List<com.belbetra.ols.search.bean.Spec.PoiSpec> 
        getPoisList();
    com.belbetra.ols.search.bean.Spec.PoiSpec getPois(int index);
    int getPoisCount();
    List<? extends com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder> 
        getPoisOrBuilderList();
    com.belbetra.ols.search.bean.Spec.PoiSpecOrBuilder getPoisOrBuilder(
        int index);
    
    // optional uint32 adcode = 3;
    boolean hasAdcode();
    int getAdcode();
  }
  
  /**
   * Assigned once in the static block below, after the file descriptor has been built.
   */
  private static final Descriptors.Descriptor
    internal_static_com_belbetra_ols_search_bean_SuggestParam_descriptor;
  /**
   * Created in the static block from the descriptor and a list of property names; accessors are
   * bound lazily by ensureFieldAccessorsInitialized.
   */
  private static 
    GeneratedMessage.FieldAccessorTable internal_static_com_belbetra_ols_search_bean_SuggestParam_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_com_belbetra_ols_search_bean_SuggestResult_descriptor;
  private static 
    GeneratedMessage.FieldAccessorTable internal_static_com_belbetra_ols_search_bean_SuggestResult_fieldAccessorTable;
  
  /**
   * Returns the file descriptor that the assigner stores during the static block; message types
   * and field accessors are looked up through it.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of this file's descriptor, split into string chunks. Its field numbers and
    // types must stay in step with the tags used by the parsing constructors and writeTo.
    String[] descriptorData = {
      "\n\rsuggest.proto\022\034com.belbetra.ols.search" +
      ".bean\032\014common.proto\032\nspec.proto\"\356\001\n\014Sugg" +
      "estParam\022\017\n\002db\030\001 \001(\t:\003poi\022\017\n\007keyword\030\002 \001" +
      "(\t\022\016\n\006adcode\030\003 \001(\r\022\016\n\006userid\030\004 \001(\t\022\021\n\tse" +
      "arch_id\030\005 \001(\004\0226\n\006bounds\030\006 \003(\0132&.com.belb" +
      "etra.ols.search.bean.GeoPoint\0226\n\006center\030" +
      "\007 \001(\0132&.com.belbetra.ols.search.bean.Geo" +
      "Point\022\014\n\004city\030\010 \001(\t\022\013\n\003app\030\t \001(\t\"\215\001\n\rSug" +
      "gestResult\0227\n\006status\030\001 \001(\0132\'.com.belbetr" +
      "a.ols.search.bean.ErrorCode\0223\n\004pois\030\002 \003(",
      "\0132%.com.belbetra.ols.search.bean.PoiSpec" +
      "\022\016\n\006adcode\030\003 \001(\r"
    };
    // Receives the built FileDescriptor and stores it in the static field; returning null means no
    // extension registry is supplied.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          return null; }};
    // Builds the file descriptor against the descriptors of Common and Spec, whose message types
    // are used by the fields here, so those classes are initialised first.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          com.belbetra.ols.search.bean.Common.getDescriptor(),
          com.belbetra.ols.search.bean.Spec.getDescriptor(),
        }, assigner);
    // Index 0 of the file's message types is bound to SuggestParam's descriptor; SuggestResult is
    // taken from index 1 below.
    internal_static_com_belbetra_ols_search_bean_SuggestParam_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Property names must follow the descriptor's field order. Each name is resolved to accessor
    // methods, so "SearchId" binds to getSearchId, hasSearchId and, on the Builder, setSearchId.
    internal_static_com_belbetra_ols_search_bean_SuggestParam_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_com_belbetra_ols_search_bean_SuggestParam_descriptor,
        new String[] { "Db", "Keyword", "Adcode", "Userid", "SearchId", "Bounds", "Center", "City", "App", });
    internal_static_com_belbetra_ols_search_bean_SuggestResult_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_com_belbetra_ols_search_bean_SuggestResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_com_belbetra_ols_search_bean_SuggestResult_descriptor,
        new String[] { "Status", "Pois", "Adcode", });
    // Calls each dependency's getDescriptor again; each returns its already built static
    // descriptor.
    com.belbetra.ols.search.bean.Common.getDescriptor();
    com.belbetra.ols.search.bean.Spec.getDescriptor();
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
