package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Password-protected zip archives of the stub server's tree: written with the zip format's
 * traditional encryption (entries stored) for the seed data, and read back with a password through
 * the archive's central directory (stored or deflated entries). Unprotected archives are read with
 * the JDK's ZipInputStream (ZipEndpoints).
 */
final class ZipArchives {

    private ZipArchives() {
    }

    /** The entries (name to bytes; a name ending in "/" is a folder) as an encrypted archive. */
    static byte[] writeEncrypted(Map<String, byte[]> entries, String password) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream central = new ByteArrayOutputStream();
        int count = 0;
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8);
            boolean dir = e.getKey().endsWith("/");
            byte[] plain = dir ? new byte[0] : e.getValue();
            CRC32 crc = new CRC32();
            crc.update(plain);
            long crcValue = crc.getValue();
            byte[] data = dir ? plain : encrypt(plain, password, crcValue);
            int flags = 0x0800 | (dir ? 0 : 1);
            int offset = out.size();
            ByteBuffer local = header(30 + name.length);
            local.putInt(0x04034b50).putShort((short) 20).putShort((short) flags).putShort((short) 0)
                    .putShort((short) 0).putShort((short) 0x21).putInt((int) crcValue).putInt(data.length)
                    .putInt(plain.length).putShort((short) name.length).putShort((short) 0).put(name);
            out.write(local.array(), 0, local.position());
            out.write(data, 0, data.length);
            ByteBuffer entry = header(46 + name.length);
            entry.putInt(0x02014b50).putShort((short) 20).putShort((short) 20).putShort((short) flags)
                    .putShort((short) 0).putShort((short) 0).putShort((short) 0x21).putInt((int) crcValue)
                    .putInt(data.length).putInt(plain.length).putShort((short) name.length).putShort((short) 0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(dir ? 0x10 : 0)
                    .putInt(offset).put(name);
            central.write(entry.array(), 0, entry.position());
            count++;
        }
        int centralOffset = out.size();
        out.write(central.toByteArray(), 0, central.size());
        ByteBuffer end = header(22);
        end.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) count)
                .putShort((short) count).putInt(central.size()).putInt(centralOffset).putShort((short) 0);
        out.write(end.array(), 0, end.position());
        return out.toByteArray();
    }

    /**
     * The entries of an archive (names as stored, folders with empty contents), decrypting
     * encrypted ones with the password. A missing or wrong password fails with
     * {@link WrongPasswordException}.
     */
    static LinkedHashMap<String, byte[]> readWithPassword(byte[] zip, String password) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int end = -1;
        for (int i = zip.length - 22; i >= 0; i--) {
            if (b.getInt(i) == 0x06054b50) {
                end = i;
                break;
            }
        }
        if (end < 0) {
            throw new ZipException("no central directory");
        }
        int count = b.getShort(end + 10) & 0xffff;
        int p = b.getInt(end + 16);
        LinkedHashMap<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (int n = 0; n < count; n++) {
            if (b.getInt(p) != 0x02014b50) {
                throw new ZipException("bad central directory");
            }
            int flags = b.getShort(p + 8) & 0xffff;
            int method = b.getShort(p + 10) & 0xffff;
            long crc = b.getInt(p + 16) & 0xffffffffL;
            int compressed = b.getInt(p + 20);
            int size = b.getInt(p + 24);
            int nameLength = b.getShort(p + 28) & 0xffff;
            int extraLength = b.getShort(p + 30) & 0xffff;
            int commentLength = b.getShort(p + 32) & 0xffff;
            int local = b.getInt(p + 42);
            String name = new String(zip, p + 46, nameLength, StandardCharsets.UTF_8);
            p += 46 + nameLength + extraLength + commentLength;

            int data = local + 30 + (b.getShort(local + 26) & 0xffff) + (b.getShort(local + 28) & 0xffff);
            byte[] raw = new byte[compressed];
            System.arraycopy(zip, data, raw, 0, compressed);
            if ((flags & 1) != 0) {
                // The check byte is the CRC's high byte, or the time's with a data descriptor.
                int check = (flags & 8) != 0 ? (b.getShort(local + 10) >> 8) & 0xff : (int) (crc >>> 24);
                raw = decrypt(raw, password, check);
            }
            byte[] plain;
            if (method == 0) {
                plain = raw;
            } else if (method == 8) {
                plain = inflate(raw, size);
            } else {
                throw new ZipException("unsupported compression method " + method);
            }
            CRC32 c = new CRC32();
            c.update(plain);
            if (c.getValue() != crc) {
                if ((flags & 1) != 0) {
                    throw new WrongPasswordException();
                }
                throw new ZipException("bad CRC of " + name);
            }
            entries.put(name, plain);
        }
        return entries;
    }

    /** A password that is missing or does not open the archive. */
    static final class WrongPasswordException extends ZipException {
        WrongPasswordException() {
            super("wrong password for an encrypted entry");
        }
    }

    private static ByteBuffer header(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] inflate(byte[] raw, int size) throws ZipException {
        Inflater inflater = new Inflater(true);
        inflater.setInput(raw);
        byte[] out = new byte[size];
        try {
            int n = 0;
            while (n < size && !inflater.finished()) {
                int r = inflater.inflate(out, n, size - n);
                if (r == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                n += r;
            }
        } catch (DataFormatException e) {
            throw new ZipException("bad deflated data");
        } finally {
            inflater.end();
        }
        return out;
    }

    private static byte[] encrypt(byte[] plain, String password, long crc) {
        Keys keys = new Keys(password);
        byte[] out = new byte[12 + plain.length];
        byte[] head = new byte[12];
        // The 12-byte encryption header is seeded from the entry's CRC, so one entry and password
        // always give the same archive bytes. The zip format's traditional encryption uses a
        // random header instead. Its last byte is the CRC's high byte, which decrypt compares to
        // tell a wrong password early.
        new java.util.Random(crc).nextBytes(head);
        head[11] = (byte) (crc >>> 24);
        for (int i = 0; i < 12; i++) {
            out[i] = keys.encrypt(head[i]);
        }
        for (int i = 0; i < plain.length; i++) {
            out[12 + i] = keys.encrypt(plain[i]);
        }
        return out;
    }

    private static byte[] decrypt(byte[] data, String password, int check) throws ZipException {
        if (password == null || data.length < 12) {
            throw new WrongPasswordException();
        }
        Keys keys = new Keys(password);
        byte last = 0;
        for (int i = 0; i < 12; i++) {
            last = keys.decrypt(data[i]);
        }
        if ((last & 0xff) != check) {
            throw new WrongPasswordException();
        }
        byte[] out = new byte[data.length - 12];
        for (int i = 0; i < out.length; i++) {
            out[i] = keys.decrypt(data[12 + i]);
        }
        return out;
    }

    /** The three keys of the traditional zip encryption, set up from the password. */
    private static final class Keys {
        private static final int[] CRC_TABLE = new int[256];

        static {
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                CRC_TABLE[n] = c;
            }
        }

        private int k0 = 0x12345678;
        private int k1 = 0x23456789;
        private int k2 = 0x34567890;

        Keys(String password) {
            for (byte c : password.getBytes(StandardCharsets.UTF_8)) {
                update(c);
            }
        }

        private static int crc(int crc, int b) {
            return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
        }

        private void update(byte c) {
            k0 = crc(k0, c);
            k1 = (k1 + (k0 & 0xff)) * 134775813 + 1;
            k2 = crc(k2, k1 >>> 24);
        }

        private int stream() {
            int t = (k2 | 2) & 0xffff;
            return ((t * (t ^ 1)) >>> 8) & 0xff;
        }

        byte encrypt(byte p) {
            byte c = (byte) (p ^ stream());
            update(p);
            return c;
        }

        byte decrypt(byte c) {
            byte p = (byte) (c ^ stream());
            update(p);
            return p;
        }
    }
}
