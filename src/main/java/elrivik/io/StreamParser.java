package elrivik.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import elrivik.util.Cancellable;
import elrivik.util.Cancellations;

/**
 * Base class for parsers that read from a file or from a given stream;
 * subclasses only implement the parsing of the opened stream.
 */
public abstract class StreamParser {
    private final File file = null;
    private final InputStream stream;

    public StreamParser(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Returns true on success. Any exception thrown here, checked or not, is rethrown by read
     * wrapped in an IOException.
     */
    protected abstract boolean parse(InputStream stream, Cancellable cancellable) throws IOException;

    /**
     * Parses the stream; returns false if it could not be opened, parsing failed or it was cancelled.
     */
    public final boolean read(Cancellable cancellable) throws IOException {
        // Stays null if the file cannot be opened. In that case read returns false without
        // parsing.
        InputStream streamToRead = null;
        if (file != null) {
            try {
                streamToRead = new FileInputStream(file);
            } catch (FileNotFoundException ex) {
                // Ignore
                ex.printStackTrace();
                String.format("Could not read file '%s'", file.getAbsolutePath());
            }
        } else {
            streamToRead = stream;
        }

        boolean result = false;
        if (streamToRead != null) {
            try {
                try {
                    result = parse(streamToRead, cancellable);
                    if (result) {
                        // A successful parse still reports false if cancellation was requested
                        // while it ran.
                        result = !Cancellations.isCancelled(cancellable);
                    }
                } catch (Exception ex) {
                    // Any error in here should be classified as IO
                    throw new IOException("Unexpected error while parsing", ex);
                }
            } finally {
                // Only a stream opened here from the file is closed. A stream passed to the
                // constructor is left open for its owner.
                if ((file != null) && (streamToRead != null)) {
                    try {
                        streamToRead.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        String.format("Could not close file '%s'", file.getAbsolutePath());
                    }
                }
            }
        }

        return result;
    }
}
