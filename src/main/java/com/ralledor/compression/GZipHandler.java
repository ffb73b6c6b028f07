/*
 * Wraps the JDK GZIP streams to compress one file into a ".gz" file and to expand a ".gz" file
 * back under its original name. compress checks the one-element array and the target directory,
 * builds the output name by appending the extension, then copies bytes through a fixed-size
 * buffer. uncompress strips the extension to get the output name, writes into a ".tmp" file first
 * and renames it once it is fully written. Errors raised during the copy are wrapped in
 * CompressionException, and streams are closed in finally blocks.
 */
package com.ralledor.compression;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Implementação de CompressionHandler, para operações de compactação e
 * descompactação de arquivos usando formato GZIP.
 */
public class GZipHandler implements CompressionHandler {

    /**
     * Chunk size in bytes for both copy loops and for the output buffer in uncompress.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * {@inheritDoc}
     */
    @Override
    public File compress(final File[] sourceFiles, final File target) throws CompressionException {

        if (sourceFiles == null) {
            throw new CompressionException("Source file can not be null");
        }

        // A GZIP stream holds a single entry, so only one-element arrays are accepted; an empty
        // array is also rejected here.
        if (sourceFiles.length != 1) {
            throw new CompressionException("GZ archieves can not contain more than one file");
        }

        File actualSourceFile = sourceFiles[0];

        if (actualSourceFile == null) {
            throw new CompressionException("Source file is null");
        }

        if (!actualSourceFile.exists()) {
            throw new CompressionException("File '" + actualSourceFile.getAbsolutePath() + "' does not exists");
        }

        if (!actualSourceFile.isFile()) {
            throw new CompressionException("Source file is not a valid file entry");
        }

        // A null target falls back to the source's own directory. getAbsoluteFile is needed for a
        // bare relative name such as "a.txt", because its getParentFile would otherwise be null.
        File actualTarget = target;
        if (actualTarget == null) {
            actualTarget = actualSourceFile.getAbsoluteFile().getParentFile();
        }

        if (!actualTarget.exists() || !actualTarget.isDirectory()) {
            throw new CompressionException("Target location must be a valid directory");
        }

        GZIPOutputStream out = null;
        FileInputStream input = null;
        try {
            // The output name is the source name plus ".gz", so "report.txt" becomes
            // "report.txt.gz" inside the target directory. FileOutputStream overwrites an existing
            // file with that name.
            final String compressedFilename = getCompressedFilename(sourceFiles[0].getName());
            final File zipFile = new File(actualTarget, compressedFilename);

            out = new GZIPOutputStream(new FileOutputStream(zipFile));

            int c;
            byte[] buffer = new byte[BUFFER_SIZE];
            input = new FileInputStream(actualSourceFile);
            
            // read returns -1 at end of file, which ends the loop; each chunk of up to 1024 bytes
            // goes to the compressor unchanged.
            while ((c = input.read(buffer)) > 0) {
                out.write(buffer, 0, c);
            }

            input.close();
            return zipFile;
        } catch (Exception ioe) {
            throw new CompressionException("Error creating target file", ioe);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    throw new CompressionException("Error closing input stream creating target file",
                            ioe);
                }
            }
            // Closing the GZIPOutputStream writes the remaining deflated data and the trailer. The
            // .gz file is only complete after this close, which runs after the return value has
            // already been computed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    throw new CompressionException("Error closing output stream creating target file",
                            ioe);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File[] uncompress(final File sourceFile, final File targetDir) throws CompressionException {
        
        // Unlike compress, targetDir is not checked here. A null targetDir makes new File(null,
        // name) resolve the output against the working directory.
        if (sourceFile == null || !sourceFile.isFile()) {
            throw new CompressionException("Invalid source file");
        }

        final List<File> result = new ArrayList<File>();
        GZIPInputStream gin = null;
        BufferedOutputStream dest = null;

        try {

            // If the GZIP header can't be read, the constructor throws. The raw stream is closed
            // right here, because gin is still null and the finally block would not reach it.
            final FileInputStream fin = new FileInputStream(sourceFile);
            try {
                gin = new GZIPInputStream(new BufferedInputStream(fin));
            } catch (IOException ioe) {
                fin.close();
                throw ioe;
            }

            // Output names come from stripping ".gz", so "data.csv.gz" is written to
            // "data.csv.tmp" and then renamed to "data.csv". A name without ".gz" makes
            // getUncompressedFilename throw a CompressionException, which the catch below wraps
            // again.
            File tempFile = new File(targetDir, getUncompressedFilename(sourceFile.getName()) + ".tmp");
            File actualFile = new File(targetDir, getUncompressedFilename(sourceFile.getName()));

            int c;
            byte[] buffer = new byte[BUFFER_SIZE];

            FileOutputStream fTemp = new FileOutputStream(tempFile);
            dest = new BufferedOutputStream(fTemp, BUFFER_SIZE);

            while ((c = gin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                dest.write(buffer, 0, c);
            }

            // The buffered stream is flushed and closed before the rename so the whole content is
            // on disk under the temporary name. The close in finally then runs again on an already
            // closed stream.
            dest.flush();
            dest.close();

            // Writing under a temporary name means the final name only appears once decompression
            // has finished. A failed rename becomes an IOException and is wrapped like the other
            // errors.
            boolean successfulRename = tempFile.renameTo(actualFile);
            if (!successfulRename) {
                throw new IOException("Could not rename: [" + tempFile.getAbsolutePath() + "] to [" + actualFile.getAbsolutePath() + "]");
            }

            result.add(actualFile);

        } catch (Exception ioe) {
            throw new CompressionException("Error creating target file", ioe);
        } finally {
            if (gin != null) {
                try {
                    gin.close();
                } catch (IOException ioe) {
                    throw new CompressionException("Error closing input stream creating target file",
                            ioe);
                }
            }
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException ioe) {
                    throw new CompressionException("Error closing output stream creating ZIP file",
                            ioe);
                }
            }
        }

        // On success the array holds exactly the one renamed file.
        return result.toArray(new File[result.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFilenameExtension() {
        return ".gz";
    }

    private String getUncompressedFilename(final String fileName) throws CompressionException {
        if (!fileName.endsWith(this.getFilenameExtension())) {
            throw new CompressionException("Bad input file name: '" + fileName
                    + "'. Input file must end with '" + this.getFilenameExtension() + "'");
        }
        // Cuts the extension's length off the end, so "a.gz" (4 chars) minus 3 gives "a".
        return fileName.substring(0, fileName.length() - this.getFilenameExtension().length());
    }

    private String getCompressedFilename(final String fileName) {
        return fileName + this.getFilenameExtension();
    }
}
