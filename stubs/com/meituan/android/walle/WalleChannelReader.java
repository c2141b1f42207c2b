// Replacement for Walle's channel reader (com.meituan.android.walle, not served): reads the
// channel Walle writes into the installed APK's signing block (APK Signature Scheme v2 block,
// the pair with id 0x71777777 holding JSON {"channel": ...}).
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private WalleChannelReader() {
    }

    /**
     * The channel, or null when the APK has no signing block, no Walle pair, or no "channel" in it.
     */
    public static String getChannel(Context context) {
        ApplicationInfo info = context == null ? null : context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        try (RandomAccessFile apk = new RandomAccessFile(info.sourceDir, "r")) {
            String json = readWalleBlock(apk);
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            return object.has("channel") ? object.getString("channel") : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String readWalleBlock(RandomAccessFile apk) throws IOException {
        long eocd = findEndOfCentralDirectory(apk);
        if (eocd < 0) {
            return null;
        }
        long centralDirOffset = readInt(apk, eocd + 16) & 0xffffffffL;
        // The signing block ends right before the central directory with its size and magic.
        if (centralDirOffset < 32) {
            return null;
        }
        long blockSize = readLong(apk, centralDirOffset - 24);
        if (readLong(apk, centralDirOffset - 16) != SIG_BLOCK_MAGIC_LO
                || readLong(apk, centralDirOffset - 8) != SIG_BLOCK_MAGIC_HI) {
            return null;
        }
        long blockStart = centralDirOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || readLong(apk, blockStart) != blockSize) {
            return null;
        }
        long pairsEnd = centralDirOffset - 24;
        long position = blockStart + 8;
        while (position + 12 <= pairsEnd) {
            long pairLength = readLong(apk, position);
            if (pairLength < 4 || position + 8 + pairLength > pairsEnd) {
                return null;
            }
            int id = readInt(apk, position + 8);
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[(int) (pairLength - 4)];
                apk.seek(position + 12);
                apk.readFully(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            position += 8 + pairLength;
        }
        return null;
    }

    /**
     * The end-of-central-directory record sits at the end, followed by a comment of up to 64 KB.
     */
    private static long findEndOfCentralDirectory(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        long maxComment = Math.min(0xffff, length - EOCD_MIN_SIZE);
        for (long comment = 0; comment <= maxComment; comment++) {
            long position = length - EOCD_MIN_SIZE - comment;
            if (readInt(apk, position) == EOCD_SIGNATURE
                    && (readShort(apk, position + 20) & 0xffff) == comment) {
                return position;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long position, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(position);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static long readLong(RandomAccessFile apk, long position) throws IOException {
        return read(apk, position, 8).getLong();
    }

    private static int readInt(RandomAccessFile apk, long position) throws IOException {
        return read(apk, position, 4).getInt();
    }

    private static short readShort(RandomAccessFile apk, long position) throws IOException {
        return read(apk, position, 2).getShort();
    }
}
