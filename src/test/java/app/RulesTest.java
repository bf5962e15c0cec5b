/*
 * Runs under Robolectric to pin down ParamSigner's query and signature rules, and FileCopy's copy
 * paths and progress messages. A Handler on the main looper records each progress message FileCopy
 * sends. Those messages arrive only when a test idles the looper, so every copy made with a
 * handler is followed by an idle before progress is read. The file tests create their files in the
 * app's cache and files folders.
 */
package app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.ParamSigner;
import app.dialog.UrlEncoder;
import app.filecopy.FileCopy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the helper classes outside the app's package that every request and attachment
 * rests on: the request signature and the copy of a picked file into the app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Context context;
    private final List<Message> progress = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message once handleMessage returns, so a copy is stored
                // instead of msg itself.
                Message copy = new Message();
                copy.copyFrom(msg);
                progress.add(copy);
            }
        };
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // %02x pads each byte to two lower-case digits and formats a negative byte as unsigned:
        // byte 10 gives 0a and byte -1 gives ff. The 32 digest bytes give 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static ParamSigner signer(Object... keyValues) {
        List<Pair> params = new ArrayList<>();
        // Arguments alternate key, value; an odd count reads past the end and throws. The raw Pair
        // type lets a null value through.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new Pair(keyValues[i], keyValues[i + 1]));
        }
        return new ParamSigner().addParams(params);
    }

    @Test
    public void signatureIsTheLowerCaseSha256OfTheSecretAndTheSortedEncodedQuery() throws Exception {
        ParamSigner sig = signer("b", "2", "a", "1");
        // Parameters come out sorted by key, and the secret is prefixed: b=2, a=1 with secret s
        // sign the text sa=1&b=2.
        assertEquals("a=1&b=2", sig.buildQuery());
        assertEquals(sha256Hex("sa=1&b=2"), ParamSigner.signRequest(sig, "s"));
        // The order the caller adds the parameters in does not change the signature.
        assertEquals(ParamSigner.signRequest(signer("a", "1", "b", "2"), "s"), ParamSigner.sign(sig, "s"));
        assertTrue(ParamSigner.signRequest(sig, "s").matches("[0-9a-f]{64}"));

        // Empty and null values sign as "key="; a repeated key keeps its last value.
        ParamSigner blanks = signer("token", "t1", "memo", "", "note", null, "token", "t2");
        // Keys sort as memo, note, token. Both blank values end in a bare =, and token keeps t2.
        assertEquals("memo=&note=&token=t2", blanks.buildQuery());
        assertEquals(sha256Hex("kmemo=&note=&token=t2"), ParamSigner.signRequest(blanks, "k"));

        // Names and values are encoded the RFC 3986 way before they are signed.
        ParamSigner encoded = signer("q", "a b*~+&=", "name", "\u738b");
        // Space becomes %20, * becomes %2A, + becomes %2B, & becomes %26 and = becomes %3D, while
        // ~ stays. Non-ASCII text becomes upper-case percent-encoded UTF-8 bytes, and name sorts
        // before q.
        assertEquals("name=%E7%8E%8B&q=a%20b%2A~%2B%26%3D", encoded.buildQuery());
        assertEquals(sha256Hex("xname=%E7%8E%8B&q=a%20b%2A~%2B%26%3D"), ParamSigner.signRequest(encoded, "x"));
        assertEquals("a%20b%2A~", UrlEncoder.encode("a b*~", null));

        // No parameters sign the secret alone; signString signs a given text the same way.
        assertEquals(sha256Hex("s"), ParamSigner.signRequest(new ParamSigner().addParams(null), "s"));
        assertEquals(sha256Hex("sa=1&b=2"), ParamSigner.signString("a=1&b=2", "s"));
    }

    @Test
    public void aPickedFileIsCopiedFromAFileUriAPlainPathOrAContentUriIntoNewFolders() throws Exception {
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            // The byte pattern repeats every 256 bytes and is not all zero, so a short or blank
            // copy fails the comparison.
            bytes[i] = (byte) (i * 7);
        }
        File source = new File(context.getCacheDir(), "picked.bin");
        Files.write(source.toPath(), bytes);
        File target = new File(context.getFilesDir(), "attach/J1/photo.bin");
        // The folders under attach do not exist yet, so the copy must create them.
        assertFalse(target.getParentFile().exists());

        assertTrue(FileCopy.copy(context, Uri.fromFile(source), Uri.fromFile(target), handler));
        // Delivers the queued progress messages to the handler before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        assertEquals(FileCopy.MSG_COPY_START, progress.get(0).what);
        Message end = progress.get(progress.size() - 1);
        assertEquals(FileCopy.MSG_COPY_END, end.what);
        assertEquals(100, end.getData().getInt("BUNDLE_File_Dialog_Rate"));
        // On success the rate ends at 100, and the error text is an empty string rather than
        // absent.
        assertEquals("", end.getData().getString("BUNDLE_File_Error_Msg"));
        // The rate climbs to 100 while the bytes are written.
        assertEquals(100, progress.get(progress.size() - 2).getData().getInt("BUNDLE_File_Dialog_Rate"));
        assertEquals(FileCopy.MSG_COPY_RATE, progress.get(progress.size() - 2).what);

        // A plain path works as the source too, and no handler is needed.
        File second = new File(context.getFilesDir(), "attach/J2/deep/copy.bin");
        // Uri.parse of an absolute path gives a Uri with no scheme, and copyUri must read it as a
        // file path. A null handler skips progress.
        assertTrue(FileCopy.copyUri(context, Uri.parse(source.getAbsolutePath()), Uri.fromFile(second), null));
        assertArrayEquals(bytes, Files.readAllBytes(second.toPath()));

        // A content Uri (a gallery pick) is read through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Robolectric's resolver serves this stream when FileCopy opens the Uri.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("gallery".getBytes(StandardCharsets.UTF_8)));
        File third = new File(context.getFilesDir(), "attach/J3/g.jpg");
        assertTrue(FileCopy.copyFileWithHandler(context, picked, Uri.fromFile(third), null));
        assertEquals("gallery", new String(Files.readAllBytes(third.toPath()), StandardCharsets.UTF_8));

        // A content Uri target (the app's FileProvider Uri of a cache file) is written through the resolver.
        Uri shared = Uri.parse("content://com.zallalio.servicejdc.app.fileprovider/cache/out.bin");
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Bytes FileCopy writes to this Uri land in written, so the target's content can be
        // compared.
        shadowOf(context.getContentResolver()).registerOutputStream(shared, written);
        assertTrue(FileCopy.copy(context, Uri.fromFile(source), shared, null));
        assertArrayEquals(bytes, written.toByteArray());
    }

    @Test
    public void aFailedCopyReturnsFalseAndReportsItsErrorToTheHandler() throws Exception {
        File missing = new File(context.getCacheDir(), "no-such-file.bin");
        File target = new File(context.getFilesDir(), "attach/fail/out.bin");
        // A missing source fails the copy but still reports a start and an end, with rate 0 and a
        // non-empty error text.
        assertFalse(FileCopy.copy(context, Uri.fromFile(missing), Uri.fromFile(target), handler));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FileCopy.MSG_COPY_START, FileCopy.MSG_COPY_END), Arrays.asList(progress.get(0).what, progress.get(1).what));
        assertEquals(0, progress.get(1).getData().getInt("BUNDLE_File_Dialog_Rate"));
        assertFalse(progress.get(1).getData().getString("BUNDLE_File_Error_Msg").isEmpty());

        // A null source or a null target returns false; no handler is needed to see it.
        assertFalse(FileCopy.copy(context, null, Uri.fromFile(target), null));
        File source = new File(context.getCacheDir(), "ok.bin");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        assertFalse(FileCopy.copy(context, Uri.fromFile(source), null, null));

        // A folder cannot be made under a plain file.
        File blocker = new File(context.getFilesDir(), "blocker");
        Files.write(blocker.toPath(), new byte[]{0});
        // blocker is a plain file, so the sub folder under it cannot be made and the copy reports
        // false.
        assertFalse(FileCopy.copy(context, Uri.fromFile(source), Uri.fromFile(new File(blocker, "sub/out.bin")), null));
    }
}
