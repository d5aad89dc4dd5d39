/*
 * Sorts a text file too large for memory by external merge sort. sort reads the plain or gzip
 * input and passes an optional header line through. Each line is paired with the object the
 * subclass's convertLine makes from it, and lines are buffered into chunks. Each chunk is sorted
 * with the comparator and written as a numbered temp file in the work directory. performMerge then
 * repeatedly takes the smallest head line among all temp files, writes it to the output, and
 * deletes each temp file as its reader closes.
 */
package com.telriren.framework.util.files;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sort a large file into a supplied output file.
 */
public abstract class LargeFileSorter<O> {
    /**
     * Counted in lines, not bytes: each temp file holds at most this many lines.
     */
    private static final int DEFAULT_BUFFER_SIZE = 250000;

    private File _file;
    private boolean _hasHeaderRecord;
    private String _headerRecord;
    private int _bufferSize;
    private String _workDirectory;
    private List<File> _tempFiles;
    private List<TempFileReader<O>> _readers;
    /**
     * Holds the current unread line of each temp file, at the same index as its reader in
     * _readers; an entry becomes null once that file is exhausted.
     */
    private List<ConvertedLine<O>> _lines;
    private File _outputFile;
    private Comparator<ConvertedLine<O>> _comparator;

    public LargeFileSorter( final File file, final File outputFile, final String workDirectory, final Comparator<ConvertedLine<O>> comparator, boolean hasHeaderRecord) {
        _file = file;
        _outputFile = outputFile;
        _workDirectory = workDirectory;
        _comparator = comparator;
        _hasHeaderRecord = hasHeaderRecord;

        setBufferSize( DEFAULT_BUFFER_SIZE );

        _tempFiles = new ArrayList<File>();

        final File dir = new File( _workDirectory );

        // The result of mkdirs is ignored; a directory that cannot be created only shows up later,
        // when the first temp file fails to open.
        if( !dir.exists() || ! dir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
    }

    /**
     * Looked up on every call with the runtime class, so log entries carry the subclass name.
     */
    protected Log getLog() {
        return LogFactory.getLog( getClass());
    }

    /**
     * A new Formatter is used on each call, formatting with the default locale.
     */
    protected String format( final String format, final Object... args ) {
        return new Formatter().format( format, args ).toString();
    }

    public int getBufferSize() {
        return _bufferSize;
    }

    /**
     * This must be set before sort. Zero or one writes a temp file for every line, and a negative
     * value makes sort fail when it allocates its buffer.
     */
    public void setBufferSize( final int bufferSize ) {
        _bufferSize = bufferSize;
    }

    public void sort() throws IOException {
        final BufferedReader reader = createReader();

        // The header is read before the loop, so it never takes part in sorting; performMerge
        // writes it back first.
        _headerRecord = _hasHeaderRecord ? reader.readLine() : null;

        List<ConvertedLine<O>> buffer = new ArrayList<ConvertedLine<O>>( getBufferSize());

        String line;

        try {
            while(( line = reader.readLine()) != null ) {
                buffer.add( new ConvertedLine<O>( line, convertLine( line )));

                // When the chunk is full it is sorted and flushed to disk, then cleared, so memory
                // holds at most one chunk of lines.
                if( buffer.size() >= _bufferSize) {
                    sortAndWriteTempFile( buffer );

                    buffer.clear();
                }
            }
        }
        finally {
            reader.close();
        }

        // Anything gathered for last temp file.
        if( !buffer.isEmpty()) {
            sortAndWriteTempFile( buffer );
        }

        getLog().info( "Created " + _tempFiles.size() + " temp files." );

        performMerge();
    }

    /**
     * Called once for each line while chunking and again for each line read back during the merge,
     * because temp files store only the raw text.
     */
    protected abstract O convertLine( final String line );

    /**
     * Create the reader for the input file. Check whether
     * it is a gzip file or a plain text file and choose the
     * appropriate type of reader.
     *
     * @return A reader for the input file.
     */
    private BufferedReader createReader() throws IOException {
        // A name ending in .gz is decompressed as it is read, and any other name is read as plain
        // text. Temp files are always written plain.
        return _file.getName().endsWith( ".gz")
                ? new BufferedReader( new InputStreamReader( new GZIPInputStream( new FileInputStream( _file ))))
                : new BufferedReader( new FileReader( _file ));
    }

    private void performMerge() throws IOException {
        getLog().info( "Begin merge process on " + _outputFile + "." );

        final PrintStream out = createOutput();

        _readers = new ArrayList<TempFileReader<O>>( _tempFiles.size());
        _lines = new ArrayList<ConvertedLine<O>>( _tempFiles.size());

        try {
            for( final File file : _tempFiles ) {
                final TempFileReader<O> reader = new TempFileReader<O>( file, this );

                _readers.add( reader );
                // Each temp file's first line is loaded so the merge can compare the heads of all
                // files. An empty file contributes null here.
                _lines.add( reader.readLine());
            }

            if( _hasHeaderRecord ) {
                out.println( _headerRecord );
            }

            ConvertedLine<O> line;
            int count = 0;

            while(( line = getNextLine()) != null ) {
                out.println( line.getLine());

                ++count;

                // Flushed every 10000 lines so the buffered and possibly compressed output does
                // not grow unbounded before close.
                if( count % 10000 == 0 ) {
                    out.flush();
                }
            }
        }
        finally {
            out.close();

            // Clean up
            for( final TempFileReader reader : _readers ) {
                // Closing also deletes the temp file. Readers that reached EOF were already closed
                // in updateLineAt and are closed again here.
                reader.close();   // deletes temp files.
            }
        }

        // PrintStream keeps write errors to itself, so a full disk is only seen here.
        if( out.checkError()) {
            throw new IOException( "Failed writing " + _outputFile );
        }

        getLog().info( "Completed merge process on " + _outputFile + "." );
    }

    private ConvertedLine<O> getNextLine() throws IOException {
        ConvertedLine<O> nextLine = null;
        int ndx = -1;

        // Linear scan over the heads of all files, so each output line costs one comparison for
        // each temp file still open. Null heads are skipped; if every head is null, nextLine stays
        // null and ends the merge.
        for( int i =0; i < _lines.size(); i++ ) {
            final ConvertedLine<O> line = _lines.get( i );

            if( line != null ) {
                if( nextLine == null ) {
                    nextLine = line;
                    ndx = i;
                }
                else {
                    // Strict less-than keeps the earlier file on ties, so equal lines come out in
                    // temp file order, which is input order.
                    if( _comparator.compare( line, nextLine ) < 0 ) {
                        nextLine = line;
                        ndx = i;
                    }
                }
            }
        }

        // Refills only the slot just taken, before returning, so the next call sees that file's
        // following line.
        updateLineAt( ndx );

        return nextLine;
    }

    private void updateLineAt( final int ndx ) throws IOException {
        if( ndx != -1 ) {
            final ConvertedLine<O> line = _readers.get( ndx ).readLine();

            // At EOF the reader is closed, deleting its temp file early, and the null stored below
            // removes that file from later scans.
            if( line == null ) {
                getLog().info( "EOF reached on " + _readers.get( ndx ));
                _readers.get( ndx ).close();
            }

            _lines.set( ndx, line );
        }
    }

    protected PrintStream createOutput() throws IOException {
        // Any name ending in gz, with or without a dot, gets a gzip stream. The method is
        // protected so subclasses can choose another output.
        if( _outputFile.getName().endsWith( "gz" )) {
            return new PrintStream( new BufferedOutputStream( new GZIPOutputStream( new FileOutputStream( _outputFile ))));
        }

        return new PrintStream( new BufferedOutputStream( new FileOutputStream( _outputFile )));
    }

    private void sortAndWriteTempFile( List<ConvertedLine<O>> buffer ) throws IOException {
       // Collections.sort is stable, so lines the comparator treats as equal keep their input
       // order within a chunk.
       Collections.sort( buffer, _comparator );

        final File tempFile = getNextTempFile();
        final FileOutputStream fos = new FileOutputStream( tempFile );
        final PrintStream out = new PrintStream( new BufferedOutputStream( fos ));

        for( final ConvertedLine<O> o : buffer ) {
            out.println( o.getLine());
        }

        out.flush();
        out.close();

        // PrintStream keeps write errors to itself, so a full disk is only seen here.
        if( out.checkError()) {
            throw new IOException( "Failed writing " + tempFile );
        }

        // The count is grouped per the default locale, so a full default chunk logs 250,000.
        getLog().info( format("Output %s : line count %,d", tempFile, buffer.size()));
    }

    private File getNextTempFile() {
        // Temp names add a suffix to the input file name, so data.csv.gz gives
        // data.csv.gz.0001.temp in the work directory.
        final File file = new File( getWorkDirectory(), _file.getName() + getNextTempSuffix());

        _tempFiles.add( file );

        return file;
    }

    private String getNextTempSuffix() {
        // The number is taken before the new file is added to _tempFiles, so numbering starts at
        // 0001. %04d is only a minimum width, so file 10000 still gets a unique name.
        return format(".%04d.temp", _tempFiles.size() + 1 );
    }

    public String getWorkDirectory() {
        return _workDirectory;
    }

    /**
     * Reads one temp file back during the merge, rebuilding each line's converted object through
     * the owning sorter.
     */
    private static class TempFileReader<O> {
        private File _file;
        private BufferedReader _reader;
        private LargeFileSorter<O> _sorter;

        private TempFileReader( final File file, final LargeFileSorter<O> sorter ) throws FileNotFoundException {
            _file = file;
            _reader = new BufferedReader( new FileReader( file ));

            _sorter = sorter;
        }

        public ConvertedLine<O> readLine() throws IOException {
            final String line = _reader.readLine();

            if( line != null ) {
                return new ConvertedLine<O>( line, _sorter.convertLine( line ));
            }

            return null;
        }

        @Override
        public String toString() {
            return "TempFileReader{" +
                    "_file=" + _file +
                    '}';
        }

        public void close() throws IOException {
            _reader.close();

            // The delete result is not checked, so a second close on a file already removed has no
            // further effect.
            _file.delete();
        }
    }

    /**
     * Pairs a line's raw text, which is what gets written out, with its converted object, which
     * the comparator can use to order lines.
     */
    public static class ConvertedLine<O> {
        private String _line;
        private O _object;

        public ConvertedLine( final String line, final O object ) {
            _line = line;
            _object = object;
        }

        public String getLine() {
            return _line;
        }

        public O getObject() {
            return _object;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append( getClass().getSimpleName() );
            sb.append( "{_line=" ).append( _line );
            sb.append( ", _object=" ).append( _object );
            sb.append( '}' );
            return sb.toString();
        }
    }
}
