/*
 * Packs major into the high 32 bits and minor into the low 32 bits of one long, which getMajor and
 * getMinor split back.
 */
package io.belriza;

class VersionImpl implements Version {

    private final long version;

    VersionImpl(long version) {
        this.version = version;
    }

    VersionImpl(int major, int minor) {
        // The mask stops a negative minor's sign extension from overwriting the major bits; e.g. 1
        // and 2 give 0x100000002.
        this((long) major << 32 | (long) minor & 0xFFFFFFFFL);
    }

    @Override
    public int getMajor() {
        return (int) (version >> 32);
    }

    @Override
    public int getMinor() {
        return (int) (version & 0xFFFFFFFFL);
    }
}
