/*
 * Tests a gzip handler through the CompressionHandler interface. One round trip compresses a file
 * beside its source and uncompresses it into a chosen directory, and two tests check that each bad
 * argument ends in a CompressionException. Test data and the gzip helpers come from MainTest, so
 * archives are made and checked with the JDK's own GZIP streams rather than with the handler under
 * test. Each test gets a fresh JUnit temporary directory, so tests share no files.
 */
package com.ralledor.compression;

import static com.ralledor.compression.MainTest.DATA;
import static com.ralledor.compression.MainTest.gunzip;
import static com.ralledor.compression.MainTest.gzip;
import static com.ralledor.compression.MainTest.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GZipHandler through the CompressionHandler interface, as a Java caller uses it.
 */
class GZipHandlerTest {

    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so each test gets
     * its own handler.
     */
    private final CompressionHandler handler = new GZipHandler();

    @Test
    void compressesBesideTheSourceAndUncompressesIntoADirectory(@TempDir File dir) throws Exception {
        File source = write(new File(dir, "report.txt"), DATA);

        // A null target directory is expected to put the archive in the source's own directory, as
        // the asserts below check.
        File archive = handler.compress(new File[] {source}, null);

        assertEquals(".gz", handler.getFilenameExtension());
        // The archive name is the source name plus the extension, so report.txt becomes
        // report.txt.gz.
        assertEquals(new File(dir, "report.txt.gz"), archive);
        assertArrayEquals(DATA, gunzip(archive));
        File out = new File(dir, "out");
        // The output directory is created first, so the test does not depend on the handler
        // creating it.
        out.mkdir();
        File[] files = handler.uncompress(archive, out);
        // Uncompressing drops ".gz" (report.txt.gz gives report.txt) and returns the one written
        // file as a one-element array.
        assertArrayEquals(new File[] {new File(out, "report.txt")}, files);
        assertArrayEquals(DATA, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    void compressRejectsAnythingButOneExistingFileAndAnExistingDirectory(@TempDir File dir) throws IOException {
        File source = write(new File(dir, "a.txt"), DATA);
        File missing = new File(dir, "missing");

        // The cases are a null array, an empty array, two entries (even the same file twice), a
        // null entry, a missing file, a directory as the source, and a regular file as the target
        // directory.
        assertThrows(CompressionException.class, () -> handler.compress(null, dir));
        assertThrows(CompressionException.class, () -> handler.compress(new File[0], dir));
        assertThrows(CompressionException.class, () -> handler.compress(new File[] {source, source}, dir));
        assertThrows(CompressionException.class, () -> handler.compress(new File[] {null}, dir));
        assertThrows(CompressionException.class, () -> handler.compress(new File[] {missing}, dir));
        assertThrows(CompressionException.class, () -> handler.compress(new File[] {dir}, dir));
        assertThrows(CompressionException.class, () -> handler.compress(new File[] {source}, source));
    }

    @Test
    void uncompressRejectsMissingFilesOtherNamesAndDataThatIsNotGzip(@TempDir File dir) throws IOException {
        // This is a valid gzip stream with a ".zip" name, so the name is its only fault.
        File otherName = gzip(new File(dir, "data.zip"), DATA);
        // This has a ".gz" name but holds raw bytes, so its content is its only fault.
        File notGzip = write(new File(dir, "bad.gz"), DATA);

        assertThrows(CompressionException.class, () -> handler.uncompress(null, dir));
        assertThrows(CompressionException.class, () -> handler.uncompress(new File(dir, "missing.gz"), dir));
        assertThrows(CompressionException.class, () -> handler.uncompress(otherName, dir));
        assertThrows(CompressionException.class, () -> handler.uncompress(notGzip, dir));
    }
}
