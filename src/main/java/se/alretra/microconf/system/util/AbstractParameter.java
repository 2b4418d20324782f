package se.alretra.microconf.system.util;

public class AbstractParameter {
    int index;
    int value;

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public int getValue() {
        return value;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    /**
     * Bit indexes are taken modulo 32 by Java's shift, so 32 acts like 0.
     */
    protected void setBit(final int bitIndex, final boolean state) {
        if (state)
            value |= 1 << bitIndex;
        else
            value &= ~(1 << bitIndex);
    }

    protected void setBits(final int startIndex, final int length, final int bits) {
        // Bit patterns larger than 2^length are rejected. With length 3, bits = 9 throws, while 7
        // is accepted.
        if (bits > Math.pow(2, length))
            throw new IllegalArgumentException();

        for (int i = 0; i < length; i++)
            setBit(i + startIndex, (bits & 1 << i) != 0);
    }

    public boolean getBit(final int bitIndex) {
        return (value & 1 << bitIndex) != 0;
    }

    protected int getBits(final int startIndex, final int length) {
        // Assumes a 16-bit field. For value 0x00F0, startIndex 4 and length 4, tmp is 0xF000 and
        // the result is 0xF. Masking tmp to 16 bits drops any bits above the field, so the
        // result is never negative.
        final int tmp = (value << (16 - (startIndex + length))) & 0xFFFF;
        return tmp >> (16 - length);
    }

    /**
     * Tests only the sub-parameter's start bit in the given value, not the instance's value.
     */
    public static boolean isSet(final SubParameter subParameter, final int value) {
        return (value & 1 << subParameter.startBit) != 0;
    }
}
