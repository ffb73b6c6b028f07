/*
 * Drives the command line and the compactar and descompactar calls, judging them only by what they
 * print to System.out and the files they leave. run swaps System.out and System.err for in-memory
 * streams around each call and restores them afterwards, so calls to it must not overlap. The
 * write, gzip and gunzip helpers are shared with GZipHandlerTest and use the JDK GZIP streams, so
 * archives are checked independently of the code under test.
 */
package com.ralledor.compression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line and the public calls of Main, read from what they print.
 */
class MainTest {

    /** More than one 1024-byte chunk, so that every copy loop runs several times. */
    static final byte[] DATA = new byte[3000];

    static {
        // The fixed seed gives the same bytes on every run, so failures can be reproduced.
        new Random(1).nextBytes(DATA);
    }

    @Test
    void compressesIntoAGivenDirectoryOverwritingAnOldArchive(@TempDir File dir) throws IOException {
        File source = write(new File(dir, "notes.txt"), DATA);
        File out = new File(dir, "out");
        // A three-byte file already occupies the archive's path, and write's mkdirs also creates
        // the out directory. The final gunzip proves the old file was replaced.
        File archive = write(new File(out, "notes.txt.gz"), new byte[] {1, 2, 3});

        String printed = run(() -> Main.main(new String[] {"-c", source.getPath(), out.getPath()}));

        // trim drops the line separator after the message.
        assertEquals("Arquivo gerado com sucesso: '" + archive.getAbsolutePath() + "'.", printed.trim());
        assertArrayEquals(DATA, gunzip(archive));
    }

    @Test
    void uncompressesIntoAGivenDirectory(@TempDir File dir) throws IOException {
        File archive = gzip(new File(dir, "data.csv.gz"), DATA);
        File out = new File(dir, "out");
        out.mkdir();

        String printed = run(() -> Main.main(new String[] {"-d", archive.getPath(), out.getPath()}));

        File result = new File(out, "data.csv");
        assertEquals("Arquivo gerado com sucesso: '" + result.getAbsolutePath() + "'.", printed.trim());
        assertArrayEquals(DATA, Files.readAllBytes(result.toPath()));
    }

    @Test
    void rejectsAWrongNumberOfArgumentsAndAnUnknownOption() {
        // The "-x a" case below shows that two arguments pass the count check, so these probe one
        // argument and four.
        for (String[] args : new String[][] {{"-c"}, {"-c", "a", "b", "c"}}) {
            String printed = run(() -> Main.main(args));
            assertTrue(printed.startsWith("ERRO: Número de argumentos inválido."), printed);
            assertTrue(printed.contains("SINTAXE"), printed);
        }
        assertEquals("ERRO: Argumento Incorreto.", run(() -> Main.main(new String[] {"-x", "a"})).trim());
    }

    @Test
    void compactarWithAnEmptyTargetPutsTheArchiveBesideTheSource(@TempDir File dir) throws IOException {
        File source = write(new File(dir, "a.txt"), DATA);

        // Nothing is printed on success here, so the success line seen in the main tests comes
        // from main itself.
        assertEquals("", run(() -> Main.compactar(source.getPath(), "")));

        assertArrayEquals(DATA, gunzip(new File(dir, "a.txt.gz")));
        // A failure is reported as a printed "ERRO: " line rather than an exception, because run
        // does not catch runtime exceptions.
        assertTrue(run(() -> Main.compactar(new File(dir, "missing").getPath(), "")).startsWith("ERRO: "));
    }

    @Test
    void descompactarWithAnEmptyDestinationWritesIntoTheWorkingDirectory(@TempDir File dir) throws IOException {
        // The nanoTime suffix keeps this name from colliding with a file already in the working
        // directory.
        String name = "easgz-test-" + System.nanoTime();
        File archive = gzip(new File(dir, name + ".gz"), DATA);
        // A relative File resolves against the working directory, which is where an empty
        // destination writes.
        File result = new File(name).getAbsoluteFile();
        try {
            assertEquals("", run(() -> Main.descompactar(archive.getPath(), "")));
            assertArrayEquals(DATA, Files.readAllBytes(result.toPath()));
        } finally {
            // The file is deleted in finally so the working directory is cleaned up even when an
            // assert fails.
            result.delete();
        }
        assertTrue(run(() -> Main.descompactar(new File(dir, "missing.gz").getPath(), "")).startsWith("ERRO: "));
    }

    /** Runs the call and returns what it printed to System.out; the stack traces on System.err are dropped. */
    static String run(Runnable call) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            System.setErr(new PrintStream(new ByteArrayOutputStream()));
            call.run();
            // The UTF-8 PrintStream constructor and toString both declare
            // UnsupportedEncodingException, which is an IOException, hence the catch.
            return printed.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    static File write(File file, byte[] data) throws IOException {
        // mkdirs lets the file go into a directory that does not yet exist, such as "out" in the
        // overwrite test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    static File gzip(File file, byte[] data) throws IOException {
        // Closing the GZIPOutputStream writes the gzip trailer, so the bytes are only a complete
        // archive after the try block ends.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(data);
        }
        return file;
    }

    static byte[] gunzip(File file) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream and may fill less than the buffer, so only n bytes
            // are copied. The 3000 bytes of DATA take at least three reads.
            for (int n; (n = in.read(buffer)) != -1;) {
                data.write(buffer, 0, n);
            }
        }
        return data.toByteArray();
    }
}
