/*
 * Fluent setters build a packet, and getters read the same fields under other names: getPduType
 * returns layer, getPacketId returns sequence. Parcelable lets a packet travel in a Bundle. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them. DeviceRole
 * values cross the parcel as their names, and null stays null.
 */
package bridge.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One decoded frame (or one frame to send) handed between the BLE link, the protocol thread and
 * the packet queue. The channel is the data link's protocol version, the address the machine's
 * serial, the sequence the packet id.
 */
public class DataPacket implements Parcelable {
    private String layer;
    private DeviceRole source;
    private DeviceRole destination;
    /**
     * reassembled has a setter and is parceled but has no getter here.
     */
    private int reassembled;
    private int channel;
    private byte[] address;
    private byte[] data;
    private int sequence;
    /**
     * priority has no setter; a new packet carries 0 until a packet read from a parcel brings
     * another value.
     */
    private int priority;

    public DataPacket() { }

    public DataPacket setLayer(String layer) { this.layer = layer; return this; }
    public DataPacket setSource(DeviceRole source) { this.source = source; return this; }
    public DataPacket setDestination(DeviceRole destination) { this.destination = destination; return this; }
    public DataPacket setReassembled(int reassembled) { this.reassembled = reassembled; return this; }
    public DataPacket setChannel(int channel) { this.channel = channel; return this; }
    public DataPacket setAddress(byte[] address) { this.address = address; return this; }
    public DataPacket setData(byte[] data) { this.data = data; return this; }
    public DataPacket setSequence(int sequence) { this.sequence = sequence; return this; }

    public String getPduType() { return layer; }
    public DeviceRole getSource() { return source; }
    public DeviceRole getDestination() { return destination; }
    public int getProtocolVersion() { return channel; }
    public byte[] getSerial() { return address; }
    public byte[] getData() { return data; }
    public int getPacketId() { return sequence; }
    public int getPriority() { return priority; }

    /**
     * Must read in the same order as writeToParcel. A new field has to be added at the same
     * position in both, or every later field is read shifted.
     */
    protected DataPacket(Parcel in) {
        layer = in.readString();
        String s = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a DeviceRole constant.
        source = s == null ? null : DeviceRole.valueOf(s);
        String d = in.readString();
        destination = d == null ? null : DeviceRole.valueOf(d);
        reassembled = in.readInt();
        channel = in.readInt();
        // createByteArray gives null back for an array written as null, so null address or data
        // survive the round trip.
        address = in.createByteArray();
        data = in.createByteArray();
        sequence = in.readInt();
        priority = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layer);
        dest.writeString(source == null ? null : source.name());
        dest.writeString(destination == null ? null : destination.name());
        dest.writeInt(reassembled);
        dest.writeInt(channel);
        dest.writeByteArray(address);
        dest.writeByteArray(data);
        dest.writeInt(sequence);
        dest.writeInt(priority);
    }

    /**
     * 0: the packet holds no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    public static final Creator<DataPacket> CREATOR = new Creator<DataPacket>() {
        @Override
        public DataPacket createFromParcel(Parcel in) { return new DataPacket(in); }

        @Override
        public DataPacket[] newArray(int size) { return new DataPacket[size]; }
    };

    @Override
    public String toString() {
        // Leaves out address, data, channel and priority, so no payload bytes go into the text.
        return "DataPacket " + layer + " " + source + "->" + destination + " #" + sequence;
    }
}
