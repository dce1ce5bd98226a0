/*
 * Fakes the device's audio side for Robolectric in two ways: an MP3 decoder that turns each input
 * buffer into one frame of silence, and a loop that advances the main looper in 100 ms steps until
 * a condition holds.
 */
package ru.calvinix.app;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part of playback under Robolectric: an MP3 decoder (it outputs silence of the
 * decoded length) and time passing until something has happened.
 */
public final class Playback {

    private Playback() {
    }

    public static void registerMp3Decoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false).build())
                .build());
        // Input buffers hold 4096 bytes and output buffers 4608. Each call drains the whole input
        // and writes min(2304, remaining) zero bytes, so two full frames fit in an empty output
        // buffer.
        ShadowMediaCodec.addDecoder("device.mp3.decoder", new ShadowMediaCodec.CodecConfig(4096, 4608, (in, out) -> {
            // one MPEG-1 Layer III frame is 1152 samples: 2304 bytes of mono 16-bit PCM
            in.position(in.limit());
            out.put(new byte[Math.min(2304, out.remaining())]);
        }));
    }

    /**
     * Lets up to maxSeconds of device time pass, in steps, until the condition holds.
     */
    public static boolean idleUntil(BooleanSupplier condition, int maxSeconds) throws InterruptedException {
        for (int i = 0; i < maxSeconds * 10; i++) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // One last check runs after the final step, so a condition met during that step still
        // returns true.
        return condition.getAsBoolean();
    }
}
