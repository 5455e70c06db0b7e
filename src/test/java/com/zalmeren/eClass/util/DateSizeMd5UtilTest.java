/*
 * Checks static helpers with plain JUnit, without an Android runtime. They cover formatting a
 * start time to the minute and reading it back, turning seconds into clock text, summing file
 * sizes in a chosen unit, counting files in nested folders, and MD5 and nonce strings. The file
 * tests build their folders inside a TemporaryFolder, so every size is known exactly.
 */
package com.zalmeren.eClass.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/** Start times handed between screens, cache sizes and request signatures. */
public class DateSizeMd5UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any missing parent folders, then writes the given number of zero bytes, so a file's
     * size equals bytes.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void livingStartTimeReadsBackToTheMinute() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the milliseconds from getInstance untouched, so they are cleared
        // below before the round trip is compared.
        calendar.set(2024, Calendar.MARCH, 5, 19, 30, 42);
        String text = DateFormatUtil.getLivingStartTime(calendar.getTimeInMillis());

        assertEquals("2024-03-05 19:30", text);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The text keeps only the minute, so 19:30:42 reads back as 19:30:00.000. The seconds and
        // milliseconds must be zeroed for the two values to match.
        assertEquals(calendar.getTimeInMillis(), DateFormatUtil.getSimpleTime(text));
    }

    @Test
    public void startTimeThatIsNoTimeReadsAsZero() {
        // Text that is no date, and null, both read as 0 instead of throwing.
        assertEquals(0, DateFormatUtil.getSimpleTime("明天"));
        assertEquals(0, DateFormatUtil.getSimpleTime(null));
    }

    @Test
    public void secondsShowAsMinutesThenHours() {
        // Below an hour the text is MM:SS, so 3599 gives 59:59. From an hour up it is HH:MM:SS, so
        // 3661 is 1 h, 1 min and 1 s.
        assertEquals("00:59", TimeUtils.secToTime(59));
        assertEquals("59:59", TimeUtils.secToTime(3599));
        assertEquals("01:01:01", TimeUtils.secToTime(3661));
    }

    @Test
    public void folderSizeSumsItsFilesInTheUnitAskedRoundedDown() throws IOException {
        File dir = folder.newFolder("source");
        write(new File(dir, "a.mp4"), 1024 * 1024);
        write(new File(dir, "sub/b.pdf"), 1024 * 1024 + 512 * 1024);

        // 1 MiB plus 1.5 MiB, the second file one level down, makes 2,621,440 bytes. Unit 2
        // divides that by 1024 to get 2560, and unit 3 gives 2.5, rounded down to 2.
        assertEquals(2560 * 1024L, FileSizeUtil.getFileOrFilesSizeLong(dir.getPath(), 1));
        assertEquals(2560L, FileSizeUtil.getFileOrFilesSizeLong(dir.getPath(), 2));
        assertEquals(2L, FileSizeUtil.getFileOrFilesSizeLong(dir.getPath(), 3));
        // A path that does not exist sizes as 0.
        assertEquals(0L, FileSizeUtil.getFileOrFilesSizeLong(new File(dir, "missing").getPath(), 3));
    }

    @Test
    public void byteCountConvertsToEachUnit() {
        // The 5 extra bytes vanish when rounding down to 3 GiB. The same 3 GiB in unit 3 is 3 ×
        // 1024 = 3072.
        assertEquals(3L, FileSizeUtil.FormetFileSizeLong(3L * 1024 * 1024 * 1024 + 5, 4));
        assertEquals(3072L, FileSizeUtil.FormetFileSizeLong(3L * 1024 * 1024 * 1024, 3));
    }

    @Test
    public void folderCountsFilesOfSubfoldersToo() throws IOException {
        File dir = folder.newFolder("cloud");
        write(new File(dir, "1.jpg"), 10);
        write(new File(dir, "crop/2.jpg"), 20);
        write(new File(dir, "crop/deep/3.jpg"), 30);

        // Files in crop and crop/deep count too, and their sizes 10 + 20 + 30 add up to 60.
        assertEquals(3, GetFileSizeUtil.getFolderSubFilesNumber(dir));
        assertEquals(60L, GetFileSizeUtil.getFileSize(dir));
    }

    @Test
    public void md5IsLowerCaseHexOfTheUtf8Bytes() {
        // The hex is lower case, and non-ASCII text is hashed from its UTF-8 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.toMD5("abc"));
        assertEquals("9fe0dd30f5c09e147d984023d4ab89a1", Md5Util.toMD5("讲座"));
    }

    @Test
    public void nonceIsFreshHex() {
        String a = Md5Util.getNonceStr();
        String b = Md5Util.getNonceStr();

        // A nonce is 32 lower-case hex characters, and two calls in a row must differ.
        assertTrue(a.matches("[0-9a-f]{32}"));
        assertTrue(!a.equals(b));
    }
}
