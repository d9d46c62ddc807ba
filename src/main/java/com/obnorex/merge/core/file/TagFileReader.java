/*
 * Reads one text entry stored in a file's tagged block. ChunkParser reads the block and splits it
 * into a map of integer tags to byte buffers; readText takes the entry under one fixed tag and
 * decodes it as UTF-8. A missing entry, an unreadable file or a parse error all give an empty
 * string, never null.
 */
package com.obnorex.merge.core.file;

import com.obnorex.merge.core.ChunkParser;
import com.obnorex.merge.core.ReaderException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class TagFileReader {
	
	public static String readText( final File file ) {
		final Map<Integer, ByteBuffer> tagMap = readTagMap( file );
		byte[] b = null;
		if ( tagMap != null ) {
			ByteBuffer bb = tagMap.get( Integer.valueOf( 0x71777777 ) );
			if ( bb != null ) {
				byte[] array = bb.array();
				int offset = bb.arrayOffset();
				// Copies only the bytes between position and limit, shifted by arrayOffset because
				// the buffer's content may start partway into its backing array.
				b = Arrays.copyOfRange( array, offset + bb.position(), offset + bb.limit() );
			}
		}
		String result = null;
		if ( b == null ) {
			result = "";
		} else {
			try {
				result = new String( b, "UTF-8" );
			} catch ( UnsupportedEncodingException e ) {
				e.printStackTrace();
                result = "";
			}
		}
		return result;
	}
	
	/**
	 * Returns null on any IOException or ReaderException. The channel is closed before the file,
	 * and errors from closing are ignored.
	 */
	private static Map<Integer, ByteBuffer> readTagMap( File file ) {
		Map<Integer, ByteBuffer> tagMap = null;
		RandomAccessFile in = null;
		FileChannel ch = null;
		try {
			in = new RandomAccessFile( file, "r" );
			ch = in.getChannel();
			tagMap = ChunkParser.parseEntries( ChunkParser.readBlock( ch ).first );
		} catch ( IOException ex ) {
			tagMap = null;
		} catch ( ReaderException ex ) {
			tagMap = null;
		} finally {
			if ( ch != null ) {
				try {
					ch.close();
				} catch ( IOException ex ) {
				}
			}
			if ( in != null ) {
				try {
					in.close();
				} catch ( IOException ex ) {
				}
			}
		}
		return tagMap;
	}
	
}
